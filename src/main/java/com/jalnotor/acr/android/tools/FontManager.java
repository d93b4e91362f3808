package com.jalnotor.acr.android.tools;

import android.graphics.Typeface;

/**
 * The typefaces the app's texts use.
 */
public abstract class FontManager {

    /**
     * Roboto Light, the system's light sans-serif.
     */
    public static final Typeface RobotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
}
