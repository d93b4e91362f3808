/*
 * Holds the single DataContainer_ for the process, created on the first getInstance_ call and kept
 * on the application context; every later call returns it unchanged.
 */
package com.jalnotor.acr.android.models;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataContainer_
  extends DataContainer
{

  private static DataContainer_ instance_;
  private Context context_;

  private DataContainer_(Context context) {
    context_ = context;
  }

  public static DataContainer_ getInstance_(Context context) {
    if (instance_ == null) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      // GauntletFragment_ asks for it in onCreate, where getActivity supplies the context; only
      // its application context is kept.
      instance_ = new DataContainer_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
  }

}
