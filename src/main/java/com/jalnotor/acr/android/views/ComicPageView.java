/*
 * Declares a public class with no fields or methods, so it holds no state.
 */
package com.jalnotor.acr.android.views;

public class ComicPageView {
}
