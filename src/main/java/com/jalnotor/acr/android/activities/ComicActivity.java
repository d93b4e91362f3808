/*
 * Opens the comic whose id arrives in the intent, counts its pages, then fills a ViewPager through
 * ComicPagerAdapter and keeps the stored page in step with the pager. afterViews ends the screen
 * when the comic is absent; otherwise loadPagesCount hands its count to onComicOpened, which saves
 * it, builds the adapter and jumps to the stored position. Clicks, the browse dialog and the menu
 * all move the pager, and onPageSelected writes each new position back. getCurrentPageIndex
 * converts a position into a page index, which differs in manga mode.
 */
package com.jalnotor.acr.android.activities;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.adapters.ComicPagerAdapter;
import com.jalnotor.acr.android.interfaces.IPageEventsListener;
import com.jalnotor.acr.android.models.Archiver;
import com.jalnotor.acr.android.realm.RealmGuardian;

/**
 * Reader for image comics (.cbz / .cbr): one page a pager position, then the last-page view. In
 * manga mode the positions run backwards, the last-page view first. The comic's current page
 * index is kept as the pager position.
 */
public class ComicActivity extends ReaderActivity implements IPageEventsListener, ViewPager.OnPageChangeListener {

    ViewPager viewPager;

    private ComicPagerAdapter adapter;

    void afterViews() {
        String comicId = getIntent().getStringExtra(INTENT_COMIC_ID);
        // A missing extra skips the lookup; both a missing id and an unknown comic end the screen
        // below.
        selectedComic = comicId == null ? null : RealmGuardian.getComicById(realm, comicId);

        if (selectedComic == null) {
            finish();
            return;
        }

        setActionBarTitle(selectedComic.getName());
        dataContainer.setLastReadComic(selectedComic.getId());
        initImmersiveMode();
        loadPagesCount(selectedComic.getFilePath());
    }

    /**
     * Counts the pages of the archive, off the UI thread.
     */
    void loadPagesCount(String filePath) {
        int pagesCount = 0;
        // On any failure the count stays 0 and onComicOpened still runs, so the comic is saved
        // with zero pages.
        try {
            pagesCount = Archiver.getPagesCount(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        onComicOpened(pagesCount);
    }

    void onComicOpened(int pagesCount) {
        // This can arrive after the activity started finishing, the realm closed or the comic was
        // deleted; realm objects may not be used then, so it returns before touching realm or
        // views.
        if (isFinishing() || realm.isClosed() || !selectedComic.isValid()) {
            return;
        }
        RealmGuardian.setPagesCount(realm, selectedComic, pagesCount);

        adapter = new ComicPagerAdapter(this, selectedComic);
        adapter.setPageListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        int position = selectedComic.getCurrentPageIndex();
        if (position == 0 && isMangaApp()) {
            // A manga starts at its first page, the last position.
            position = adapter.getCount() - 1;
        }
        // Example: a manga whose adapter holds 11 positions with stored index 0 opens at position
        // 10. Without animation the pager jumps straight there.
        viewPager.setCurrentItem(position, false);
        displayPageNumber(position);
        goFullScreen();
    }

    @Override
    public void onPageSelected(int position) {
        // The last-page view counts a finished read and leaves full screen. It is not stored as
        // the current page, so reopening returns to the last real page.
        if (position == adapter.getLastPagePosition()) {
            exitFullscreenMode();
            RealmGuardian.increaseReadCount(realm, selectedComic);
        } else {
            displayPageNumber(position);
            // The raw pager position is stored, which is exactly what onComicOpened restores.
            RealmGuardian.setCurrentPageIndex(realm, selectedComic, position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void nextPageClick() {
        if (adapter != null) {
            // Manga reverses direction, so next is one position lower. The adapter check ignores
            // clicks made before the pages have loaded.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + (isMangaApp() ? -1 : 1));
        }
    }

    @Override
    public void previousPageClick() {
        if (adapter != null) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + (isMangaApp() ? 1 : -1));
        }
    }

    @Override
    public void onShareClick() {
        shareComicReading();
    }

    /**
     * A dialog of the pages, numbered from 1; the chosen one opens.
     */
    @Override
    public void browsePages(String filePath, String comicId) {
        // Uses the count saved by onComicOpened.
        final int pagesCount = selectedComic.getPagesCount();
        String[] pages = new String[pagesCount];

        for (int i = 0; i < pagesCount; i++) {
            pages[i] = getString(R.string.page_, (i + 1));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.browse_pages)
            .setItems(pages, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int selectedIndex) {
                    // Maps the dialog index to a pager position. In manga it is reversed: with 10
                    // pages, index 0 goes to position 10 and index 9 to position 1.
                    viewPager.setCurrentItem(isMangaApp() ? pagesCount - selectedIndex : selectedIndex, false);
                }
            });

        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add_to_favorites || id == R.id.action_remove_from_favorites) {
            RealmGuardian.toggleComicFavorite(realm, selectedComic);
            supportInvalidateOptionsMenu();
        } else if (id == R.id.action_navigation) {
            onPageNumberLabelClick();
        } else if (id == R.id.action_share) {
            onShareClick();
        } else if (id == R.id.action_use_cover) {
            useCurrentPageAsCover();
        } else if (id == R.id.action_snapshot && getCurrentPageIndex() >= 0) {
            CropperActivity_.intent(this)
                .extra(CropperActivity.INTENT_COMIC_ID, selectedComic.getId())
                .extra(CropperActivity.INTENT_PAGE_INDEX, getCurrentPageIndex())
                .start();
        }
        // The parent still receives every item, whether handled here or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The current page, already extracted for display, becomes the comic's cover.
     */
    private void useCurrentPageAsCover() {
        int pageIndex = getCurrentPageIndex();
        if (pageIndex >= 0) {
            String pagePath = Archiver.getPageCompletePath(this, selectedComic.getId(), pageIndex);
            RealmGuardian.saveCoverPathFromRealm(realm, selectedComic, pagePath);
            toastInUiThread(getString(R.string.comic_set_cover_success));
        }
    }

    /**
     * The page shown, or -1 on the last-page view.
     */
    int getCurrentPageIndex() {
        int position = viewPager.getCurrentItem();
        if (adapter == null || position == adapter.getLastPagePosition()) {
            return -1;
        }
        // Inverse of the manga mapping: with 11 positions, position 10 is page 0 and position 1 is
        // page 9.
        return isMangaApp() ? adapter.getCount() - 1 - position : position;
    }

    @Override
    public void onZoomLevelChanged(View view, double zoom, float floatZoom) {
    }

    @Override
    public void onMiddleTapListener() {
        if (isFullScreen()) {
            exitFullscreenMode();
        } else {
            goFullScreen();
        }
    }

    @Override
    public void onDoubleTapListener() {
    }
}
