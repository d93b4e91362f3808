/*
 * Shows comics in a grid in one of three modes set through isForFavorites, isForFolder and
 * folderName: favorites, one folder's comics, or all comics in the user's default sort.
 * updateAdapter rebuilds the list for the current mode. It is called by the Realm change listener
 * set in onCreate, by afterViews, by completed storage scans posted on the bus, and by
 * reinitSearch. Searching and the sort dialog replace the list through the private
 * searchThroughComics, and the sort picked becomes the user's default. onDestroy releases the bus
 * registration and the Realm opened in onCreate.
 */
package com.jalnotor.acr.android.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.AcrActivity;
import com.jalnotor.acr.android.activities.ComicDetailsActivity_;
import com.jalnotor.acr.android.adapters.ComicAdapter;
import com.jalnotor.acr.android.comics.Chronicler;
import com.jalnotor.acr.android.events.OttoBus;
import com.jalnotor.acr.android.events.StorageScanEvent;
import com.jalnotor.acr.android.interfaces.IComicClick;
import com.jalnotor.acr.android.models.DataContainer;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.squareup.otto.Subscribe;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment handling the classic comic view
 */
public class ComicsFragment extends DrawerFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        IComicClick {

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefreshLayout;

    View emptyView;

    View emptySearchview;

    OttoBus bus;

    DataContainer dataContainer;

    TextView emptyViewText;

    /**
     * Mode flags. Favorites wins over folder when both are set, and either flag turns sorting off
     * in hasSortEnabled.
     */
    boolean isForFavorites = false;

    boolean isForFolder = false;

    /**
     * Folder whose comics are shown when isForFolder is set.
     */
    String folderName;

    private List<Comic> listComics;

    private ComicAdapter adapter;

    private Realm realm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribe to bus to get sync events
        bus.registerToBus(this);

        // Start realm change listener
        realm = RealmGuardian.getRealm(getActivity());
        // Any write to the Realm rebuilds the list. The adapter may not exist yet when this fires,
        // in which case updateAdapter creates it.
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
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first position spans all columns and the rest take one each, so with 2
                // columns position 0 fills its row alone.
                return (position == 0) ? columnSize : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        // Builds the adapter before it is attached. emptyView is null-checked inside updateAdapter
        // because that method can also run from the Realm listener before the views exist.
        updateAdapter();
        recyclerView.setAdapter(adapter);

        if (isForFavorites)
            emptyViewText.setText(R.string.favorites_empty);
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

