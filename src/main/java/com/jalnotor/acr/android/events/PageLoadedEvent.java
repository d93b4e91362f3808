package com.jalnotor.acr.android.events;

/**
 * Event raised when a page has loaded
 * or failed to load
 */
public class PageLoadedEvent {
    public int pageIndex;
    public boolean success = false;
    public String path;
    public boolean isThumbnail = false;

    /**
     *
     * @param index of the page that loaded
     *              or failed
     * @param success
     * @param path
     */
    public PageLoadedEvent(int index, boolean success, String path, boolean isThumbnail) {
        this.pageIndex = index;
        this.success = success;
        this.path = path;
        this.isThumbnail = isThumbnail;
    }
}
