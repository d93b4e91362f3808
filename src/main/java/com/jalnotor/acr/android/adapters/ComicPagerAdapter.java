/*
 * Supplies ViewPager pages for reading one comic: one zoomable PhotoView per comic page, plus a
 * LastPageView showing the comic. Each PhotoView is given its page index, starts extraction of
 * that page from the comic file, and stays registered on the Otto bus until destroyItem
 * unregisters it. In manga mode the order is mirrored, so the last-page view sits at position 0
 * and page indices count down. Taps on a page reach the IPageEventsListener as middle taps.
 */
package com.jalnotor.acr.android.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jalnotor.acr.android.activities.AcrActivity;
import com.jalnotor.acr.android.comics.ComicsExtension;
import com.jalnotor.acr.android.events.OttoBus_;
import com.jalnotor.acr.android.interfaces.IPageEventsListener;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.tools.UIHelper;
import com.jalnotor.acr.android.views.LastPageView;
import com.jalnotor.acr.android.views.LastPageView_;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ComicPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener {

    private Context context;
    private Comic selectedComic;
    /**
     * Copied onto each PhotoView's attacher when the page is created, so setPageListener must run
     * before pages are instantiated; pages built earlier keep the old value.
     */
    IPageEventsListener listener;
    private boolean isMangaMode = false;
    float defaultScale = 1.0f;

    int pagesCount = 1;
    Point dimensions;

    public ComicPagerAdapter(AcrActivity context, Comic selectedComic) {
        this.context = context;
        this.selectedComic = selectedComic;
        this.isMangaMode = context.isMangaApp();
        this.dimensions = UIHelper.getScreenDimensions(context);

        // A comic with 10 pages gives a count of 11, and the extra position holds the
        // LastPageView.
        pagesCount = selectedComic.getPagesCount();

        // One extra page for the last page view
        pagesCount += 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page is keyed by its own view, which instantiateItem returns.
        return view == o;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Outside manga mode with 10 pages, position 10 is the LastPageView and positions 0 to 9
        // are pages 0 to 9.
        if (position == getLastPagePosition()) {
            LastPageView lastPage = LastPageView_.build(context);
            lastPage.setSelectedComic(selectedComic);
            container.addView(lastPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return lastPage;
        }

        if (isMangaMode) {
            // Manga order is reversed. With getCount 11 (10 pages), position 1 maps to page 9 and
            // position 10 to page 0.
            position = getCount() - 1 - position;
        }
        PhotoView image = new PhotoView(context);
        image.setPageIndex(position);
        // Uses the larger screen dimension, so one value covers both portrait and landscape.
        image.setSize(Math.max(dimensions.x, dimensions.y));
        // Extraction is skipped for an invalid comic, but the view is still added and returned so
        // the pager gets a page for every position.
        if (selectedComic.isValid()) {
            extractPage(position);
        }

        image.setMaxWidth(dimensions.x);
        image.setMaxHeight(dimensions.y);
        image.setOnPhotoTapListener(this);
        image.getAttacher().setPageEventsListener(listener);
        // Paired with unregisterFromBus in destroyItem, which runs when the pager drops this page.
        OttoBus_.getInstance_(context).registerToBus(image);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return image;
    }

    public int getLastPagePosition() {
        if (isMangaMode) {
            return 0;
        } else {
            return getCount() - 1;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        OttoBus_.getInstance_(context).unregisterFromBus(object);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pagesCount;
    }

    private void extractPage(int position) {
        ComicsExtension.extractImage(context, selectedComic.getFilePath(),
                selectedComic.getId(), position, false);
    }

    public void setPageListener(IPageEventsListener listener) {
        this.listener = listener;
    }

    public void setDefaultScale(float defaultScale) {
        this.defaultScale = defaultScale;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if (listener != null) {
            listener.onMiddleTapListener();
        }
    }
}
