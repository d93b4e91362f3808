/*
 * Holds the one BoxApi_ that every BoxStorageProvider uses; it is created on the first
 * getInstance_ call with the application context, so it can outlive the activity that asked for
 * it.
 */
package com.jalnotor.acr.android.api.gauntlet.box;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BoxApi_ extends BoxApi {
    private Context context_;
    private static BoxApi_ instance_;

    private BoxApi_(Context context) {
        context_ = context;
    }

    public static BoxApi_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Only the first caller's context is used; later contexts are ignored.
            instance_ = new BoxApi_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
