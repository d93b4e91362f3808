/*
 * Plain state that DataContainer stores as one JSON string. The field defaults here apply to a new
 * User and to fields missing from stored JSON.
 */
package com.jalnotor.acr.android.models;

import com.jalnotor.acr.android.comics.Chronicler;

public class User {

    public boolean isInit = false;

    public String lastReadComicId;

    public Chronicler.SORT_OPTIONS defaultSortOptions = Chronicler.SORT_OPTIONS.astonishingSort;

    public boolean hasAccessToSnapshots = true;

    public boolean hasAccessToPdf = false;

    public boolean hasAccessToGauntlet = false;

    public boolean isSignedIn = false;

    public String sdCardPath;
}
