/*
 * A card that shows a title, a message and three text buttons from R.layout.view_bottom_sheet, and
 * forwards each button's click to an optional ISheetElementClick. Callers configure it through
 * setters that return this and can be chained. show then plays an entry animation, and hide
 * animates the card out, after which the card removes itself from its parent.
 */
package com.jalnotor.acr.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.jalnotor.acr.android.R;

public class AskForReviewView extends CardView {
    public AskForReviewView(Context context) {
        super(context);
        init();
    }

    public AskForReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskForReviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * View.inflate with this as root attaches the layout to the card and returns the card itself,
     * so view is this card and every findViewById searches its own children.
     */
    private View view;
    private ISheetElementClick clickListener;

    private void init() {
        view = this.inflate(getContext(), R.layout.view_bottom_sheet, this);
        // Each handler reads clickListener at click time, so a listener set later still receives
        // clicks, and while it is null clicks do nothing.
        view.findViewById(R.id.negativeText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onNegativeButtonClick();
                }
            }
        });

        view.findViewById(R.id.neutralText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onNeutralButtonClick();
                }
            }
        });

        view.findViewById(R.id.positiveText).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onPositiveButtonClick();
                }
            }
        });
    }

    public AskForReviewView setText(String text) {
        ((TextView) view.findViewById(R.id.sheetContent)).setText(text);
        return this;
    }

    public AskForReviewView setTitle(String title) {
        ((TextView) view.findViewById(R.id.sheetTitle)).setText(title);
        return this;
    }

    public AskForReviewView setNegativeButton(String text) {
        ((TextView) view.findViewById(R.id.negativeText)).setText(text);
        return this;
    }

    public AskForReviewView setNeutralButton(String text) {
        ((TextView) view.findViewById(R.id.neutralText)).setText(text);
        return this;
    }

    public AskForReviewView setPositiveButton(String text) {
        ((TextView) view.findViewById(R.id.positiveText)).setText(text);
        return this;
    }

    public AskForReviewView setClicksListener(ISheetElementClick listener) {
        this.clickListener = listener;
        return this;
    }

    public ISheetElementClick getClickListener() {
        return clickListener;
    }

    /**
     * Only plays the animation; it does not change visibility or add the card to a layout, so the
     * card must already be placed.
     */
    public void show() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.splashscreen_flying_hero);
        startAnimation(anim);
    }

    /**
     * Removal waits for onAnimationEnd so the exit animation is seen. The card must still have a
     * ViewGroup parent at that point, because removeFromParent casts getParent() to ViewGroup and
     * removes the card from it.
     */
    public void hide() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_card);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeFromParent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }

    private void removeFromParent() {
        ((ViewGroup)getParent()).removeView(this);
    }

    /**
     * One callback per button (negative, neutral, positive), each called with no arguments.
     */
    public interface ISheetElementClick {
        public void onNegativeButtonClick();

        public void onNeutralButtonClick();

        public void onPositiveButtonClick();
    }
}
