/*
 * Shows snapshots in a RecyclerView, each row loading its image from the stored path and labelled
 * with its comic's name, and reports taps to the listener by position.
 */
package com.jalnotor.acr.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.interfaces.ISnapshotClick;
import com.jalnotor.acr.android.realm.Snapshot;
import com.jalnotor.acr.android.views.AstonishingImageView;

import java.util.List;

/**
 * Grid of snapshot images, each with its comic's name.
 */
public class SnapshotAdapter extends RecyclerView.Adapter<SnapshotAdapter.ViewHolder> {

    private final ISnapshotClick listener;
    private final List<Snapshot> listSnapshots;

    public SnapshotAdapter(ISnapshotClick listener, List<Snapshot> listSnapshots) {
        this.listener = listener;
        // The list is kept by reference, and the positions the listener receives index into it.
        this.listSnapshots = listSnapshots;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        AstonishingImageView snapshotImage;
        TextView snapshotComicName;

        public ViewHolder(View itemView) {
            super(itemView);
            snapshotImage = itemView.findViewById(R.id.snapshotImage);
            snapshotComicName = itemView.findViewById(R.id.snapshotComicName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_snapshot, parent, false));
        // The image hierarchy is set once per holder when it is created, not on every bind.
        holder.snapshotImage.setHierarchy(holder.snapshotImage.getDefaultHierarchy());
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Snapshot snapshot = listSnapshots.get(position);
        holder.snapshotImage.displayImage(snapshot.getImagePath(), 300);
        holder.snapshotComicName.setText(snapshot.getComicName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows rows that moved since binding.
                // It is RecyclerView.NO_POSITION (-1) if the row was removed in the meantime, and
                // the listener must resolve it against the same list.
                listener.onSnapshotClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listSnapshots.size();
    }
}
