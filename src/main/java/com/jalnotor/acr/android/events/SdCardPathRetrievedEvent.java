package com.jalnotor.acr.android.events;

/**
 * A file was picked for the SD card path; its folder becomes the path.
 */
public class SdCardPathRetrievedEvent {

    private final String path;

    public SdCardPathRetrievedEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
