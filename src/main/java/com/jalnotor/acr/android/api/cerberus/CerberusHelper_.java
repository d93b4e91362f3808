/*
 * Keeps one CerberusHelper_ per process: the first getInstance_ call builds it on the application
 * context, and every later call returns that same object and ignores the context it is given.
 */
package com.jalnotor.acr.android.api.cerberus;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CerberusHelper_
  extends CerberusHelper
{

  private static CerberusHelper_ instance_;
  private Context context_;

  private CerberusHelper_(Context context) {
    context_ = context;
  }

  public static CerberusHelper_ getInstance_(Context context) {
    if (instance_ == null) {
      // The current view notifier is cleared while the object is built, so nothing registered
      // during construction joins a fragment's notifier.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
      instance_ = new CerberusHelper_(context.getApplicationContext());
      instance_.init_();
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    return instance_;
  }

  private void init_() {
  }

}
