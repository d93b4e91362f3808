package com.jalnotor.acr.android.events;

/**
 * Event bus to notify a double tap
 */
public class DoubleTapEvent {
}
