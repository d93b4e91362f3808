/*
 * Robolectric tests for the main library. They cover the first-start scan of storage into Realm,
 * pull-to-refresh, toolbar search and sort, tiles with covers and favourites, and the tile popup.
 * They also cover the SD card import dialog, migration of a library kept as JSON in preferences,
 * and which files a scan keeps. Most tests write .cbz files, start the main screen, scan through
 * startScanned, and then wait on the list adapter or on Realm, since loading does not finish
 * within the call. Private members such as ComicAdapter.onPopupItemClick and
 * DataContainer_.instance_ are reached by reflection to drive paths the UI reaches through a popup
 * menu or a fresh start.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnotor.acr.android.activities.ComicDetailsActivity_;
import com.jalnotor.acr.android.adapters.ComicAdapter;
import com.jalnotor.acr.android.activities.MainActivity;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.fragments.SdCardDialogFragment_;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.ComicsCollection;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.PrefsManager;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class LibraryTest extends AcrTest {

    private RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerView);
    }

    private List<String> names(MainActivity main) {
        return texts(list(main), R.id.comicName);
    }

    /**
     * Starts the main screen, scans and waits until at least one tile shows; tests that need every
     * file wait again for an exact count.
     */
    private MainActivity_ startScanned() throws Exception {
        MainActivity_ main = startMain();
        main.scanForComics(null);
        waitFor(() -> list(main).getAdapter().getItemCount() > 0);
        return main;
    }

    /** The tile's popup menu item, as its click listener hands it on. */
    private void popup(MainActivity main, int itemId) throws Exception {
        // Always acts on the adapter's item 0, so the tests that use this keep a single comic in
        // the library.
        ComicAdapter adapter = (ComicAdapter) list(main).getAdapter();
        Method onPopupItemClick = ComicAdapter.class.getDeclaredMethod("onPopupItemClick", int.class, Comic.class);
        onPopupItemClick.setAccessible(true);
        onPopupItemClick.invoke(adapter, itemId, adapter.getItem(0));
    }

    /**
     * Comics are looked up by display name, which the scan derives from the file name.
     */
    private static Comic comic(String name) {
        return RealmGuardian.getComicByName(Realm.getInstance(null), name);
    }

    @Test
    public void firstStartScansStorageAndShowsTilesWithCovers() throws Exception {
        File comics = storage("Comics");
        // %23 decodes to '#', so this file becomes the comic "Saga #01", as asserted below.
        makeCbz(comics, "Saga_%2301.cbz", 3);
        makeCbz(comics, "Watchmen.cbz", 2);
        // Built without startMain, so the first start launches an intro screen.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Intent intro = shadowOf(main).getNextStartedActivity();
        // The user is marked initialised before the intro's canceled result comes back, which lets
        // the main screen go on to scan.
        DataContainer_.getInstance_(app).getCurrentUser().isInit = true;
        shadowOf(main).receiveResult(intro, Activity.RESULT_CANCELED, null);

        // Waits first for both tiles, then for both cover paths, which are set separately from the
        // list.
        waitFor(() -> list(main).getAdapter().getItemCount() == 2);
        waitFor(() -> comic("Watchmen").getCoverPath() != null && comic("Saga #01").getCoverPath() != null);
        assertTrue(new File(comic("Watchmen").getCoverPath()).exists());
        assertTrue(names(main).contains("Saga #01"));
    }

    @Test
    public void pullToRefreshAddsNewFilesAndDropsMissingOnes() throws Exception {
        File comics = storage("Comics");
        File first = makeCbz(comics, "First.cbz", 1);
        MainActivity_ main = startScanned();
        // Storage changes after the first scan: Second is added and First removed.
        makeCbz(comics, "Second.cbz", 1);
        first.delete();

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.contentFrame)).onRefresh();
        // The refresh is triggered through the fragment's listener, as a swipe would. Once Second
        // shows, First is gone, leaving one tile, and the spinner has stopped.
        waitFor(() -> names(main).contains("Second"));
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void searchAndSortFromTheToolbar() throws Exception {
        File comics = storage("Comics");
        makeCbz(comics, "Alpha.cbz", 1);
        makeCbz(comics, "Beta.cbz", 1);
        // Gamma sits in a separate Art folder, which the by-folder sort below places ahead of the
        // Comics folder.
        makeCbz(storage("Art"), "Gamma.cbz", 1);
        MainActivity_ main = startScanned();
        waitFor(() -> list(main).getAdapter().getItemCount() == 3);
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_search).isVisible());

        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Search matches part of a name regardless of case: "bet" finds Beta.
        search.setQuery("bet", true);
        assertEquals(List.of("Beta"), names(main));
        // A query with no match shows the empty-search view.
        search.setQuery("zzz", true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptySearchview).getVisibility());

        // Clearing the query without submitting brings back all three comics before sorting.
        search.setQuery("", false);
        // Beta is read once so the read and unread sorts have something to split on.
        RealmGuardian.increaseReadCount(Realm.getInstance(null), comic("Beta"));
        // Z to A, by folder, read first, unread first.
        String[][] orders = {{"Gamma", "Beta", "Alpha"}, {"Gamma", "Alpha", "Beta"}, {"Beta", "Alpha", "Gamma"}, {"Alpha", "Gamma", "Beta"}};
        // Sort dialog rows 2 to 5 map to orders[0] to orders[3], and the dialog is reopened for
        // each. Read-first puts Beta ahead, unread-first puts it last, and both keep Alpha before
        // Gamma.
        for (int which = 2; which <= 5; which++) {
            shadowOf(main).clickMenuItem(R.id.action_sort);
            AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(sort.getListView()).performItemClick(which);
            assertEquals(List.of(orders[which - 2]), names(main));
        }
    }

    @Test
    public void aRecycledTileDropsTheCoverOfItsLastComic() throws Exception {
        makeCbz(storage("Comics"), "Covered.cbz", 1);
        // Three bytes that do not form a zip archive, so Broken is scanned but has no cover.
        java.nio.file.Files.write(new File(storage("Comics"), "Broken.cbz").toPath(), new byte[]{1, 2, 3});
        MainActivity_ main = startScanned();
        waitFor(() -> comic("Covered").getCoverPath() != null);
        List<String> shown = names(main);
        // The tile is located by Covered's position in the shown list.
        RecyclerView.ViewHolder tile = list(main).findViewHolderForAdapterPosition(shown.indexOf("Covered"));
        com.facebook.drawee.view.DraweeView<?> cover = tile.itemView.findViewById(R.id.comicCover);
        assertNotNull(cover.getController());

        ((ComicAdapter) list(main).getAdapter()).onBindViewHolder((ComicAdapter.ViewHolder) tile, shown.indexOf("Broken"));
        // Rebinding the same holder to Broken must drop the controller left from Covered instead
        // of showing its image.
        assertNull(cover.getController());
    }

    @Test
    public void favouriteFromTheTileShowsInFavorites() throws Exception {
        makeCbz(storage("Comics"), "Loved.cbz", 1);
        MainActivity_ main = startScanned();
        // The names are unused; only the call matters before the tile is touched.
        names(main);
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoriteButton).performClick();
        assertTrue(comic("Loved").isFavorite());

        openDrawerEntry(main, R.string.drawer_favorites);
        assertEquals(List.of("Loved"), names(main));

        // The flag is cleared on the Realm object directly; reopening favourites then shows the
        // empty-favourites text.
        comic("Loved").setIsFavorite(false);
        openDrawerEntry(main, R.string.drawer_favorites);
        assertEquals(main.getString(R.string.favorites_empty), ((TextView) main.findViewById(R.id.emptyViewText)).getText().toString());
    }

    @Test
    public void popupMarksReadAddsToCollectionAndEdits() throws Exception {
        makeCbz(storage("Comics"), "Popped.cbz", 1);
        MainActivity_ main = startScanned();
        Realm realm = Realm.getInstance(null);
        // Saved so the add-to-collection dialog has a collection to pick.
        RealmGuardian.saveCollection(realm, new ComicsCollection(), "Shelf", "");
        names(main);

        // Mark as read raises the read count from 0 to 1.
        popup(main, R.id.action_mark_as_read);
        assertEquals(1, comic("Popped").getReadCount());

        popup(main, R.id.action_add_to_collection);
        AlertDialog collections = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 is Shelf; row 0 of this dialog starts a new collection, as CollectionsTest shows.
        shadowOf(collections.getListView()).performItemClick(1);
        assertEquals(1, RealmGuardian.getComicsFromCollection(realm, RealmGuardian.getCollectionByName(realm, "Shelf")).size());
        assertEquals(main.getString(R.string.added_to_collection, "Popped", "Shelf"), ShadowToast.getTextOfLatestToast());

        // Edit opens the comic details screen. An empty name is refused; a new name saves and
        // finishes, and the comic is then found by it.
        popup(main, R.id.action_edit);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ComicDetailsActivity_.class.getName(), edit.getComponent().getClassName());
        ComicDetailsActivity_ details = Robolectric.buildActivity(ComicDetailsActivity_.class, edit).setup().get();
        EditText name = details.findViewById(R.id.comicName);
        name.setText("");
        details.findViewById(R.id.validateButton).performClick();
        assertEquals(details.getString(R.string.comic_rename_name_error), ShadowToast.getTextOfLatestToast());
        name.setText("Renamed");
        details.findViewById(R.id.validateButton).performClick();
        assertTrue(details.isFinishing());
        assertNotNull(comic("Renamed"));
    }

    @Test
    public void importDialogSavesAnExistingPathThatTheNextScanUses() throws Exception {
        // The card folder lives under the app's files dir, so the path exists without external
        // storage.
        File sdCard = new File(app.getFilesDir(), "sdcard/Comics");
        sdCard.mkdirs();
        makeCbz(sdCard, "OnCard.cbz", 1);
        MainActivity_ main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_import);
        idle();
        SdCardDialogFragment_ dialog = (SdCardDialogFragment_) main.getSupportFragmentManager().findFragmentByTag("SdCardDialogFragment");
        EditText path = dialog.getView().findViewById(R.id.sdCardPathEdit);

        // A path that does not exist is refused with the SD card error.
        path.setText("/no/such/folder");
        dialog.getView().findViewById(R.id.validateButton).performClick();
        assertEquals(main.getString(R.string.sd_card_error), ShadowToast.getTextOfLatestToast());

        dialog.getView().findViewById(R.id.importButton).performClick();
        // The import button opens a chooser for a result; the picked file's URI is returned, and
        // the dialog fills in that file's parent folder.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(sdCard, "OnCard.cbz"))));
        idle();
        assertEquals(sdCard.getAbsolutePath(), path.getText().toString());

        // Validating an existing path stores it on the current user, and the next scan finds the
        // one comic there.
        dialog.getView().findViewById(R.id.validateButton).performClick();
        assertEquals(sdCard.getAbsolutePath(), DataContainer_.getInstance_(app).getCurrentUser().sdCardPath);
        main.scanForComics(null);
        waitFor(() -> list(main).getAdapter().getItemCount() == 1);
    }

    @Test
    public void oldLibraryIsMigratedAfterTheScan() throws Exception {
        // Old_One is scanned as "Old One", the name the JSON entry uses.
        makeCbz(storage("Comics"), "Old_One.cbz", 4);
        makeCbz(storage("Comics"), "Other.cbz", 1);
        // Old One carries favourite, page index 2 and read count 3. Gone has no file, so Kept ends
        // with only Old One, and the last read comic is Other.
        PrefsManager.edit("COMICS_LIB_KEY", "{\"listComics\":[{\"name\":\"Old One\",\"isAFavoriteOne\":true,"
                + "\"currentPageIndex\":2,\"readCount\":3},{\"name\":\"Gone\",\"isAFavoriteOne\":true}],"
                + "\"listCollections\":[{\"name\":\"Kept\",\"listComicsName\":[\"Old One\",\"Gone\"]}],"
                + "\"lastReadComic\":{\"name\":\"Other\"}}");
        MainActivity_ main = startScanned();
        // Migration runs after the scan; the wait ends when no data is left to migrate.
        waitFor(() -> !DataContainer_.getInstance_(app).hasDataToMigrate());

        Comic old = comic("Old One");
        assertTrue(old.isFavorite());
        assertEquals(2, old.getCurrentPageIndex());
        assertEquals(3, old.getReadCount());
        Realm realm = Realm.getInstance(null);
        List<Comic> kept = RealmGuardian.getComicsFromCollection(realm, RealmGuardian.getCollectionByName(realm, "Kept"));
        assertEquals(1, kept.size());
        assertEquals(comic("Other").getId(), DataContainer_.getInstance_(app).getCurrentUser().lastReadComicId);
        // The legacy key is removed once migrated.
        assertNull(PrefsManager.getString("COMICS_LIB_KEY"));
        assertNotNull(main);

        // Migrated before anything loaded the user, the last read comic is kept.
        PrefsManager.edit("COMICS_LIB_KEY", "{\"listComics\":[],\"listCollections\":[],\"lastReadComic\":{\"name\":\"Old One\"}}");
        // Clearing instance_ makes the next getInstance_ build a new DataContainer_ before any
        // user is loaded, as on a fresh start.
        Field instance = DataContainer_.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
        DataContainer_.getInstance_(app).migrateData(app);
        assertNull(PrefsManager.getString("COMICS_LIB_KEY"));
        // The last read comic is resolved by name to Old One's id.
        assertEquals(old.getId(), DataContainer_.getInstance_(app).getCurrentUser().lastReadComicId);
    }

    @Test
    public void scanKeepsComicFilesOnlyAndPdfWhenAsked() throws Exception {
        File comics = storage("Comics");
        makeCbz(comics, "Kept.cbz", 1);
        makeCbz(comics, "Rar.cbr", 1);
        makeCbz(comics, ".hidden.cbz", 1);
        makeCbz(comics, "Book.pdf", 1);
        makeCbz(comics, "notes.txt", 1);

        // With PDFs off, only Kept.cbz and Rar.cbr are stored; the dot-named file, the PDF and
        // notes.txt are skipped. This first scan returns true.
        assertTrue(ComicsManager.searchForComics(app, true, false));
        Realm realm = Realm.getInstance(null);
        assertEquals(2, RealmGuardian.getAllComics(realm).size());
        assertNull(comic("Book"));

        // With the last flag true, Book.pdf is added too.
        ComicsManager.searchForComics(app, true, true);
        assertNotNull(comic("Book"));
        new File(comics, "Kept.cbz").delete();
        new File(comics, "Book.pdf").delete();
        // After both files are deleted, a scan with PDFs off returns false, removes Kept and
        // leaves Book in place.
        assertFalse(ComicsManager.searchForComics(app, true, false));
        assertNull(comic("Kept"));
        assertNotNull(comic("Book"));
    }

    @Test
    public void namesGiveSeriesAndIssue() {
        // "ep" followed by a number ends the series name: "Saga ep3 Final" gives series Saga and
        // issue 3.
        Comic episode = new Comic("Saga ep3 Final", "/x/Saga ep3 Final.cbz");
        assertEquals("Saga", episode.getSeriesName());
        assertEquals(3, episode.getIssueNumber());
        Comic sharp = new Comic("Saga #12", "/x/y.cbz");
        assertEquals(12, sharp.getIssueNumber());
        // An "ep" that begins a longer word is no marker, so the series is the whole name and the
        // issue defaults to 1.
        Comic words = new Comic("Saga epilogue", "/x/z.cbz");
        assertEquals("Saga epilogue", words.getSeriesName());
        assertEquals(1, words.getIssueNumber());
        // Spaces between "ep" and its number are allowed: series Saga, issue 10.
        Comic spaced = new Comic("Saga ep 10", "/x/s.cbz");
        assertEquals("Saga", spaced.getSeriesName());
        assertEquals(10, spaced.getIssueNumber());
        // A '#' marker after a word gives series "Saga epic" and issue 2.
        Comic wordThenSharp = new Comic("Saga epic #2", "/x/e.cbz");
        assertEquals("Saga epic", wordThenSharp.getSeriesName());
        assertEquals(2, wordThenSharp.getIssueNumber());
        // A '#' with no digits gives issue 0, while a name with no marker at all gives 1.
        assertEquals(0, new Comic("Saga #", "/x/t.cbz").getIssueNumber());
        Comic plain = new Comic("Watchmen", "/x/w.cbz");
        assertEquals("Watchmen", plain.getSeriesName());
        assertEquals(1, plain.getIssueNumber());
        // The folder and the extension are dropped, and %23 becomes '#'.
        assertEquals("Saga #12", ComicsManager.getComicNameFromPath("/sdcard/Saga_%2312.cbz"));
    }
}
