/*
 * Feeds a RecyclerView with one row per ComicsCollection in the list given at construction,
 * showing the collection's name, issue count and cover. Row 0 uses a header layout and a larger
 * cover decode, but it still shows the first collection in the list. Clicks go to the
 * ICollectionClick listener along with the row's cover view, so the caller decides what opening a
 * collection does.
 */
package com.jalnotor.acr.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.interfaces.ICollectionClick;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.views.AstonishingImageView;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    private Context context;
    /**
     * The constructor stores this list by reference, and every bind and count reads it, so callers
     * that change it must notify the adapter themselves.
     */
    private List<ComicsCollection> listCollections;
    private ICollectionClick listener;

    public CollectionAdapter(Context context, List<ComicsCollection> listCollections, ICollectionClick listener) {
        this.context = context;
        this.listCollections = listCollections;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        AstonishingImageView collectionImage;
        TextView collectionName;
        TextView collectionIssuesCount;

        public ViewHolder(View itemView) {
            super(itemView);
            collectionImage = itemView.findViewById(R.id.collectionImage);
            collectionName = itemView.findViewById(R.id.collectionName);
            collectionIssuesCount = itemView.findViewById(R.id.collectionIssuesCount);
        }
    }

    @Override
    public CollectionAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
        View comicView;
        // Only position 0 gets view type 0, from getItemViewType. Both layouts must contain the
        // three ids the ViewHolder looks up, because onBindViewHolder uses them without null
        // checks.
        if (type == 0) {
            comicView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_header, parent, false);
        } else {
            comicView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        }

        return new ViewHolder(comicView);
    }

    @Override
    public void onBindViewHolder(final CollectionAdapter.ViewHolder holder, int position) {

        final ComicsCollection collection = getItem(position);

        // Display the collection info
        holder.collectionName.setText(collection.getName());

        // An empty comics list shows the fixed no-issue text. Otherwise the count is formatted
        // into the string resource and then passed through Strings.pluralize with the same count.
        if (collection.getListComicsName().isEmpty()) {
            holder.collectionIssuesCount.setText(R.string.collection_no_issue);
        } else {
            String displayCount = context.getString(R.string.collection_issues_count, collection.getListComicsName().size());
            displayCount = Strings.pluralize(displayCount, collection.getListComicsName().size());

            holder.collectionIssuesCount.setText(displayCount);
        }

        // Display the collection image
        if (!Strings.isNullOrEmpty(collection.getCoverPath())) {
            // Cover decode size in pixels: 200 for ordinary rows, raised to 1024 for the header
            // row. When the cover path is null or empty this block is skipped and the image view
            // is left as it was.
            int coverSize = 200;
            holder.collectionImage.setTopCropScaleType();

            if (getItemViewType(position) == 0) {
                coverSize = 1024;
            }

            holder.collectionImage.displayImage(collection.getCoverPath(), coverSize);
        }

        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and the click then does nothing.
                if (listener != null) {
                    // The cover view is looked up inside the clicked row, so this row's
                    // collectionImage is passed on with the collection.
                    listener.onCollectionClick(v.findViewById(R.id.collectionImage), collection);
                }
            }
        });
    }

    private ComicsCollection getItem(int position) {
        return listCollections.get(position);
    }

    @Override
    public int getItemCount() {
        return listCollections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first row is the header; the others are plain rows.
        return position == 0 ? 0 : 1;
    }
}
