/*
 * Shows the user's favorited comics in a grid with a name search and a per-item overflow menu.
 * After the views are bound, it collects every comic flagged as a favorite from the shared user
 * data into its own list, and a ComicAdapter built from that list feeds the grid. updateAdapter
 * creates the adapter on its first call and afterwards only notifies it; each time it also shows
 * or hides the empty label from the item count. Searching narrows that list into a second list
 * that is handed to the adapter, and removing a favorite drops it from the backing list before
 * refreshing.
 */
package com.jalnotor.acr.android.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.adapters.ComicAdapter;
import com.jalnotor.acr.android.interfaces.IOverflowMenuOpened;
import com.jalnotor.acr.android.models.Comic;
import com.jalnotor.acr.android.tools.DataContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_favorites)
public class FavoritesFragment extends DrawerFragment implements IOverflowMenuOpened {
    @ViewById
    GridView comicsGridview;
    @ViewById
    TextView favoritesEmptyLabel;
    ComicAdapter comicsAdapter;

    /**
     * Backing list for every adapter this fragment builds; each removal from it is followed by
     * updateAdapter so the grid and the empty label stay in step.
     */
    private List<Comic> listAllFavoritedComics = new ArrayList<>();
    private List<Comic> listSearchedComics = new ArrayList<>();
    private SharedPreferences userPrefs;

    @AfterViews
    void afterViews() {
        // Read again in onResume, which only reaches it once an adapter exists, so it is set by
        // then.
        userPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no user loaded the list stays empty and no adapter is created, so the empty label
        // is left in its layout state.
        if (DataContainer.getInstance().user != null) {
            for (Comic comic : DataContainer.getInstance().user.listComics) {
                if (comic.isAFavoriteOne) {
                    listAllFavoritedComics.add(comic);
                }
            }
            updateAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (comicsAdapter != null) {
            // The adapter's grid or list mode is fixed when it is built, so a preference changed
            // while the fragment was paused forces a new adapter; it is built from the full
            // favorites list, not the searched one.
            boolean listingView = userPrefs.getBoolean("pref_organization_listing", false);
            if (listingView != comicsAdapter.isListingView()) {
                comicsAdapter = new ComicAdapter(getActivity(), listAllFavoritedComics);
                comicsAdapter.setListener(this);
                comicsGridview.setAdapter(comicsAdapter);
            }
        }
    }

    @Override
    public void updateAdapter() {
        // The click listener reads the comicsAdapter field at click time, so it follows the
        // adapter that onResume may later swap in.
        if (comicsAdapter == null) {
            comicsAdapter = new ComicAdapter(getActivity(), listAllFavoritedComics);
            comicsAdapter.setListener(this);
            comicsGridview.setAdapter(comicsAdapter);
            comicsGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Comic selectedComic = comicsAdapter.getItem(position);
                    selectComic(selectedComic, v);
                }
            });
        } else {
            comicsAdapter.notifyDataSetChanged();
        }

        // getCount reflects what the adapter currently shows, which may be a filtered subset.
        if (comicsAdapter.getCount() == 0) {
            favoritesEmptyLabel.setVisibility(View.VISIBLE);
        } else {
            favoritesEmptyLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void reinitSearch() {
        // Only empties the result list; the adapter keeps whatever it was last filtered to.
        listSearchedComics.clear();
    }

    @Override
    public void searchThroughComics(String textToSearch) {
        // Queries of two or more characters filter; shorter ones restore the full list. For
        // example "sp" filters to names containing "sp" in any case, while "s" shows every
        // favorite again.
        if (textToSearch.length() > 1) {
            if (listSearchedComics == null) {
                listSearchedComics = new ArrayList<>();
            }
            listSearchedComics.clear();
            String textToSearchLower = textToSearch.toLowerCase(Locale.US);
            for (Comic comic : listAllFavoritedComics) {
                String comicNameLower = comic.name.toLowerCase(Locale.US);
                // The contains check stops a comic that appears twice in the favorites list from
                // appearing twice in the results.
                if (comicNameLower.contains(textToSearchLower) && !listSearchedComics.contains(comic)) {
                    listSearchedComics.add(comic);
                }
            }
            if (comicsAdapter != null)
                comicsAdapter.filterListComics(listSearchedComics);
        } else {
            // Comparing counts skips re-filtering when the adapter already shows every favorite.
            if (comicsAdapter != null && comicsAdapter.getCount() != listAllFavoritedComics.size()) {
                comicsAdapter.filterListComics(listAllFavoritedComics);
            }
        }
    }

    @Override
    public void onMenuOpen(View v, int position, final Comic selectedComic) {
        try {
            // Falls back to a dialog when the support popup menu is not available
            Class.forName("android.support.v7.internal.view.menu.MenuBuilder");
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.inflate(R.menu.popup_favorites);
            // Exactly one read-state item stays: a comic with readCount 0 keeps "mark as read",
            // any other count keeps "mark as unread".
            if (selectedComic.readCount == 0) {
                popupMenu.getMenu().removeItem(R.id.action_mark_as_unread);
            } else {
                popupMenu.getMenu().removeItem(R.id.action_mark_as_read);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    if (id == R.id.action_collection) {
                        getParentActivity().addToCollection(selectedComic);
                    } else if (id == R.id.action_mark_as_unread) {
                        reinitComicReadCount(selectedComic);
                    } else if (id == R.id.action_mark_as_read) {
                        markAsRead(selectedComic);
                    }
                    return false;
                }
            });
            popupMenu.show();
        } catch (ClassNotFoundException | Error err) {
            openAlternativeMenu(position, selectedComic);
        }
    }

    /**
     * The fallback dialog offers only the add-to-collection action; the read-state actions are
     * reachable through the popup alone.
     */
    public void openAlternativeMenu(final int position, final Comic selectedComic) {
        String[] actions = {
                getString(R.string.add_to_collection)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(selectedComic.name)
                .setItems(actions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (which == 0) {
                            getParentActivity().addToCollection(selectedComic);
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    public void onFavoriteOpen(View v, int position, Comic selectedComic) {
        super.onFavoriteOpen(v, position, selectedComic);
        // Removing before updateAdapter lets the refreshed grid and the empty label reflect the
        // shorter list.
        listAllFavoritedComics.remove(selectedComic);
        updateAdapter();
    }
}
