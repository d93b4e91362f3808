package com.jalnotor.acr.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wide header image of the last page and of the library's first tile.
 */
public class AstonishingKenView extends AstonishingImageView {

    public AstonishingKenView(Context context) {
        super(context);
    }

    public AstonishingKenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AstonishingKenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
