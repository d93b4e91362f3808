/*
 * Holds fixed feature flags, all true, and reports a beta build when the app's versionName
 * contains "b".
 */
package com.jalnotor.acr.android.comics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class Uatu {

    public static final boolean GAUNTLET_SUPPORT = true;
    public static final boolean COMICTAGS_SUPPORT = true;
    public static final boolean PDF_READING = true;

    private Uatu() {
    }

    public static boolean isInBetaMode(final Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any "b" counts, for example "2.1b3"; if the package info is not found, the build is
            // treated as not beta.
            return packageInfo.versionName.contains("b");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
