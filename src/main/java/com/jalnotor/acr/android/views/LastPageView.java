/*
 * Shows the closing page of a comic in the reader: the selected comic's name and cover in a header
 * and a round thumbnail, a favourite toggle, and a row of suggested comics. setSelectedComic fills
 * every part once the child view fields are bound, and the header image then reports its colour
 * palette back through onPaletteLoaded, which tints the header name and reveals the favourite
 * button. A favourite click writes the toggled flag through RealmGuardian and then redraws and
 * animates the button. Every call that reaches the activity casts the context to ReaderActivity,
 * so the view must live inside one.
 */
package com.jalnotor.acr.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.palette.graphics.Palette;

import com.jalnotor.acr.android.R;
import com.jalnotor.acr.android.activities.ReaderActivity;
import com.jalnotor.acr.android.comics.Extremis;
import com.jalnotor.acr.android.interfaces.IImageLoaded;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.UIHelper;

public class LastPageView extends LinearLayout implements IImageLoaded {

  TextView comicName;
  AstonishingKenView lastPageHeaderImage;
  TextView lastPageHeaderName;
  AstonishingImageView roundCover;
  RoundButton favoriteButton;
  ImageView favoriteButtonImage;
  ViewGroup suggestionsContainer;

  private Comic selectedComic;

  public LastPageView(Context context) {
    super(context);
  }

  public LastPageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LastPageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Runs once the child views are bound and records that the last page was reached, through the
   * hosting ReaderActivity.
   */
  void afterViews() {
    getParentActivity().sendEvent("EVENT_COMIC_PAGE_LAST");
  }

  /**
   * The comic is stored even while the views are still unbound, and in that case nothing is drawn;
   * a null or invalid comic leaves the views as they were.
   */
  public void setSelectedComic(Comic comic) {
    this.selectedComic = comic;
    if (lastPageHeaderName == null) {
      return;
    }
    if (comic != null && comic.isValid()) {
      lastPageHeaderName.setText(comic.getName());
      comicName.setText(comic.getName());
      lastPageHeaderName.setVisibility(VISIBLE);
      // Passing this view as listener routes the palette result to onPaletteLoaded, which is the
      // only place the favourite button is shown.
      lastPageHeaderImage.setHierarchy(lastPageHeaderImage.getDefaultHierarchy());
      lastPageHeaderImage.setIsPaletteEnabled(true);
      lastPageHeaderImage.setListener(this);
      lastPageHeaderImage.displayImage(comic.getCoverPath());
      roundCover.setTopCropScaleType();
      roundCover.displayImage(comic.getCoverPath(), 200);
      updateFavoriteUi();
      // Each call replaces the suggestion views of the previous one.
      displaySuggestions();
    }
  }

  /**
   * Suggestion count by layout: phone portrait 2, phone landscape 3, tablet portrait 2+1=3, tablet
   * landscape 4+1=5.
   */
  private void displaySuggestions() {
    boolean isTablet = UIHelper.isTablet(getContext());
    int suggestionCount;
    boolean isLandscape = UIHelper.isInLandscape(getContext());
    if (isLandscape) {
      if (isTablet) {
        suggestionCount = 4;
      } else {
        suggestionCount = 3;
      }
    } else {
      suggestionCount = 2;
    }
    if (isTablet) {
      suggestionCount++;
    }

    suggestionsContainer.removeAllViews();
    // Each returned comic gets its own SuggestionView from SuggestionView_.build, so the child
    // layout is inflated and bound before setSuggestedComic fills it.
    for (Comic c : Extremis.getSuggestionsForComic(getParentActivity().getRealm(), selectedComic, suggestionCount)) {
      SuggestionView suggestionView = SuggestionView_.build(getContext());
      suggestionView.setSuggestedComic(c);
      suggestionsContainer.addView(suggestionView);
    }
  }

  /**
   * Needs selectedComic to be non-null; it reads the flag as stored, so after a toggle it shows
   * the new state.
   */
  private void updateFavoriteUi() {
    if (selectedComic.isFavorite()) {
      favoriteButtonImage.setImageResource(R.drawable.ic_action_important);
    } else {
      favoriteButtonImage.setImageResource(R.drawable.ic_action_not_important);
    }
  }

  @Override
  public void onImageLoaded() {
  }

  @Override
  public void onPaletteLoaded(Palette palette) {
    // The dark vibrant swatch can be missing, and then the header name keeps its current colours.
    if (palette.getDarkVibrantSwatch() != null) {
      lastPageHeaderName.setBackgroundColor(palette.getDarkVibrantSwatch().getRgb());
      lastPageHeaderName.setTextColor(palette.getDarkVibrantSwatch().getTitleTextColor());
    }
    // getVibrantColor falls back to colorPrimary when the palette has no vibrant swatch.
    favoriteButton.setFabColor(palette.getVibrantColor(getResources().getColor(R.color.colorPrimary)));
    favoriteButton.showWithScale();
  }

  /**
   * Throws ClassCastException if the view is hosted by any other context.
   */
  public ReaderActivity getParentActivity() {
    return (ReaderActivity) getContext();
  }

  void onFavoriteButtonClick() {
    RealmGuardian.toggleComicFavorite(getParentActivity().getRealm(), selectedComic);
    updateFavoriteUi();
    // Resetting the rotation makes the later rotationY(360) spin a full turn on every click;
    // otherwise the button would already sit at 360 after the first flip and not turn again.
    favoriteButton.setRotationY(0);
    // The flip starts once the shrink has ended; the shrink resets the delay the flip leaves.
    favoriteButton.animate().setStartDelay(0).setDuration(500).scaleX(0).scaleY(0).withEndAction(new Runnable() {
      @Override public void run() {
        favoriteButton.animate().setStartDelay(200).setInterpolator(new AccelerateInterpolator()).setDuration(300).scaleX(1).scaleY(1).rotationY(360).start();
      }
    }).start();
  }

  void onShareClick() {
    getParentActivity().onShareClick();
  }

  void addToCollectionClick() {
    getParentActivity().addToCollection(selectedComic);
  }

}
