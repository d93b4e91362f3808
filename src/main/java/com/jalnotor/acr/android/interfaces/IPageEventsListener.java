/*
 * Declares callbacks for a zoom change, given both as double and float, and for taps.
 */
package com.jalnotor.acr.android.interfaces;

import android.view.View;

public interface IPageEventsListener {
    void onZoomLevelChanged(View view, double zoom, float floatZoom);

    void onMiddleTapListener();

    void onDoubleTapListener();
}
