package com.jalnotor.acr.android.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The user's preferences, kept in the default shared preferences that the screens read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(com.jalnotor.acr.android.R.xml.preferences);
    }
}
