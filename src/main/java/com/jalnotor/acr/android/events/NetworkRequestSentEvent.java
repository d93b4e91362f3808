package com.jalnotor.acr.android.events;

/**
 * Helper event used to send basic information
 * to notify if Cerberus success.
 * It will basically be a toast or dialog on success or failure
 */
public class NetworkRequestSentEvent {
    /**
     * On success, ComicsFragment-side handlers in AccountFragment put this message into the
     * save-success text; on failure it is not shown.
     */
    public boolean success;
    public String message;

    public NetworkRequestSentEvent() {
    }

    public NetworkRequestSentEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
