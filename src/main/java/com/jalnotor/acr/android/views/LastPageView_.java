/*
 * Fills this view from its layout, binds its child fields and click handlers, then hands over to
 * afterViews in the parent class. Each constructor registers this view with its own notifier.
 * onFinishInflate inflates the layout once and fires that notifier, which calls onViewChanged to
 * look up each child by id into the inherited fields and set its listeners. The build methods call
 * onFinishInflate themselves, for views made in code rather than by an inflater.
 */
package com.jalnotor.acr.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.acr.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates R.layout.view_last_page into this view, binds the child fields and clicks, then runs
 * afterViews.
 */
public final class LastPageView_ extends LastPageView
    implements HasViews, OnViewChangedListener {

  /**
   * Keeps the layout from being added a second time if onFinishInflate runs more than once.
   */
  private boolean alreadyInflated_ = false;

  /**
   * Holds only this view's listener, so notifyViewChanged binds children of this view alone.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public LastPageView_(Context context) {
    super(context);
    init_();
  }

  public LastPageView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public LastPageView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  public static LastPageView build(Context context) {
    LastPageView_ instance = new LastPageView_(context);
    // A view made in code never gets onFinishInflate from an inflater, so build calls it to
    // inflate and bind.
    instance.onFinishInflate();
    return instance;
  }

  public static LastPageView build(Context context, AttributeSet attrs) {
    LastPageView_ instance = new LastPageView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static LastPageView build(Context context, AttributeSet attrs, int defStyle) {
    LastPageView_ instance = new LastPageView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_last_page, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    // The parent's onFinishInflate runs only after the children exist and their fields are bound.
    super.onFinishInflate();
  }

  private void init_() {
    // Makes this view's notifier the current one just long enough to register this view, then
    // restores the previous notifier so other registrations are left alone.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked: a view of the wrong type for an id fails with a ClassCastException at
    // the caller's assignment.
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    comicName = (TextView) hasViews.internalFindViewById(R.id.comicName);
    lastPageHeaderImage = (AstonishingKenView) hasViews.internalFindViewById(R.id.lastPageHeaderImage);
    lastPageHeaderName = (TextView) hasViews.internalFindViewById(R.id.lastPageHeaderName);
    roundCover = (AstonishingImageView) hasViews.internalFindViewById(R.id.roundCover);
    favoriteButton = (RoundButton) hasViews.internalFindViewById(R.id.favoriteButton);
    favoriteButtonImage = (ImageView) hasViews.internalFindViewById(R.id.favoriteButtonImage);
    suggestionsContainer = (ViewGroup) hasViews.internalFindViewById(R.id.suggestionsContainer);
    // These two buttons are needed only for their clicks, so they stay local instead of becoming
    // fields.
    View shareButton = hasViews.internalFindViewById(R.id.shareButton);
    View addToCollectionButton = hasViews.internalFindViewById(R.id.addToCollectionButton);
    // A listener is set only when the layout holds that id, so a layout without the button leaves
    // it unbound rather than failing.
    if (favoriteButton != null) {
      favoriteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LastPageView_.this.onFavoriteButtonClick();
        }
      });
    }
    if (shareButton != null) {
      shareButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LastPageView_.this.onShareClick();
        }
      });
    }
    if (addToCollectionButton != null) {
      addToCollectionButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LastPageView_.this.addToCollectionClick();
        }
      });
    }
    // afterViews runs last, once every field above is assigned and every listener is set.
    afterViews();
  }

}
