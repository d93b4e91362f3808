// Stand-in for the app's fork of PhotoView (the served 1.2.4 lacks the members it calls): an
// ImageView that shows a comic page once the page is extracted (PageLoadedEvent on the bus) or a
// file given to displayImage, decoded to at most its size, zoomed and panned by its attacher.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import com.jalnotor.acr.android.events.PageLoadedEvent;
import com.jalnotor.acr.android.interfaces.IImageLoaded;
import com.squareup.otto.Subscribe;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;
    private int pageIndex;
    private int size = 2048;
    private boolean isPaletteEnabled;
    private IImageLoaded imageLoadedListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The longest side, in pixels, a page is decoded to. */
    public void setSize(int size) {
        this.size = size;
    }

    public void setIsPaletteEnabled(boolean isPaletteEnabled) {
        this.isPaletteEnabled = isPaletteEnabled;
    }

    public void setImageLoadedListener(IImageLoaded imageLoadedListener) {
        this.imageLoadedListener = imageLoadedListener;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    @Subscribe
    public void onPageLoaded(PageLoadedEvent event) {
        if (event.success && !event.isThumbnail && event.pageIndex == pageIndex && event.path != null) {
            displayImage(event.path);
        }
    }

    public void displayImage(String path) {
        String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file, options);
        if (bitmap == null) {
            return;
        }
        setImageBitmap(bitmap);
        attacher.reset();
        if (imageLoadedListener != null) {
            imageLoadedListener.onImageLoaded();
            if (isPaletteEnabled) {
                imageLoadedListener.onPaletteLoaded(Palette.from(bitmap).generate());
            }
        }
    }
}
