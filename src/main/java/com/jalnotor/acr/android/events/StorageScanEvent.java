package com.jalnotor.acr.android.events;

/**
 * Event Bus signal
 * Used to signal to whoever needs it
 * that the storage scan has completed.
 */
public class StorageScanEvent {

    public boolean hasNewComics;

    /**
     * ComicsFragment reloads its list on this event whatever hasNewComics holds.
     */
    public StorageScanEvent(boolean hasNewComics) {
        this.hasNewComics = hasNewComics;
    }
}
