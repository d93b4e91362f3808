/*
 * Wraps one app-wide SharedPreferences file, "appPrefs", in static methods. init must run before
 * any read or write, because prefs stays null until then. The getters and edits catch every
 * exception and return a default instead.
 */
package com.jalnotor.acr.android.tools;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsManager {

    private static SharedPreferences prefs;
    public static boolean mIsInit = false;

    /**
     * Only the first call's context is used; later calls do nothing.
     */
    public static void init(Context context) {
        if (!mIsInit) {
            PrefsManager.prefs = context.getSharedPreferences("appPrefs", Context.MODE_PRIVATE);
            PrefsManager.mIsInit = true;
        }
    }

    /**
     * Unlike the other accessors this has no try block, so an exception here, including one from
     * an unset prefs, reaches the caller.
     */
    public static boolean hasKey(String KEY) {
        return PrefsManager.prefs.contains(KEY);
    }

    public static String getString(String KEY) {
        try {
            return PrefsManager.prefs.getString(KEY, null);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get an integer from the shared preferences, return -1 if an exception is thrown
     */
    public static int getInteger(String KEY) {
        // A missing key and a stored -1 both also give -1, so the result can't tell them apart. A
        // key holding another type makes getInt throw ClassCastException, which is caught and also
        // becomes -1.
        try {
            return PrefsManager.prefs.getInt(KEY, -1);

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean getBoolean(String KEY) {
        try {
            return PrefsManager.prefs.getBoolean(KEY, false);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The string overload uses apply, which writes in the background and reports nothing. The int
     * and boolean overloads use commit and return whether the write succeeded.
     */
    public static void edit(String KEY, String VALUE) {
        try {
            SharedPreferences.Editor editor = PrefsManager.prefs.edit();
            editor.putString(KEY, VALUE);
            editor.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean edit(String KEY, int VALUE) {
        try {
            SharedPreferences.Editor editor = PrefsManager.prefs.edit();
            editor.putInt(KEY, VALUE);
            return editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean edit(String KEY, boolean VALUE) {
        try {
            SharedPreferences.Editor editor = PrefsManager.prefs.edit();
            editor.putBoolean(KEY, VALUE);
            return editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isInit() {
        return PrefsManager.mIsInit;
    }

}
