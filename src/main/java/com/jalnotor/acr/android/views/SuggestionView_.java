/*
 * Extends SuggestionView so that it inflates R.layout.view_suggestion into itself, binds the image
 * and name fields, and then runs afterViews. Each constructor registers the instance on its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout and fires that notifier, which calls
 * onViewChanged to do the binding. The static build methods call onFinishInflate themselves, so a
 * tile made in code is complete before it is returned.
 */
package com.jalnotor.acr.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jalnotor.acr.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SuggestionView_ extends SuggestionView
    implements HasViews, OnViewChangedListener {

  /**
   * Makes sure inflation happens only once, even when onFinishInflate is called both by build and
   * by the framework.
   */
  private boolean alreadyInflated_ = false;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public SuggestionView_(Context context) {
    super(context);
    init_();
  }

  public SuggestionView_(Context context, AttributeSet attrs) {
    super(context, attrs);
    init_();
  }

  public SuggestionView_(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init_();
  }

  /**
   * The returned view already has its fields bound and its click listener set.
   */
  public static SuggestionView build(Context context) {
    SuggestionView_ instance = new SuggestionView_(context);
    instance.onFinishInflate();
    return instance;
  }

  public static SuggestionView build(Context context, AttributeSet attrs) {
    SuggestionView_ instance = new SuggestionView_(context, attrs);
    instance.onFinishInflate();
    return instance;
  }

  public static SuggestionView build(Context context, AttributeSet attrs, int defStyle) {
    SuggestionView_ instance = new SuggestionView_(context, attrs, defStyle);
    instance.onFinishInflate();
    return instance;
  }

  @Override
  public void onFinishInflate() {
    if (!alreadyInflated_) {
      alreadyInflated_ = true;
      inflate(getContext(), R.layout.view_suggestion, this);
      onViewChangedNotifier_.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }

  private void init_() {
    // The notifier is swapped in only for the registration and then restored, so the listener
    // attaches to this instance's notifier and leaves any notifier that was active before
    // untouched.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    suggestionImage = (AstonishingImageView) hasViews.internalFindViewById(R.id.suggestionImage);
    suggestionComicName = (TextView) hasViews.internalFindViewById(R.id.suggestionComicName);
    // Runs afterViews only after both fields have been assigned.
    afterViews();
  }

}
