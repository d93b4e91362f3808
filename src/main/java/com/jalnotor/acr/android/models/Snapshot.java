/*
 * Plain data holder for one saved snapshot, holding its comic name, comment and image path,
 * stamped with its creation time in milliseconds.
 */
package com.jalnotor.acr.android.models;

/**
 * <p/>
 * Represents a Snapshot's state.
 */
public class Snapshot {

    public String comicName;
    public String comment;
    public String imagePath;
    public long publicationDate;

    public Snapshot(String comicName, String comment, String imagePath) {
        this.comicName = comicName;
        this.comment = comment;
        this.imagePath = imagePath;
        publicationDate = System.currentTimeMillis();
    }
}
