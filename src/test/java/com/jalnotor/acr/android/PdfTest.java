/*
 * Tests the PDF reader: which screen a library tile opens, page turns and their labels, the saved
 * reading position, the page browser, the end screen and the options menu. library writes a blank
 * PDF of the given page count with PDFBox into the Comics storage folder next to a one-page CBZ
 * named Images, then rescans, so each test has one PDF and one image comic. open grants the PDF
 * access flag, taps the tile on a MainActivity_ and builds PdfActivity_ from the intent that tap
 * starts, waiting until the page label is filled. The controller field keeps that activity's
 * controller so a test can recreate it, and comic looks each comic up by name in Realm on every
 * call so assertions see what was saved.
 */
package com.jalnotor.acr.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.vending.billing.PaidBilling;
import com.jalnotor.acr.android.activities.ComicActivity_;
import com.jalnotor.acr.android.activities.FolderActivity_;
import com.jalnotor.acr.android.activities.MainActivity_;
import com.jalnotor.acr.android.activities.PdfActivity_;
import com.jalnotor.acr.android.comics.ComicsManager;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.github.barteksc.pdfviewer.PDFView;

import io.realm.Realm;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class PdfTest extends AcrTest {

    /**
     * One Realm instance for the whole test; comic reads through it on each call.
     */
    private final Realm realm = Realm.getInstance(null);

    private ActivityController<PdfActivity_> controller;

    private Comic comic(String name) {
        return RealmGuardian.getComicByName(realm, name);
    }

    private void library(String pdf, int pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            // The file is saved as the name plus .pdf, so the library knows it by the bare name,
            // e.g. "Book".
            document.save(new File(storage("Comics"), pdf + ".pdf"));
        }
        makeCbz(storage("Comics"), "Images.cbz", 1);
        // The scan runs after both files exist, so the PDF and the Images comic enter the library
        // together.
        ComicsManager.searchForComics(app, true, true);
    }

    /** Opens the PDF from the library with the reader purchase made. */
    private PdfActivity_ open(String name) throws Exception {
        // Setting the flag before the tap sends the click straight to the reader, unlike the first
        // test, where it starts unset.
        DataContainer_.getInstance_(app).getCurrentUser().hasAccessToPdf = true;
        MainActivity_ main = startMain();
        main.onComicClick(comic(name));
        // The intent MainActivity_ started is replayed into a full PdfActivity_ build; a non-empty
        // label is the sign that the document is ready.
        controller = Robolectric.buildActivity(PdfActivity_.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> label(controller.get()).length() > 0);
        return controller.get();
    }

    private static String label(PdfActivity_ pdf) {
        return ((TextView) pdf.findViewById(R.id.pageNumberLabel)).getText().toString();
    }

    @Test
    public void aPdfNeedsThePurchaseAndOpensInThePdfReader() throws Exception {
        library("Book", 3);
        assertTrue(comic("Book").isPdf());
        MainActivity_ main = startMain();
        main.onComicClick(comic("Book"));
        // Without the purchase the tap shows the in-app error toast and starts no activity.
        assertEquals(main.getString(R.string.inapp_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A folder screen built for Comics answers the same tap with a different error, pointing
        // to the main page.
        FolderActivity_ folder = Robolectric.buildActivity(FolderActivity_.class,
                new Intent(app, FolderActivity_.class).putExtra("INTENT_FOLDER_NAME", "Comics")).setup().get();
        folder.onComicClick(comic("Book"));
        assertEquals(folder.getString(R.string.open_pdf_error_main_page), ShadowToast.getTextOfLatestToast());

        // The first tap after billing reports paid sets hasAccessToPdf on the current user; the
        // tap after it must start PdfActivity_, while the image comic still goes to
        // ComicActivity_.
        PaidBilling.setPaid(true);
        main.onComicClick(comic("Book"));
        assertTrue(DataContainer_.getInstance_(app).getCurrentUser().hasAccessToPdf);
        main.onComicClick(comic("Book"));
        assertEquals(PdfActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onComicClick(comic("Images"));
        assertEquals(ComicActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesTurnShowTheirNumberAndTheComicReopensThere() throws Exception {
        library("Book", 4);
        PdfActivity_ pdf = open("Book");
        PDFView view = pdf.findViewById(R.id.pdfview);
        assertEquals("1", label(pdf));

        // The edge click and the right key each advance one page, from index 0 to 2, shown as
        // label 3 since the label counts from 1.
        pdf.findViewById(R.id.rightEdge).performClick();
        pdf.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2, view.getCurrentPage());
        assertEquals("3", label(pdf));
        // A left-to-right swipe goes back one page and the saved index follows: label 2, index 1.
        pdf.onLeftToRightSwipe();
        assertEquals("2", label(pdf));
        assertEquals(1, comic("Book").getCurrentPageIndex());

        // A rotation recreates the reader, which keeps its page.
        controller.recreate();
        waitFor(() -> label(controller.get()).length() > 0);
        assertEquals("2", label(controller.get()));
        controller.get().finish();
        // Label 2 of 4 pages gives a tile progress of 0.5 on a fresh main screen, and reopening
        // starts at index 1.
        assertEquals(0.5f, tileProgress(startMain(), "Book"), 0.001f);
        PdfActivity_ reopened = open("Book");
        assertEquals(1, ((PDFView) reopened.findViewById(R.id.pdfview)).getCurrentPage());
        assertEquals("2", label(reopened));

        // A PDF reads forwards in manga mode too, and numbers its pages so.
        reopened.finish();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_manga_mode), true).commit();
        assertEquals("2", label(open("Book")));
    }

    @Test
    public void browsePagesJumpsToTheChosenPage() throws Exception {
        library("Book", 5);
        PdfActivity_ pdf = open("Book");
        // The navigation item opens a list with one row per page; row 3 jumps to index 3, label 4,
        // and saves index 3.
        shadowOf(pdf).clickMenuItem(R.id.action_navigation);
        AlertDialog pages = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, pages.getListView().getAdapter().getCount());
        shadowOf(pages.getListView()).performItemClick(3);
        assertEquals(3, ((PDFView) pdf.findViewById(R.id.pdfview)).getCurrentPage());
        assertEquals("4", label(pdf));
        assertEquals(3, comic("Book").getCurrentPageIndex());
    }

    @Test
    public void pastTheLastPageTheEndScreenShowsAndCountsTheRead() throws Exception {
        library("Book", 2);
        PdfActivity_ pdf = open("Book");
        // With 2 pages, the first next reaches the last page and the second goes past it, hiding
        // the PDF view, showing the end screen and counting one read.
        pdf.nextPageClick();
        assertEquals(View.GONE, pdf.findViewById(R.id.lastPage).getVisibility());
        pdf.nextPageClick();
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.lastPage).getVisibility());
        assertEquals(View.GONE, pdf.findViewById(R.id.pdfview).getVisibility());
        assertEquals(1, comic("Book").getReadCount());

        // Previous from the end screen brings the PDF view back on its last page, label 2.
        pdf.previousPageClick();
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pdfview).getVisibility());
        assertEquals("2", label(pdf));
    }

    @Test
    public void menuFavouritesSharesAndUsesThePageAsCoverWithoutSnapshot() throws Exception {
        library("Book", 2);
        PdfActivity_ pdf = open("Book");
        // The cover path is set some time after opening, so the test waits for it and then deletes
        // the file, letting the use-as-cover action be seen recreating it.
        waitFor(() -> comic("Book").getCoverPath() != null);
        File firstCover = new File(comic("Book").getCoverPath());
        firstCover.delete();
        // The PDF reader's menu has no snapshot item.
        assertNull(shadowOf(pdf).getOptionsMenu().findItem(R.id.action_snapshot));

        shadowOf(pdf).clickMenuItem(R.id.action_add_to_favorites);
        assertTrue(comic("Book").isFavorite());
        shadowOf(pdf).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(pdf).getNextStartedActivity().getAction());

        // Use-as-cover writes the current page to the same cover path and then shows the success
        // toast.
        shadowOf(pdf).clickMenuItem(R.id.action_use_cover);
        waitFor(() -> firstCover.exists());
        waitFor(() -> pdf.getString(R.string.comic_set_cover_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
