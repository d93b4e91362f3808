/*
 * Gives every app fragment two helpers: the host activity as an AcrActivity, and starting an
 * activity with a scene transition built from the host activity.
 */
package com.jalnotor.acr.android.fragments;

import android.content.Intent;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.jalnotor.acr.android.activities.AcrActivity;

/**
 * Base class for every Acr fragment.
 */
public abstract class AcrFragment extends Fragment {

    public AcrActivity getParentActivity() {
        // Gives null while the fragment is detached, and throws ClassCastException if the host is
        // not an AcrActivity.
        return (AcrActivity) getActivity();
    }

    protected void startActivityWithTransition(Intent intent) {
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
    }
}
