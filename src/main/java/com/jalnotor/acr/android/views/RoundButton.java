/*
 * Draws a clickable FrameLayout on an oval background in the accent colour, which can be
 * recoloured later, and shows or hides it, optionally growing it in from nothing.
 */
package com.jalnotor.acr.android.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A round floating button holding its icon, shown and hidden with a scale.
 */
public class RoundButton extends FrameLayout {

    /**
     * Kept as a field so that setFabColor recolours the same drawable the view draws.
     */
    private final GradientDrawable background = new GradientDrawable();

    public RoundButton(Context context) {
        // Delegates so that both constructors get the oval background and the click setup.
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setShape(GradientDrawable.OVAL);
        background.setColor(getResources().getColor(com.jalnotor.acr.android.R.color.colorAccent));
        setBackground(background);
        setClickable(true);
    }

    public void setFabColor(int color) {
        background.setColor(color);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showWithScale() {
        // Scale is zeroed before the view becomes visible, so it appears as a point and grows to
        // full size over 300 ms.
        setScaleX(0);
        setScaleY(0);
        show();
        animate().scaleX(1).scaleY(1).setDuration(300).start();
    }
}
