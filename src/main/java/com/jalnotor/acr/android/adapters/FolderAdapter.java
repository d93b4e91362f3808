/*
 * Shows a list of folder names in a RecyclerView, inflating each row from gridview_gauntlet and
 * putting the name into its fileName text view. A tap on a row passes that row's name to the
 * IFolderListener given at construction. setListFolders replaces the backing list without
 * notifying the adapter itself.
 */
package com.jalnotor.acr.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.R;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    private List<String> listFolders;
    private IFolderListener folderListener;

    public FolderAdapter(List<String> listFolders, IFolderListener folderListener) {
        this.listFolders = listFolders;
        this.folderListener = folderListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout params declared on the XML root are not applied to the
        // row.
        View view = View.inflate(parent.getContext(), R.layout.gridview_gauntlet, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String folder = listFolders.get(position);
        holder.fileName.setText(folder);
        holder.itemView.setOnClickListener(null);
        // The listener captures this binding's folder, so a recycled holder reports the name of
        // the row it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderListener.onFolderClick(folder);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listFolders.size();
    }

    public void setListFolders(List<String> listFolders) {
        this.listFolders = listFolders;
    }

    public interface IFolderListener {
        void onFolderClick(String folder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        private TextView fileName;

        public ViewHolder(View view) {
            super(view);
            fileName = view.findViewById(R.id.fileName);
        }

    }
}
