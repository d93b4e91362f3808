/*
 * Holds a user's comic library, collections, reading statistics and access flags, and clone builds
 * a copy whose lists can be changed without touching the original's.
 */
package com.jalnotor.acr.android.models.old;

import java.util.ArrayList;
import java.util.List;

public class User {

    public List<Comic> listComics = new ArrayList<>();
    public List<ComicsCollection> listCollections = new ArrayList<>();
    public String sdCardPath = "/storage/extSdCard";
    public long lastReadComicUpdate = System.currentTimeMillis();
    public Comic lastReadComic;
    public int numberOfReadPages = 0;
    public int minutesSpentOnTheApp = 0;
    public boolean hasAccessToSnapshots = false;
    public boolean hasAccessToPdf = false;
    public boolean canSuggestCollections = true;
    private boolean hasAccessToG = false;

    public boolean isHasAccessToG() {
        return hasAccessToG;
    }

    public void setHasAccessToG(boolean hasAccessToG) {
        this.hasAccessToG = hasAccessToG;
    }

    public static User clone(User userToClone) {

        // Create a copy of the given user
        User u = new User();
        u.sdCardPath = userToClone.sdCardPath;
        u.lastReadComicUpdate = userToClone.lastReadComicUpdate;
        u.numberOfReadPages = userToClone.numberOfReadPages;
        u.minutesSpentOnTheApp = userToClone.minutesSpentOnTheApp;
        u.hasAccessToSnapshots = userToClone.hasAccessToSnapshots;
        u.hasAccessToPdf = userToClone.hasAccessToPdf;
        u.canSuggestCollections = userToClone.canSuggestCollections;
        u.hasAccessToG =userToClone.hasAccessToG;

        // These are new lists, so adding or removing entries in the copy leaves the original's
        // lists alone. The Comic and ComicsCollection entries themselves are still the same
        // objects in both.
        u.listComics = new ArrayList<>(userToClone.listComics);

        u.listCollections = new ArrayList<>(userToClone.listCollections);

        // Unlike the list entries, the last-read comic is copied through Comic.clone, which
        // returns null for a null comic.
        u.lastReadComic = Comic.clone(userToClone.lastReadComic);

        return u;
    }

}
