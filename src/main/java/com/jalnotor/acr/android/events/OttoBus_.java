/*
 * Provides a single shared OttoBus whose posts run on the UI thread. getInstance_ creates the
 * instance once, bound to the application context, and later calls return that same object
 * whatever context they pass. postToBus hands each event to the inherited post through
 * UiThreadExecutor with no delay.
 */
package com.jalnotor.acr.android.events;

import android.content.Context;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OttoBus_
  extends OttoBus
{

  private static OttoBus_ instance_;
  private Context context_;

  private OttoBus_(Context context) {
    context_ = context;
  }

  public static OttoBus_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new OttoBus_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
  }

  @Override
  public void postToBus(final Object object) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        OttoBus_.super.postToBus(object);
      }
    }, 0L);
  }

}
