/*
 * Shows one collection's comics under a summary header. Row 0 describes the collection itself
 * (cover, name, issue count and unread count), and every later row is a comic bound by
 * ComicAdapter. Because the header takes a row, getItemCount adds one and onBindViewHolder shifts
 * positions down by one before delegating, so row 1 shows listComics index 0. The unread count is
 * cached by calculateReadCount, which the constructor calls; it is public so it can be rerun after
 * read states change. Popup menus add use-as-cover and remove-from-collection actions, which go to
 * the hosting CollectionDetailsActivity.
 */
package com.jalnotor.acr.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.AcrActivity;
import com.jalnotor.acr.android.activities.CollectionDetailsActivity;
import com.jalnotor.acr.android.interfaces.IComicClick;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.tools.Strings;

import java.util.List;

public class CollectionDetailsAdapter extends ComicAdapter {

    private ComicsCollection selectedCollection;
    /**
     * Number of comics with a read count of 0. Only calculateReadCount sets it, so the header
     * shows the value from the last call.
     */
    private int unreadIssuesCount = 0;

    public CollectionDetailsAdapter(Context context, List<Comic> listComics, IComicClick comicClickListener,
                                    ComicsCollection selectedCollection, int columnsCount) {
        super(context, listComics, comicClickListener, columnsCount);

        this.selectedCollection = selectedCollection;

        calculateReadCount();
    }

    @Override
    public CollectionDetailsAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int type) {
        View comicView;
        if (type == 0) {
            comicView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_details_header, parent, false);
        } else {
            comicView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comic, parent, false);
        }

        CollectionDetailsAdapter.ViewHolder newViewHolder = new CollectionDetailsAdapter.ViewHolder(comicView);
        // Called without a null check, so both the header layout and item_comic must provide a
        // comicCover view.
        newViewHolder.comicCover.setHierarchy(newViewHolder.comicCover.getDefaultHierarchy());

        return newViewHolder;
    }

    @Override
    public void onBindViewHolder(CollectionDetailsAdapter.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            // The header reuses the comic ViewHolder. The comic controls are hidden, and comicName
            // and comicIssues carry the collection's data instead.
            holder.favoriteButton.setVisibility(View.GONE);
            holder.readStatusButton.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.comicCover.setTopCropScaleType();
            holder.comicCover.displayImage(selectedCollection.getCoverPath());
            holder.comicName.setText(selectedCollection.getName());

            // For 5 comics with 2 unread, the text is the pluralized issue count for 5 followed by
            // the unread-issue string formatted with 2.
            String collectionIssues = context.getString(R.string.collection_issues_count, listComics.size());
            collectionIssues = Strings.pluralize(collectionIssues, listComics.size());
            collectionIssues += context.getString(R.string.collection_unread_issues, unreadIssuesCount);
            holder.comicIssues.setText(collectionIssues);

            AcrActivity.revealWithCircularViewFromMiddleWithLayoutListener(holder.itemView);

        } else {
            super.onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    protected void openMoreMenu(final Comic selectedComic, View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.popup_collection_details);

        // Unlike the parent's menu, this one is still shown for a null or invalid comic, but
        // without the read toggle trimmed and without a click listener.
        if (selectedComic != null && selectedComic.isValid()) {
            if (selectedComic.getReadCount() == 0) {
                popupMenu.getMenu().removeItem(R.id.action_mark_as_unread);
            } else {
                popupMenu.getMenu().removeItem(R.id.action_mark_as_read);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();

                    onPopupItemClick(itemId, selectedComic);

                    return false;
                }
            });
        }

        popupMenu.show();
    }

    @Override
    protected void onPopupItemClick(int itemId, Comic selectedComic) {
        // The parent handles add, edit and mark read or unread first. The two collection-only ids
        // match nothing there and are handled here.
        super.onPopupItemClick(itemId, selectedComic);

        if (itemId == R.id.action_use_cover) {
            useAsCover(selectedComic);
        } else if (itemId == R.id.action_remove_from_collection) {
            removeFromCollection(selectedComic);
        }
    }

    /**
     * Casts the context, so these actions work only when the adapter is hosted by a
     * CollectionDetailsActivity; any other host throws ClassCastException when the item is picked.
     */
    private void useAsCover(Comic selectedComic){
        ((CollectionDetailsActivity) context).useAsCover(selectedComic);
    }

    private void removeFromCollection(Comic selectedComic){
        ((CollectionDetailsActivity) context).removeFromCollection(selectedComic);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 4 comics give 5 rows.
        return listComics.size() + 1;
    }

    public void calculateReadCount() {
        unreadIssuesCount = 0;

        // Walks whatever list is currently held, which setListComics can replace; run this again
        // after such a change so the header count matches.
        for (Comic comic : listComics) {
            if (comic.getReadCount() == 0) {
                unreadIssuesCount++;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }
}
