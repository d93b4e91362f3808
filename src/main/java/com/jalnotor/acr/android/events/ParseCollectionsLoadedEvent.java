package com.jalnotor.acr.android.events;

/**
 * Helper event used to send basic information
 * to notify if Cerberus success.
 * It will basically be a toast or dialog on success or failure
 */
public class ParseCollectionsLoadedEvent {
    /**
     * On success the message is shown as is; on failure a fixed error string replaces it.
     */
    public boolean success;
    public String message;

    public ParseCollectionsLoadedEvent() {
    }

    public ParseCollectionsLoadedEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
