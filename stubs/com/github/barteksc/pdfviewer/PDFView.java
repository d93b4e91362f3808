// Stand-in for android-pdf-viewer's PDFView (a PDF renderer, not served): it reads the real page
// count of the file with PDFBox and shows each page as a plain placeholder with its number.
// Swipes turn the pages; a page change reaches OnPageChangeListener with the page counted from 1.
// One position past the last page is allowed, shown empty, for the reader's end screen.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;

public class PDFView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private boolean swipeEnabled;
    private OnPageChangeListener onPageChangeListener;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (swipeEnabled && Math.abs(velocityX) > Math.abs(velocityY)) {
                    jumpTo(currentPage + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public void jumpTo(int page) {
        jumpTo(page, false);
    }

    public void jumpTo(int page, boolean withAnimation) {
        int target = Math.max(0, Math.min(pageCount, page));
        if (pageCount > 0 && target != currentPage) {
            currentPage = target;
            invalidate();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage + 1, pageCount);
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        if (currentPage < pageCount) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(getHeight() / 6f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(currentPage + 1), getWidth() / 2f, getHeight() / 2f, paint);
        }
    }

    public class Configurator {
        private final Uri uri;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipeEnabled = enableSwipe;
            return this;
        }

        /**
         * The orientation is ignored here, and pages only turn on horizontal flings. The library's
         * view lays pages out horizontally when this is true and vertically otherwise.
         */
        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        /**
         * This is ignored here, so a double tap never zooms. The library's view zooms on double
         * tap when this is enabled.
         */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /** Counts the pages off the UI thread, then shows the first one. */
        public void load() {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override public void run() {
                    int count;
                    try (PDDocument document = PDDocument.load(new File(uri.getPath()))) {
                        count = document.getNumberOfPages();
                    } catch (Exception e) {
                        e.printStackTrace();
                        count = 0;
                    }
                    final int pages = count;
                    handler.post(new Runnable() {
                        @Override public void run() {
                            pageCount = pages;
                            currentPage = 0;
                            invalidate();
                            if (onPageChangeListener != null && pages > 0) {
                                onPageChangeListener.onPageChanged(1, pages);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
