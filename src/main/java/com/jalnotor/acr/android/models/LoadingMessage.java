package com.jalnotor.acr.android.models;

/**
 * A line shown while something loads, read by Gson from assets/data/loading-messages.json.
 */
public class LoadingMessage {

    private String message;

    public String getMessage() {
        return message;
    }
}
