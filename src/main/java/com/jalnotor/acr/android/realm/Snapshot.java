/*
 * Realm model for a saved image taken from a comic, with an optional comment and tags. The
 * constructor fills the required primary key with a random 16-character string and stamps the
 * creation time, which getSnapshots sorts by.
 */
package com.jalnotor.acr.android.realm;

import com.jalnotor.acr.android.tools.RandomExtension;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Snapshot extends RealmObject {

    /**
     * Primary key, never null, so upserts of a snapshot replace the row with this id.
     */
    @PrimaryKey
    @Required
    private String id;

    private String imagePath;

    private String comment;

    private String tags;

    private String comicName;

    /**
     * Milliseconds since the epoch, as returned by System.currentTimeMillis.
     */
    private long publicationDate;

    public Snapshot() {
        this.id = RandomExtension.generateRandomString(16);
        this.publicationDate = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public long getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(long publicationDate) {
        this.publicationDate = publicationDate;
    }

}
