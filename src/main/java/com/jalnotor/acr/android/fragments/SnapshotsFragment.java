/*
 * Shows the user's saved snapshots from Realm in a grid and opens a detail screen when one is
 * tapped. On first display it moves any snapshots still stored as JSON in shared preferences into
 * Realm, then loads the list, so migrated items appear at once. The Realm instance opened in
 * afterViews is shared by the migration, the list and the adapter, and it is closed in onDestroy.
 */
package com.jalnotor.acr.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.SnapshotDetailsActivity_;
import com.jalnotor.acr.android.adapters.SnapshotAdapter;
import com.jalnotor.acr.android.interfaces.ISnapshotClick;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.realm.Snapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import io.realm.Realm;

import java.util.List;

/**
 * List of all your snapshots
 */
@EFragment(R.layout.fragment_snapshots)
public class SnapshotsFragment extends DrawerFragment implements ISnapshotClick {

    /**
     * Used both as the shared preferences file name and as the key of the legacy JSON list.
     */
    private final static String SNAPSHOT_FOLDER_NAME = "Snapshots";


    /***************************************
     * View injection
     ***************************************/

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewById(R.id.emptyView)
    View emptyView;


    /***************************************
     * Local variables
     ***************************************/

    private List<Snapshot> listSnapshots;

    private Realm realm;


    /***************************************
     * Methods
     ***************************************/

    @AfterViews
    void afterViews() {
        // Opened before the migration and the list load, both of which need it.
        realm = RealmGuardian.getRealm(getActivity());

        // For the one who already saved snapshots
        migrateSnapshotsFromOldVersion();

        // UI
        int columnsCount = getResources().getInteger(R.integer.snapshot_columns_count);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnsCount);

        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter receives the same list object that onSnapshotClick indexes, so adapter
        // positions and list positions match.
        recyclerView.setHasFixedSize(true);

        listSnapshots = RealmGuardian.getSnapshots(realm);

        SnapshotAdapter snapshotAdapter = new SnapshotAdapter(this, listSnapshots);
        recyclerView.setAdapter(snapshotAdapter);

        // The empty view is shown only when there are no snapshots at load time.
        if (listSnapshots.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the Realm opened in afterViews, unless it was never opened or is already closed.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    @Override
    public void onSnapshotClick(int position) {
        Snapshot snapshot = listSnapshots.get(position);
        // Only the snapshot id is passed; the detail screen looks it up again by that id.
        Intent snapshotDetail = SnapshotDetailsActivity_.intent(this)
                .extra("INTENT_SNAPSHOT_ID", snapshot.getId())
                .get();
        startActivityWithTransition(snapshotDetail);
    }

    /**
     * Before realm, snapshots were saved inside a pref.
     * Migrate this old system to realm
     */
    private void migrateSnapshotsFromOldVersion() {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences(SNAPSHOT_FOLDER_NAME, Context.MODE_PRIVATE);
            String snapshotsJson = sp.getString(SNAPSHOT_FOLDER_NAME, null);
            // A missing key means there is nothing left to migrate, so the migration runs at most
            // once per stored list.
            if (snapshotsJson != null) {
                try {
                    Gson gson = new Gson();
                    List<com.jalnotor.acr.android.models.old.Snapshot> oldSnapshots = gson.fromJson(snapshotsJson, new TypeToken<List<com.jalnotor.acr.android.models.old.Snapshot>>() {
                    }.getType());
                    for (com.jalnotor.acr.android.models.old.Snapshot snapshot : oldSnapshots) {
                        // Each legacy entry becomes a new Realm snapshot, keeping its image path,
                        // comic name, comment and book text.
                        RealmGuardian.saveSnapshot(this.realm, snapshot.imagePath, snapshot.comicName, snapshot.comment, snapshot.bookText);
                    }

                    // Storing null removes the legacy key; this is done only after every entry was
                    // saved, so a failure above keeps the JSON for a later attempt.
                    sp.edit().putString(SNAPSHOT_FOLDER_NAME, null).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // The outer catch covers failures before parsing, such as reading preferences with no
            // attached activity.
            e.printStackTrace();
        }
    }
}
