package com.jalnotor.acr.android.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.jalnotor.acr.android.R;

/**
 * The user's preferences, kept in the default shared preferences that the screens read.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
