/*
 * Shows one suggested comic as a tile with its cover and name, and clicking the tile swaps the
 * current reader for that comic. The click records two events, asks the hosting activity to open
 * the comic, and then finishes that activity, so the context must be both an AcrActivity and an
 * Activity.
 */
package com.jalnotor.acr.android.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotor.acr.android.AcrApplication;
import com.jalnotor.acr.android.activities.AcrActivity;
import com.jalnotor.acr.android.realm.Comic;

public class SuggestionView extends LinearLayout {

  AstonishingImageView suggestionImage;
  TextView suggestionComicName;

  private Comic suggestedComic;

  public SuggestionView(Context context) {
    super(context);
  }

  public SuggestionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SuggestionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The listener covers the whole tile, not just the image or the name.
   */
  void afterViews() {
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onComicClick();
      }
    });
  }

  /**
   * Clicks that come before a comic is set are ignored. finish() runs last, after the activity has
   * been asked to open the new comic.
   */
  private void onComicClick() {
    if (suggestedComic != null) {
      AcrApplication.sendCustomEvent("Suggestion");
      ((AcrActivity) getContext()).sendEvent("EVENT_COMIC_PAGE_LAST_NEXT");
      ((AcrActivity) getContext()).onComicClick(suggestedComic);
      ((Activity) getContext()).finish();
    }
  }

  /**
   * Views are filled only once they are bound, and a null comic then throws on getName.
   */
  public void setSuggestedComic(Comic comic) {
    this.suggestedComic = comic;
    if (suggestionComicName != null) {
      suggestionComicName.setText(comic.getName());
      suggestionImage.displayImage(comic.getCoverPath(), 200);
    }
  }

}
