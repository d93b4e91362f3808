/*
 * Starts other apps through implicit intents: the store page of this package, a URL in a browser,
 * or a plain-text share through a chooser.
 */
package com.jalnotor.acr.android.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Tasks handed to other apps by intent.
 */
public abstract class TaskHelper {

    /**
     * Opens the app's page in the store.
     */
    public static void marketplaceTask(Activity activity) {
        // The market scheme with this package's name opens the store's page for this app; with no
        // app to handle it, startActivity throws.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void browserTask(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void shareTask(Activity activity, String title, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser carries the same title as the subject and lets the user pick the target app
        // each time.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
