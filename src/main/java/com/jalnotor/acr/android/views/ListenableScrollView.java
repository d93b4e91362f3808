/*
 * Wraps ScrollView so that one outside listener hears every change of scroll offset, with both the
 * new and the previous positions.
 */
package com.jalnotor.acr.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener each time it scrolls.
 */
public class ListenableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        /**
         * Gets the scrolling view, the left and top offsets after the change, and the offsets
         * before it.
         */
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the callbacks.
     */
    private OnScrollChangedListener onScrollChangedListener;

    public ListenableScrollView(Context context) {
        super(context);
    }

    public ListenableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView's own handling runs before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scrolling goes on without callbacks.
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
