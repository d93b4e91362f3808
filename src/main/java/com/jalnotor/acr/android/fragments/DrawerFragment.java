package com.jalnotor.acr.android.fragments;

import com.jalnotor.acr.android.activities.MainActivity;

/**
 * Base class for the fragments hosted by the main activity
 */
public abstract class DrawerFragment extends AcrFragment {

    @Override
    public MainActivity getParentActivity() {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        return (MainActivity) super.getParentActivity();
    }

    /***********************************************************************
     *           Information on if the fragment react to events
     ***********************************************************************/

    public boolean hasSearchEnabled() {
        // Every capability defaults to off, and the action methods below do nothing; subclasses
        // override both together for features they support.
        return false;
    }

    public boolean hasImportOptionEnabled() {
        return false;
    }

    public boolean hasSortEnabled() {
        return false;
    }

    /***********************************************************************
     *           Methods that can be overriden
     ***********************************************************************/

    public void searchThroughComics(String filter) {
    }

    public void displaySortOptionsDialog() {
    }

    public void reinitSearch() {
    }
}
