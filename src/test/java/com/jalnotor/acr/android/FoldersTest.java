/*
 * Robolectric tests for folders. The folders drawer entry lists each folder holding scanned
 * comics, and each folder opens a FolderActivity limited to that folder's comics.
 * RealmGuardian.getComicsFromFolder decides which comics belong to a folder path.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnotor.acr.android.activities.ComicActivity_;
import com.jalnotor.acr.android.activities.FolderActivity_;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.fragments.ComicsFragment;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class FoldersTest extends AcrTest {

    @Test
    public void foldersListSortedAndOpenTheirOwnComics() throws Exception {
        MainActivity_ main = startMain();
        openDrawerEntry(main, R.string.drawer_folders);
        // Before any scan, the empty view is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());

        makeCbz(storage("Marvel"), "Thor.cbz", 1);
        makeCbz(storage("Marvel"), "Loki.cbz", 1);
        // Year One sits two levels down, in DC/Batman, and the list shows it as Batman, not DC.
        makeCbz(storage("DC/Batman"), "Year One.cbz", 1);
        ComicsManager.searchForComics(app, true, false);
        idle();
        RecyclerView folders = main.findViewById(R.id.recyclerView);
        // Folder names come sorted, so Batman is at position 0 and Marvel at position 1.
        assertEquals(List.of("Batman", "Marvel"), texts(folders, R.id.fileName));
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());

        folders.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        FolderActivity_ folder = Robolectric.buildActivity(FolderActivity_.class, open).setup().get();
        idle();
        // The folder screen is titled with the folder name, and its list holds only Thor and Loki,
        // in either order.
        assertEquals("Marvel", folder.getSupportActionBar().getTitle());
        RecyclerView comics = folder.findViewById(R.id.recyclerView);
        List<String> names = texts(comics, R.id.comicName);
        assertEquals(2, names.size());
        assertEquals(true, names.containsAll(List.of("Thor", "Loki")));
        // A search in the folder keeps to its comics.
        ((ComicsFragment) folder.getSupportFragmentManager().findFragmentById(R.id.layoutRoot)).searchThroughComics("o");
        // Both Thor and Loki contain "o", so the search keeps both and no comic from another
        // folder joins them.
        assertEquals(2, texts(comics, R.id.comicName).size());

        comics.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ComicActivity_.class.getName(), shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFolderListsOnlyComicsDirectlyNamedByItsPath() throws Exception {
        // MarvelNow shares the prefix but is a different folder and is left out; marvel/old, which
        // differs in case and is one level deeper, is included.
        makeCbz(storage("Marvel"), "Thor.cbz", 1);
        makeCbz(storage("MarvelNow"), "Hulk.cbz", 1);
        makeCbz(storage("marvel/old"), "Ant.cbz", 1);
        ComicsManager.searchForComics(app, true, false);
        List<String> names = new ArrayList<>();
        for (Comic comic : RealmGuardian.getComicsFromFolder(Realm.getInstance(null), "Marvel")) {
            names.add(comic.getName());
        }
        // Sorted so the check does not depend on the query's order.
        names.sort(null);
        assertEquals(List.of("Ant", "Thor"), names);
    }
}
