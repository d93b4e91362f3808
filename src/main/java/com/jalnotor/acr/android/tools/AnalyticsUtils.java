/*
 * Sends analytics events through FirebaseAnalytics and attaches the app's version name to each
 * event's parameters. Both logEvent overloads look up this package's PackageInfo, put versionName
 * under ARG_APP_VERSION, then log the event. The string constants are event names that callers
 * pass in.
 */
package com.jalnotor.acr.android.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsUtils {
    private AnalyticsUtils() {}

    private static final String ARG_APP_VERSION = "ARG_APP_VERSION";

    /**
     * If the package lookup fails, the stack trace is printed and the event is still sent, only
     * without the version entry.
     */
    public static void logEvent(Context context, FirebaseAnalytics mFirebaseAnalytics, String event) {
        Bundle params = new Bundle();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.putString(ARG_APP_VERSION, pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * Writes the version into the caller's own bundle, so that bundle is changed after the call
     * and any ARG_APP_VERSION value already in it is replaced.
     */
    public static void logEvent(Context context, FirebaseAnalytics mFirebaseAnalytics, String event, Bundle params) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.putString(ARG_APP_VERSION, pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * These two carry a %s slot, so they name an event only once a value has been substituted.
     */
    public static final String EVENT_IN_APP_DIALOG_DETAILS = "EVENT_IN_APP_DIALOG_%s";
    public static final String EVENT_IN_APP_SUCCESS_DETAILS = "EVENT_IN_APP_SUCCESS_%s";

    public static final String EVENT_IN_APP_DIALOG = "EVENT_IN_APP_DIALOG";
    public static final String EVENT_IN_APP_SUCCESS = "EVENT_IN_APP_SUCCESS";

    public static final String EVENT_SPLASHSCREEN_ENTER = "EVENT_SPLASHSCREEN_ENTER";
    public static final String EVENT_SPLASHSCREEN_SUCCESS = "EVENT_SPLASHSCREEN_SUCCESS";

    public static final String EVENT_ADS = "EVENT_ADS";

    public static final String EVENT_COMIC_PAGE = "EVENT_COMIC_PAGE";
    public static final String EVENT_COMIC_PAGE_LAST_NEXT = "EVENT_COMIC_PAGE_LAST_NEXT";
    public static final String EVENT_COMIC_PAGE_LAST = "EVENT_COMIC_PAGE_LAST";
}
