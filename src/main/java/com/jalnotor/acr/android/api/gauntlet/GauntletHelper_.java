/*
 * Supplies the single GauntletHelper_ that GauntletFragment_ and any other caller share; it is
 * built once, on the application context, at the first request and returned unchanged afterwards.
 */
package com.jalnotor.acr.android.api.gauntlet;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GauntletHelper_ extends GauntletHelper {
    private Context context_;
    private static GauntletHelper_ instance_;

    private GauntletHelper_(Context context) {
        context_ = context;
    }

    public static GauntletHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The previous notifier is put back after init_, so a caller inside a fragment's
            // onCreate keeps collecting its own listeners.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GauntletHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }
}
