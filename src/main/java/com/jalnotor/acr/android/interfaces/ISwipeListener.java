package com.jalnotor.acr.android.interfaces;

/**
 * Told of a horizontal swipe, by its direction.
 */
public interface ISwipeListener {
    void onLeftToRightSwipe();

    void onRightToLeftSwipe();
}
