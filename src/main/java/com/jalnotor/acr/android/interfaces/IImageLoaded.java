/*
 * Declares two callbacks: one with no data, and one carrying a Palette.
 */
package com.jalnotor.acr.android.interfaces;

import androidx.palette.graphics.Palette;

public interface IImageLoaded {
    void onImageLoaded();

    void onPaletteLoaded(Palette palette);
}
