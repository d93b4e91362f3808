/*
 * Reads a PDF comic in a horizontally swiped PDF view and keeps its page count, reading position,
 * read count and cover in Realm. afterViews resolves the comic from the INTENT_COMIC_ID extra and
 * loads its file. The view's first page-change report counts as the document opening: it stores
 * the page count, saves a cover if the comic has none and jumps to the saved page. Later reports
 * update and store currentPageIndex, and an index equal to the page count swaps the PDF view for
 * the last-page view. Covers are drawn from the view, passed on as base64 PNG bytes and written as
 * JPEG on a background thread.
 */
package com.jalnotor.acr.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AlertDialog;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.interfaces.ISwipeListener;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.Strings;
import com.jalnotor.acr.android.views.LastPageView;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@EActivity(R.layout.activity_pdf)
@OptionsMenu({R.menu.menu_comic, R.menu.menu_pdf})
public class PdfActivity extends ReaderActivity implements ISwipeListener, OnPageChangeListener {

    @ViewById(R.id.pdfview)
    PDFView pdfView;

    @ViewById(R.id.lastPage)
    LastPageView lastPage;

    // Both counters are kept across activity recreation through @InstanceState.
    @InstanceState
    int comicPagesCount;

    @InstanceState
    int currentPageIndex;

    // Set by displayLastPage and cleared by hideLastPage; previousPageClick reads it to leave the
    // last-page view.
    private boolean isOnLastPage = false;
    // Tells the first page-change report, which opens the document, apart from later ones.
    private boolean isDocumentOpened = false;
    private boolean hasToNotifyCoverChange = false;
    private ProgressDialog progressDialog;

    @AfterViews
    void afterViews() {
        // Without a comic id, or with an id that matches no comic, the reader closes at once.
        if (!getIntent().hasExtra("INTENT_COMIC_ID")) {
            this.finish();
            return;
        }

        String comicId = getIntent().getStringExtra("INTENT_COMIC_ID");
        selectedComic = RealmGuardian.getComicById(realm, comicId);

        if (selectedComic == null) {
            this.finish();
            return;
        }

        setActionBarTitle(selectedComic.getName());
        openComicFile(selectedComic.getFilePath());
    }