        realm.close();
    }

    //region Private methods

    /**
     * Get comics from the current realm.
     * Alterate favorites if necessary and notify adapter.
     */
    private void updateAdapter() {
        // Favorites take precedence over folder mode, and neither of these modes uses the sort
        // option.
        if (isForFavorites) {
            listComics = RealmGuardian.getFavoriteComics(realm);
        } else {
            if (isForFolder) {
                listComics = RealmGuardian.getComicsFromFolder(realm, folderName);
            } else {
                // Falls back to astonishingSort when there is no data container or current user.
                // That option reads all comics directly, while any other sort goes through an
                // empty-filter search.
                Chronicler.SORT_OPTIONS sortOption = Chronicler.SORT_OPTIONS.astonishingSort;
                if (dataContainer != null && dataContainer.getCurrentUser() != null)
                    sortOption = dataContainer.getCurrentUser().defaultSortOptions;

                if (sortOption == Chronicler.SORT_OPTIONS.astonishingSort)
                    listComics = RealmGuardian.getAllComics(realm);
                else
                    listComics = Chronicler.searchThroughComics(realm, "", false, sortOption);
            }
        }

        // Only the first call creates the adapter, with the column count; later calls swap in the
        // new list and redraw.
        if (adapter == null) {
            final int columnCount = getResources().getInteger(R.integer.comics_column_count);
            adapter = new ComicAdapter(getActivity(), listComics, this, columnCount);
        } else {
            adapter.setListComics(listComics);
            adapter.notifyDataSetChanged();
        }

        if (emptyView != null) {
            if (adapter.getItemCount() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
        }

        // A rebuilt list is unfiltered, so the no-results view is always hidden here.
        if (emptySearchview != null)
            emptySearchview.setVisibility(View.GONE);
    }

    /**
     * The storage scan has completed
     *
     * @param evt scan event
     */
    @Subscribe
    public void onStorageScanCompleted(StorageScanEvent evt) {
        // Rebuilds the list with what the scan found, then stops the refresh spinner and
        // re-enables pull to refresh.
        updateAdapter();
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);
    }

    //endregion

    //region DrawerFragmentOverrides

    @Override
    public void searchThroughComics(String filter) {
        // Search in view
        Chronicler.SORT_OPTIONS sortOption = Chronicler.SORT_OPTIONS.astonishingSort;

        // Without a container or current user, the search keeps astonishingSort, matching the
        // fallback in updateAdapter.
        if (dataContainer != null && dataContainer.getCurrentUser() != null)
            sortOption = dataContainer.getCurrentUser().defaultSortOptions;

        searchThroughComics(filter, sortOption);
    }

    private void searchThroughComics(String filter, Chronicler.SORT_OPTIONS sortOption) {
        if (realm != null) {
            // The favorites flag is passed to the search, so favorites mode searches only
            // favorites; folder mode instead narrows the result afterwards.
            listComics = Chronicler.searchThroughComics(realm, filter, isForFavorites, sortOption);
            if (isForFolder) {
                // A folder's search keeps to that folder's comics.
                listComics = new ArrayList<>(listComics);
                // retainAll works on a mutable copy and keeps search order. For example, 10
                // matches of which 3 lie in the folder leave those 3, still in search order.
                listComics.retainAll(RealmGuardian.getComicsFromFolder(realm, folderName));
            }
            adapter.setListComics(listComics);
            adapter.notifyDataSetChanged();

            // An empty result shows the no-results view and hides the general empty view, so the
            // two never appear together.
            if (listComics.isEmpty()) {
                emptySearchview.setVisibility(View.VISIBLE);

                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            } else {
                emptySearchview.setVisibility(View.GONE);

                if (emptyView != null) {
                    if (adapter.getItemCount() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    else
                        emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void displaySortOptionsDialog() {
        final String[] sortOptions = getResources().getStringArray(R.array.sort_actions);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sort)
                .setItems(sortOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is first rebuilt unfiltered, which also clears any active
                        // search, before the chosen sort is applied.
                        reinitSearch();

                        if (adapter != null) {
                            Chronicler.SORT_OPTIONS sortOption = null;
                            // Dialog position maps to a sort option: 0 astonishingSort, 1 az, 2
                            // za, 3 folder, 4 read, 5 unread. Any other position leaves the list
                            // as reinitSearch rebuilt it.
                            if (which == 0)
                                sortOption = Chronicler.SORT_OPTIONS.astonishingSort;
                            else if (which == 1)
                                sortOption = Chronicler.SORT_OPTIONS.az;
                            else if (which == 2)
                                sortOption = Chronicler.SORT_OPTIONS.za;
                            else if (which == 3)
                                sortOption = Chronicler.SORT_OPTIONS.folder;
                            else if (which == 4)
                                sortOption = Chronicler.SORT_OPTIONS.read;
                            else if (which == 5)
                                sortOption = Chronicler.SORT_OPTIONS.unread;

                            if (sortOption != null) {
                                // Change default sort
                                if (dataContainer.getCurrentUser() != null)
                                    dataContainer.getCurrentUser().defaultSortOptions = sortOption;
                                // The sort is applied through an empty-filter search, so all
                                // comics of the current mode are shown in the new order.
                                searchThroughComics("", sortOption);
                            }
                        }
                    }
                });

        builder.create().show();
    }

    @Override
    public void reinitSearch() {
        updateAdapter();
    }

    //endregion

    //region Interfaces

    @Override
    public void onRefresh() {
        // Pull to refresh asks the host activity to rescan storage; onStorageScanCompleted is what
        // stops the spinner.
        getAcrActivity().scanForComics(null);
    }

    @Override
    public void onComicClick(Comic comic) {
        getAcrActivity().onComicClick(comic);
    }

    @Override
    public void onFavoriteClick(Comic comic) {
        getAcrActivity().onFavoriteClick(realm, comic);
    }

    @Override
    public void editComic(Comic comic) {
        // Opens the details screen by comic id in the INTENT_COMIC_ID extra, with no result
        // requested.
        ComicDetailsActivity_.intent(this)
                .extra("INTENT_COMIC_ID", comic.getId())
                .start();
    }

    //endregion

    //region Has methods

    @Override
    public boolean hasSortEnabled() {
        // Sorting is offered only in the all-comics mode, which is the only mode where
        // updateAdapter reads the default sort.
        return !isForFavorites && !isForFolder;
    }

    private AcrActivity getAcrActivity() {
        // Assumes the host is an AcrActivity; the cast fails for any other host.
        return (AcrActivity) getActivity();
    }

    @Override
    public boolean hasImportOptionEnabled() {
        return true;
    }

    @Override
    public boolean hasSearchEnabled() {
        return true;
    }

    //endregion

}
