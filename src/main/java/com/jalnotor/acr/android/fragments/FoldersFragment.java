/*
 * Lists folder names from the Realm in a spaced grid and opens a folder's screen on tap.
 * updateAdapter reads and sorts the names, then creates or refreshes the adapter and the empty
 * view. It runs on every Realm change, after views are bound, and on pull to refresh. onDestroy
 * releases the Realm and bus registration made in onCreate, removing the change listeners before
 * the Realm closes.
 */
package com.jalnotor.acr.android.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.FolderActivity_;
import com.jalnotor.acr.android.adapters.FolderAdapter;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.views.SpacesItemDecoration;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Collections;

public class FoldersFragment extends DrawerFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        FolderAdapter.IFolderListener {

    /**
     * RecyclerView managing the display of a Grid
     */
    RecyclerView recyclerView;

    /**
     * View handling reload
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Empty view
     */
    View emptyView;

    /**
     * Otto bus
     */
    OttoBus bus;

    /**
     * Adapter bound to the recycler view
     */
    private FolderAdapter adapter;

    /**
     * Realm for comics is opened here
     * and changes are listened to build folders
     */
    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribe to bus to get sync events
        bus.registerToBus(this);

        // Start realm change listener
        realm = RealmGuardian.getRealm(getActivity());
        // While recyclerView is still null, updateAdapter does nothing, so a change that fires
        // before the views are bound is skipped.
        realm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm element) {
                updateAdapter();
            }
        });
    }

    void afterViews() {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);

        recyclerView.setHasFixedSize(false);

        final int columnSize = getResources().getInteger(R.integer.comics_column_count);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), columnSize);

        recyclerView.setLayoutManager(gridLayoutManager);

        // Decorate recycler with some space
        int marginItem = getResources().getDimensionPixelSize(R.dimen.margin_medium);
        recyclerView.addItemDecoration(new SpacesItemDecoration(marginItem, columnSize));

        // The first call creates the adapter and attaches it here, since afterViews sets no
        // adapter itself.
        updateAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        bus.unregisterFromBus(this);

        // Drops the listener added in onCreate before the Realm is closed.
        realm.removeAllChangeListeners();
        realm.close();
    }

    /**
     * Update adapter and dataset. Helpful when folder appear or disappear
     */
    private void updateAdapter() {
        if (recyclerView != null) {
            ArrayList<String> folders = RealmGuardian.getFolders(realm);
            // Names are sorted in natural String order, so uppercase names come before lowercase
            // ones; for example, "Zed" sorts before "alpha".
            Collections.sort(folders);
            if (adapter == null) {
                adapter = new FolderAdapter(folders, this);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setListFolders(folders);
                adapter.notifyDataSetChanged();
            }
            // The empty state follows the folder list itself, not the adapter's item count.
            emptyView.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFolderClick(String folderName) {
        // FolderActivity is told which folder to show only by its name, in the INTENT_FOLDER_NAME
        // extra.
        FolderActivity_.intent(getActivity())
                .extra("INTENT_FOLDER_NAME", folderName)
                .start();
    }

    @Override
    public void onRefresh() {
        // Refresh only rereads the folders from the Realm, with no storage scan, so the spinner
        // can be stopped at once.
        updateAdapter();
        swipeRefreshLayout.setRefreshing(false);
    }
}
