/*
 * Shows the entries of one remote folder in a RecyclerView, each with a folder or book icon and a
 * status line. A folder shows the status when the helper reports it as synchronized for this cloud
 * type. A file shows it when a copy exists in the download folder or a comic with the cleaned name
 * is in the Realm library. Taps and long presses are passed to the listener together with the
 * entry.
 */
package com.jalnotor.acr.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bingzer.android.driven.RemoteFile;
import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import java.io.File;
import java.util.List;

/**
 * The files and folders of a cloud folder. A comic already in the library and a folder kept for
 * synchronization are marked.
 */
public class GauntletFileAdapter extends RecyclerView.Adapter<GauntletFileAdapter.ViewHolder> {

    public interface IRemoteFileEventsListener {
        void onRemoteFileClick(View view, RemoteFile remoteFile);

        void onRemoteFileLongClick(View view, RemoteFile remoteFile);
    }

    /**
     * Held as passed, not copied, so whoever changes this list must notify the adapter, since
     * getItemCount reads it directly.
     */
    private final Context context;
    private final List<RemoteFile> listFiles;
    private final IRemoteFileEventsListener listener;
    private final GauntletHelper.CLOUD_TYPES cloudType;
    private final GauntletHelper gauntletHelper;

    public GauntletFileAdapter(Context context, List<RemoteFile> listFiles, IRemoteFileEventsListener listener,
                               GauntletHelper.CLOUD_TYPES cloudType, GauntletHelper gauntletHelper) {
        this.context = context;
        this.listFiles = listFiles;
        this.listener = listener;
        this.cloudType = cloudType;
        this.gauntletHelper = gauntletHelper;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        TextView fileStatus;
        View fileSelection;

        public ViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.fileName);
            fileStatus = itemView.findViewById(R.id.fileStatus);
            fileSelection = itemView.findViewById(R.id.fileSelection);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context and attachToRoot false, leaving attachment to the
        // RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gauntlet_file, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RemoteFile remoteFile = listFiles.get(position);
        holder.fileName.setText(remoteFile.getName());
        holder.fileName.setCompoundDrawablesWithIntrinsicBounds(0,
                remoteFile.isDirectory() ? R.drawable.ic_folder : R.drawable.ic_action_book_accent, 0, 0);
        // The selection marker is hidden on every bind, so a recycled row never keeps one from an
        // earlier entry.
        holder.fileSelection.setVisibility(View.GONE);

        // The same status view shows a different text for folders and files. Its visibility is
        // reset on each bind so recycled rows stay correct.
        if (remoteFile.isDirectory()) {
            holder.fileStatus.setText(R.string.sync_folder_synchronized);
            holder.fileStatus.setVisibility(gauntletHelper.hasSynchronizedFolder(cloudType, remoteFile) ? View.VISIBLE : View.GONE);
        } else {
            holder.fileStatus.setText(R.string.sync_in_library);
            holder.fileStatus.setVisibility(isComicAlreadyInLibrary(remoteFile) ? View.VISIBLE : View.GONE);
        }

        // Listeners are replaced on each bind so they capture the entry now shown, not one from
        // before recycling.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoteFileClick(v, remoteFile);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRemoteFileLongClick(v, remoteFile);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return listFiles.size();
    }

    /**
     * True when the library holds a comic of that name or the download folder its file.
     */
    public boolean isComicAlreadyInLibrary(RemoteFile remoteFile) {
        // The local file check comes first and skips the database when it succeeds.
        if (new File(gauntletHelper.getGauntletFolder(), remoteFile.getName()).exists()) {
            return true;
        }
        // A Realm is opened per call, which means once per bound file row, and is closed after the
        // lookup. The lookup uses the name after ComicsManager.cleanFileName, not the raw remote
        // name.
        Realm realm = RealmGuardian.getRealm(context);
        boolean found = RealmGuardian.getComicByName(realm, ComicsManager.cleanFileName(remoteFile.getName())) != null;
        realm.close();
        return found;
    }
}
