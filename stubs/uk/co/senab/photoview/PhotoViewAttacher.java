// Stand-in for the app's fork of PhotoView's attacher: a tap reaches OnPhotoTapListener, a double
// tap zooms in or back, a pinch zooms, a drag pans the zoomed page; the page events listener hears
// each zoom and double tap. While zoomed, the parent (the pager) does not take the touches.
package uk.co.senab.photoview;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.jalnotor.acr.android.interfaces.IPageEventsListener;

/**
 * Both detectors see every touch; zooming swaps in a matrix seeded from the fitted image, and a
 * return to 1x restores fit-center.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private OnPhotoTapListener photoTapListener;
    private IPageEventsListener pageEventsListener;

    @SuppressLint("ClickableViewAccessibility")
    PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener != null) {
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 2x and the fitted page; the library's attacher steps through its
                // medium and maximum scales instead.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                if (pageEventsListener != null) {
                    pageEventsListener.onDoubleTapListener();
                }
                return true;
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setPageEventsListener(IPageEventsListener listener) {
        pageEventsListener = listener;
    }

    public float getScale() {
        return scale;
    }

    /** Back to the whole page, fitted in the view. */
    void reset() {
        scale = 1f;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        matrix.reset();
    }

    private void zoom(float factor, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (newScale == 1f) {
            reset();
        } else {
            if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                matrix.set(imageView.getImageMatrix());
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
            }
            matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
            scale = newScale;
            apply();
        }
        if (pageEventsListener != null) {
            pageEventsListener.onZoomLevelChanged(imageView, scale, scale);
        }
    }

    private void apply() {
        imageView.setImageMatrix(matrix);
        imageView.invalidate();
    }

    @Override public boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null) {
            // While zoomed, the pager never takes the touches, even at the image edge; the
            // library's attacher by default lets the parent take a drag that hits an edge.
            v.getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
