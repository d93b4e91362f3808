package com.jalnotor.acr.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.jalnotor.acr.android.interfaces.ISwipeListener;

/**
 * WebView that reports horizontal flings to an ISwipeListener and scroll positions to an
 * IScrollChangedListener.
 */
public class SwipingWebView extends WebView {

  private GestureDetector gestureDetector;
  private ISwipeListener listener;
  private IScrollChangedListener scrollChangedListener;

  public SwipingWebView(Context context) {
    super(context);
    init();
  }

  public SwipingWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SwipingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    gestureDetector = new GestureDetector(new SwipeGestureListener(this));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A recognised fling consumes the event. Anything else goes to the WebView for normal
    // scrolling and taps.
    return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
  }

  public void setSwipeListener(ISwipeListener listener) {
    this.listener = listener;
  }

  public void setScrollChangedListener(IScrollChangedListener scrollChangedListener) {
    this.scrollChangedListener = scrollChangedListener;
  }

  @Override
  protected void onScrollChanged(int posX, int posY, int oldPosX, int oldPosY) {
    super.onScrollChanged(posX, posY, oldPosX, oldPosY);
    if (scrollChangedListener != null) {
      scrollChangedListener.onScroll(posX, posY);
    }
  }


  @SuppressWarnings("unused")
  private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public static final int MAX_VELOCITY = 800;
    public static final int MIN_VELOCITY = 250;
    private WebView webView;

    public SwipeGestureListener(WebView webView) {
      this.webView = webView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // The “e1” parameter is the started point, were the finger have touced
      // the screen the first time.
      if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
        return false;
      }
      try {
        // The second parameter is the ended point, were the finger
        // was released the last time from the screen.

        // The velocityX describes the speed, the finger moved in the x
        // direction.
        // And the velocityY describes the speed, the fingered moved in the
        // y direction.
        if (e1.getX() - e2.getX() > 100.0f && Math.abs(velocityX) > MAX_VELOCITY) {
          if(listener != null) {
            listener.onRightToLeftSwipe();
          }
          // Returns true even when no listener is set, so the fling is still consumed.
          return true;
        } else if (e2.getX() - e1.getX() > 100.0f && Math.abs(velocityX) > MAX_VELOCITY) {
          if(listener != null) {
            listener.onLeftToRightSwipe();
          }
          return true;
        }
      } catch (Exception e) {
      }
      return false;
    }

  }

  public interface IScrollChangedListener
  {
    /*
     * Objects implementing this interface will be notified, whenever
     * the user has scrolled.
     */

    void onScroll(int x, int y);
  }

}
