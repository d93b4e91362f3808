/*
 * Tests the image comic reader ComicActivity_ and the Archiver behind it, using CBZ and CBR
 * archives made in the Comics storage folder and added to the library by scan. open taps the tile
 * on a fresh MainActivity_, builds the reader from the intent that tap starts and waits for the
 * pager's adapter, after which pages can be turned. Helpers read the pager, the page number label
 * and the PhotoView scrolled into place, and each comic lookup queries Realm anew so assertions
 * see saved progress. The tests cover opening, turning by swipe, keys, buttons and edges, hidden
 * controls, the page browser, the last-page view, the menu, manga mode, archive reading and the
 * decode size on a tablet.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.jalnotor.acr.android.activities.ComicActivity_;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.models.Archiver;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.views.AstonishingImageView;
import com.jalnotor.acr.android.views.LastPageView;
import com.jalnotor.acr.android.views.SuggestionView;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ReaderTest extends AcrTest {

    private Realm realm() {
        return Realm.getInstance(null);
    }

    private Comic comic(String name) {
        return RealmGuardian.getComicByName(realm(), name);
    }

    /** Opens a comic of the library as a tap on its tile does. */
    private ComicActivity_ open(String name) throws Exception {
        MainActivity_ main = startMain();
        main.onComicClick(comic(name));
        Intent reader = shadowOf(main).getNextStartedActivity();
        ComicActivity_ activity = Robolectric.buildActivity(ComicActivity_.class, reader).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        return activity;
    }

    private static ViewPager pager(ComicActivity_ activity) {
        return activity.findViewById(R.id.viewPager);
    }

    /**
     * Returns the page now shown: a PhotoView child whose left edge equals the pager's scroll
     * offset, or null while no child has been laid out there.
     */
    private static PhotoView page(ComicActivity_ activity) {
        ViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof PhotoView && pager.getAdapter().isViewFromObject(child, child)
                    && child.getLeft() == pager.getScrollX()) {
                return (PhotoView) child;
            }
        }
        return null;
    }

    private static String label(ComicActivity_ activity) {
        return ((TextView) activity.findViewById(R.id.pageNumberLabel)).getText().toString();
    }

    private void scan() {
        // Called once the archives are written, so open can find them by name in the library.
        ComicsManager.searchForComics(app, true, false);
    }

    @Test
    public void openingAComicShowsItsFirstPageFromZipAndRar() throws Exception {
        makeCbz(storage("Comics"), "Zipped.cbz", 3);
        makeCbr(storage("Comics"), "Rarred.cbr", 2);
        scan();

        for (String name : new String[]{"Zipped", "Rarred"}) {
            ComicActivity_ activity = open(name);
            // An explicit 320×480 layout gives the pager's children positions, which page needs to
            // match a left edge to the scroll offset.
            pager(activity).layout(0, 0, 320, 480);
            waitFor(() -> page(activity) != null && page(activity).getDrawable() != null);
            assertEquals("1", label(activity));
            assertEquals(name, activity.getSupportActionBar().getTitle());
            // Opening a comic records it as the current user's last read one.
            assertEquals(comic(name).getId(), DataContainer_.getInstance_(app).getCurrentUser().lastReadComicId);
        }
        // Page counts come from the archives: 3 images and 2 images.
        assertEquals(3, comic("Zipped").getPagesCount());
        assertEquals(2, comic("Rarred").getPagesCount());
    }

    @Test
    public void pagesTurnBySwipeKeysButtonsAndEdgesAndTheIndexIsSaved() throws Exception {
        makeCbz(storage("Comics"), "Turned.cbz", 5);
        scan();
        // All three navigation preferences are committed before open, so the reader starts with
        // buttons, edges and volume keys active.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_buttons", true)
                .putBoolean("pref_edge_navigation", true).putBoolean("pref_volume_navigation", true).commit();
        ComicActivity_ activity = open("Turned");

        pager(activity).setCurrentItem(1);
        assertEquals("2", label(activity));
        // From index 1, volume down, the right button and the right edge each go one forward,
        // reaching 4; the left key and the left edge then go back to index 2, label 3, which is
        // saved.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.findViewById(R.id.rightButton).performClick();
        activity.findViewById(R.id.rightEdge).performClick();
        assertEquals(4, pager(activity).getCurrentItem());
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        activity.findViewById(R.id.leftEdge).performClick();
        assertEquals("3", label(activity));
        assertEquals(2, comic("Turned").getCurrentPageIndex());

        activity.finish();
        // Reopening starts at the saved index 2.
        ComicActivity_ reopened = open("Turned");
        assertEquals(2, pager(reopened).getCurrentItem());
    }

    @Test
    public void buttonsAndEdgesStayHiddenWithoutTheirPreference() throws Exception {
        makeCbz(storage("Comics"), "Plain.cbz", 2);
        scan();
        ComicActivity_ activity = open("Plain");
        // With the preferences unset the button and edge are gone, and volume down leaves the
        // pager at index 0.
        assertEquals(View.GONE, activity.findViewById(R.id.leftButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rightEdge).getVisibility());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, pager(activity).getCurrentItem());
    }

    @Test
    public void browsePagesFromTheLabelJumpsToThePage() throws Exception {
        makeCbz(storage("Comics"), "Browsed.cbz", 4);
        scan();
        ComicActivity_ activity = open("Browsed");
        // Tapping the page label opens the page list; item 3 jumps to index 3 and saves it.
        activity.findViewById(R.id.pageNumberLabel).performClick();
        AlertDialog pages = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, pages.getListView().getAdapter().getCount());
        shadowOf(pages.getListView()).performItemClick(3);
        assertEquals(3, pager(activity).getCurrentItem());
        assertEquals(3, comic("Browsed").getCurrentPageIndex());
    }

    @Test
    public void lastPageCountsTheReadAndOffersSuggestionsFavouriteAndShare() throws Exception {
        makeCbz(storage("Comics"), "Saga ep1.cbz", 2);
        makeCbz(storage("Comics"), "Saga ep2.cbz", 2);
        scan();
        ComicActivity_ activity = open("Saga ep1");
        // Index 2 of a 2-page comic is the extra last-page view; reaching it counts one read and
        // resets the saved page to 0.
        pager(activity).setCurrentItem(2);
        idle();

        assertEquals(1, comic("Saga ep1").getReadCount());
        assertEquals(0, comic("Saga ep1").getCurrentPageIndex());
        // Neighbouring pages can be attached to the pager at the same time, so the last-page view
        // is found by its type.
        LastPageView last = null;
        for (int i = 0; i < pager(activity).getChildCount(); i++) {
            if (pager(activity).getChildAt(i) instanceof LastPageView) {
                last = (LastPageView) pager(activity).getChildAt(i);
            }
        }
        assertNotNull(last);
        // The first suggestion is the next issue of the series, Saga ep2.
        SuggestionView suggestion = (SuggestionView) ((ViewGroup) last.findViewById(R.id.suggestionsContainer)).getChildAt(0);
        assertEquals("Saga ep2", ((TextView) suggestion.findViewById(R.id.suggestionComicName)).getText().toString());

        last.findViewById(R.id.favoriteButton).performClick();
        assertTrue(comic("Saga ep1").isFavorite());
        last.findViewById(R.id.shareButton).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // A tapped suggestion starts the reader with that comic's id in INTENT_COMIC_ID.
        suggestion.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(comic("Saga ep2").getId(), next.getStringExtra("INTENT_COMIC_ID"));

        // The last of its series suggests neither itself nor the issues before it.
        ComicActivity_ lastOfSeries = open("Saga ep2");
        pager(lastOfSeries).setCurrentItem(2);
        idle();
        for (int i = 0; i < pager(lastOfSeries).getChildCount(); i++) {
            if (pager(lastOfSeries).getChildAt(i) instanceof LastPageView) {
                assertEquals(0, ((ViewGroup) pager(lastOfSeries).getChildAt(i).findViewById(R.id.suggestionsContainer)).getChildCount());
            }
        }
    }

    @Test
    public void menuFavouritesLocksSharesAndUsesThePageAsCover() throws Exception {
        makeCbz(storage("Comics"), "Menu.cbz", 3);
        scan();
        ComicActivity_ activity = open("Menu");
        pager(activity).setCurrentItem(1);

        shadowOf(activity).clickMenuItem(R.id.action_add_to_favorites);
        assertTrue(comic("Menu").isFavorite());
        // The lock item toggles: the first click locks the orientation and the second returns it
        // to unspecified, each applied after idle.
        shadowOf(activity).clickMenuItem(R.id.action_lock_orientation);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        shadowOf(activity).clickMenuItem(R.id.action_lock_orientation);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The chooser wraps the share intent, whose text is share_message filled with the comic
        // name and the app name.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_message, "Menu", activity.getString(R.string.app_name)),
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_use_cover);
        idle();
        // Use-as-cover points the cover path at the extracted file of the current page, index 1,
        // under the comic's id.
        assertEquals(Archiver.getPageCompletePath(activity, comic("Menu").getId(), 1), comic("Menu").getCoverPath());
        assertEquals(activity.getString(R.string.comic_set_cover_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mangaModeRunsBackwardsWithTheLastPageViewFirst() throws Exception {
        makeCbz(storage("Comics"), "Manga.cbz", 3);
        scan();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_manga_mode), true).commit();
        ComicActivity_ activity = open("Manga");

        // In manga mode 3 pages take pager items 0 to 3 with the last-page view at 0, so the
        // reader opens on item 3, label 1, and next moves to item 2, label 2.
        assertEquals(3, pager(activity).getCurrentItem());
        assertEquals("1", label(activity));
        activity.nextPageClick();
        assertEquals(2, pager(activity).getCurrentItem());
        assertEquals("2", label(activity));
        activity.finish();
        // Label 2 of 3 pages gives a tile progress of 0.66.
        assertEquals(0.66f, tileProgress(startMain(), "Manga"), 0.001f);

        ComicActivity_ reopened = open("Manga");
        assertEquals("2", label(reopened));
        // Item 0 holds the last-page view, so moving there counts the read.
        pager(reopened).setCurrentItem(0);
        assertEquals(1, comic("Manga").getReadCount());
    }

    @Test
    public void archivesListImagePagesInNameOrderAndExtractThem() throws Exception {
        File dir = storage("Comics");
        File rar = makeCbr(dir, "Pages.cbr", 3);
        File zip = makeCbz(dir, "Pages.cbz", 12);
        // Counts come from the image entries: 3 in the CBR, 12 in the CBZ.
        assertEquals(3, Archiver.getPagesCount(rar.getPath()));
        assertEquals(12, Archiver.getPagesCount(zip.getPath()));

        // Each extracted file is compared with png of the colour expected at that index, so the
        // index has to pick that entry and no neighbour.
        String third = Archiver.extractPageFile(app, rar.getPath(), "rar", 2);
        assertTrue(java.util.Arrays.equals(png(new java.awt.Color(60, 160, 80)), java.nio.file.Files.readAllBytes(new File(third).toPath())));
        String tenth = Archiver.extractPageFile(app, zip.getPath(), "zip", 9);
        assertTrue(java.util.Arrays.equals(png(new java.awt.Color(200, 80, 160)), java.nio.file.Files.readAllBytes(new File(tenth).toPath())));
        // The third argument of extractPageFile serves as the id in getPageCompletePath, the same
        // place where the reader passes a comic id.
        assertEquals(Archiver.getPageCompletePath(app, "zip", 9), tenth);
    }

    @Test
    public void archivesAreClosedAfterUseAndABrokenPageIsNeitherReturnedNorKept() throws Exception {
        File dir = storage("Comics");
        // A RAR's cover keeps its entry's name, here inside a folder.
        File rar = makeCbr(dir, "Foldered.cbr", 2, "pages/", 0);
        File zip = makeCbz(dir, "Closed.cbz", 2);
        assertTrue(new File(Archiver.extractCover(app, rar.getPath(), "rar")).exists());
        Archiver.extractPageFile(app, rar.getPath(), "rar", 1);
        Archiver.extractPageFile(app, rar.getPath(), "rar", 1);
        Archiver.extractCover(app, zip.getPath(), "zip");
        Archiver.extractPageFile(app, zip.getPath(), "zip", 1);
        List<String> open = new ArrayList<>();
        // Lists the files the process holds open through /proc/self/fd, skipping descriptors that
        // close while being read; neither archive may be among them.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (Exception closedMeanwhile) {
            }
        }
        assertFalse(open.contains(rar.getCanonicalPath()));
        assertFalse(open.contains(zip.getCanonicalPath()));

        File broken = makeCbr(dir, "Broken.cbr", 1, "", 1);
        // A failing extraction throws and leaves no file at the path that page would have had.
        assertThrows(Exception.class, () -> Archiver.extractPageFile(app, broken.getPath(), "broken", 0));
        assertFalse(new File(Archiver.getPageCompletePath(app, "broken", 0)).exists());
    }

    @Test
    @Config(qualifiers = "sw600dp-port")
    public void aTabletDecodesAnImageAtOneSizeHoweverOftenItShows() {
        // The anonymous subclass exposes thumbSize; on a sw600dp portrait configuration it stays
        // 1024 after the same image is displayed twice.
        var image = new AstonishingImageView(app) {
            int decodeSize() {
                return thumbSize;
            }
        };
        image.displayImage("/cover.jpg");
        image.displayImage("/cover.jpg");
        assertEquals(1024, image.decodeSize());
    }
}