    @Override
    public void browsePages(String filePath, String comicId) {
        // Labels are one-based while the chosen index is zero-based, so "Page 1" selects index 0.
        String[] pages = new String[comicPagesCount];

        for (int i = 0; i < comicPagesCount; i++) {
            pages[i] = getString(R.string.page_, (i + 1));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.browse_pages)
            .setItems(pages, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selectedIndex) {
                    selectComicPage(selectedIndex);
                }
            });

        builder.create().show();
    }

    @Override
    public void onShareClick() {
        shareComicReading();
    }

    private void useAsCover() {
        // The flag makes saveCoverInbackground toast once this page is stored as the cover.
        hasToNotifyCoverChange = true;
        saveCoverInbackground(getCurrentPagePicture());
    }

    /**
     * The page the PDF view shows, as base64 PNG bytes, the form saveCoverInbackground decodes.
     */
    private byte[] getCurrentPagePicture() {
        // Bitmap.createBitmap rejects a zero size, which a view that has not been laid out yet
        // reports, so each side is at least 1 pixel.
        Bitmap page = Bitmap.createBitmap(Math.max(1, pdfView.getWidth()), Math.max(1, pdfView.getHeight()), Bitmap.Config.ARGB_8888);
        pdfView.draw(new Canvas(page));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Base64-encoding here matches saveCoverInbackground, which decodes its input before
        // reading the PNG.
        return Base64.encode(out.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_to_favorites || item.getItemId() == R.id.action_remove_from_favorites) {
            // Both favorite items toggle the flag, and invalidating the menu shows the opposite
            // item next time.
            RealmGuardian.toggleComicFavorite(realm, selectedComic);
            supportInvalidateOptionsMenu();
        } else if (item.getItemId() == R.id.action_navigation) {
            // browsePages here reads neither argument, so null is passed for both.
            browsePages(null, null);
        } else if (item.getItemId() == R.id.action_share) {
            onShareClick();
        } else if (item.getItemId() == R.id.action_use_cover) {
            useAsCover();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The snapshot action from the shared comic menu is removed for PDFs.
        menu.removeItem(R.id.action_snapshot);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from staying attached to a destroyed window.
        hideProgressDialog();
    }

    /// Comic display logic

    protected void openComicFile(String comicFilePath) {
        // The path goes through cleanPath and is then parsed as a URI for the PDF view.
        Uri uri = Uri.parse(cleanPath(comicFilePath));

        pdfView.fromUri(uri)
            .enableSwipe(true)
            .swipeHorizontal(true)
            .enableDoubletap(true)
            .onPageChange(this)
            .load();
    }

    public void onComicOpened(int pagesCount) {
        // With no comic or no action bar the page count is not stored at all.
        if (selectedComic == null || getSupportActionBar() == null) {
            return;
        }

        comicPagesCount = pagesCount;

        goFullScreen();
        hideProgressDialog();

        // Realm is written only while it is open and the comic object is still valid.
        if (!realm.isClosed() && selectedComic != null && selectedComic.isValid()) {
            RealmGuardian.setPagesCount(realm, selectedComic, pagesCount);
            // A cover is saved automatically only when the comic has none, using whatever the view
            // shows at that moment and without a toast.
            if (Strings.isNullOrEmpty(selectedComic.getCoverPath())) {
                saveCoverInbackground(getCurrentPagePicture());
            }
            // The comic reopens at its saved page.
            selectComicPage(selectedComic.getCurrentPageIndex());
        }
    }

    public void onPageChanged(int newPageIndex) {
        // The argument is one-based: selectComicPage(4) calls this with 5, which gives
        // currentPageIndex 4.
        currentPageIndex = newPageIndex - 1;
        displayPageNumber(currentPageIndex);

        // With 10 pages, an argument of 11 gives index 10, equal to the count, so the last-page
        // view is shown instead of storing the index.
        if (currentPageIndex == comicPagesCount && currentPageIndex > 0) {
            displayLastPage();
        } else if (selectedComic != null && !realm.isClosed()) {
            RealmGuardian.setCurrentPageIndex(realm, selectedComic, currentPageIndex);
            displayPageNumber(currentPageIndex);
        }
    }

    private void selectComicPage(int pageIndex) {
        // The jump is animated, and onPageChanged is then called directly with the one-based
        // number so the index is stored right away.
        pdfView.jumpTo(pageIndex, true);
        onPageChanged(pageIndex + 1);
        goFullScreen();
    }

    /// Reader UI Logic

    private void displayLastPage() {
        exitFullscreenMode();
        // The read count increases every time the last-page view is reached.
        RealmGuardian.increaseReadCount(realm, selectedComic);
        lastPage.setSelectedComic(selectedComic);
        lastPage.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);
        isOnLastPage = true;

        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    private void hideLastPage() {
        goFullScreen();
        lastPage.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        isOnLastPage = false;

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void previousPageClick() {
        // Both buttons move relative to the page the view currently shows, not relative to
        // currentPageIndex.
        pdfView.jumpTo(pdfView.getCurrentPage() - 1);

        if (isOnLastPage) {
            hideLastPage();
        }

        goFullScreen();
    }

    @Override
    public void nextPageClick() {
        pdfView.jumpTo(pdfView.getCurrentPage() + 1);
        goFullScreen();
    }

    @Click(R.id.pdfview)
    void onComicWebviewClick() {
        goFullScreen();
    }

    // @Background runs this off the UI thread, which is why the success message goes through
    // toastInUiThread.
    @Background
    protected void saveCoverInbackground(byte[] coverBase64) {
        FileOutputStream out = null;

        try {
            byte[] decodedBytes = Base64.decode(coverBase64, Base64.DEFAULT);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            String coverPath = getCacheDir() + File.separator + "Covers";
            // The file name comes from the comic name with spaces turned into underscores and dots
            // removed: "My Comic v1.2" becomes My_Comic_v12.jpg in the Covers cache folder.
            String coverFilePath = coverPath + File.separator + selectedComic.getName().replace(" ", "_").replace(".", "") + ".jpg";

            File coverFolder = new File(coverPath);
            coverFolder.mkdirs();
            File coverFile = new File(coverFilePath);
            // The result of createNewFile is ignored; the stream then overwrites any file already
            // at that path.
            coverFile.createNewFile();
            Log.d("ACR", "Cover saved: " + coverFilePath);
            out = new FileOutputStream(coverFile);
            // The cover is written as JPEG at quality 80 before its path is stored in Realm.
            decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

            RealmGuardian.saveCoverPathFromRealm(realm, selectedComic, coverFilePath);

            // Only useAsCover sets the flag, so automatic covers are saved silently and the flag
            // is cleared after one toast.
            if (hasToNotifyCoverChange) {
                toastInUiThread(getString(R.string.comic_set_cover_success));
                hasToNotifyCoverChange = false;
            }
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
    }

    /// ACR Events

    @Override
    public void onLeftToRightSwipe() {
        previousPageClick();
    }

    @Override
    public void onRightToLeftSwipe() {
        nextPageClick();
    }

    private String cleanPath(String filePath) {
        // Removes one fixed content-provider prefix so that the rest of the string is parsed as
        // the URI.
        return filePath.replace("content://nextapp.fx.FileProvider", "");
    }

    // Exposes setPagesCount, setCurrentPageIndex and setCoverImageInBase64 to JavaScript,
    // forwarding each to onComicOpened, onPageChanged and saveCoverInbackground.
    public class PdfWebAppInterface {
        Context mContext;

        PdfWebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setPagesCount(int pagesCount) {
            onComicOpened(pagesCount);
        }

        @JavascriptInterface
        public void setCurrentPageIndex(int newPageIndex) {
            onPageChanged(newPageIndex);
        }

        @JavascriptInterface
        public void setCoverImageInBase64(String coverBase64) {
            // The base64 text is passed on as its bytes, the same form getCurrentPagePicture
            // produces.
            saveCoverInbackground(coverBase64.getBytes());
        }
    }

    /// UI Logic

    protected void showProgressDialog() {
        // Any dialog already showing is dismissed first, so only one progress dialog exists at a
        // time.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(selectedComic.getName());
        progressDialog.setMessage(getString(R.string.loading_comic_message));
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            // dismiss may throw if the window is gone; the error is logged, and the reference is
            // cleared in every case.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressDialog = null;
        }
    }

    /// OnPageChangeListener

    @Override
    public void onPageChanged(int page, int pageCount) {
        // The first report of a document opens it with its page count.
        if (!isDocumentOpened) {
            isDocumentOpened = true;
            onComicOpened(pageCount);
        } else {
            // Later reports go through the one-argument overload, which subtracts one from the
            // page it receives.
            onPageChanged(page);
        }
    }

    private static final String PDF_FILE_PATH = "file:///android_asset/pdf/index.html?file=";
}
