/*
 * Persists a named, tagged group of comics as a Realm object, keyed by a 16-character random id
 * created in the no-arg constructor, along with suggestion and cover flags and a last-update time.
 * The two-argument constructor chains through it, so named collections get the same defaults.
 */
package com.jalnotor.acr.android.realm;

import com.jalnotor.acr.android.tools.RandomExtension;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class ComicsCollection extends RealmObject {

    @PrimaryKey @Required private String id;
    @Index private String name;
    private String tags;
    /**
     * Comics are listed by name strings, not Realm links, and nothing here changes these strings
     * when a comic is renamed.
     */
    private RealmList<RealmString> listComicsName;
    private boolean canSuggestComics;
    private boolean hasManualCover;
    /**
     * Set to now only at construction; the setters leave it alone, so callers must update it
     * themselves.
     */
    private long lastUpdate;
    private String coverPath;


    public ComicsCollection() {
        listComicsName = new RealmList<>();
        canSuggestComics = true;
        hasManualCover = false;
        lastUpdate = System.currentTimeMillis();
        id = RandomExtension.generateRandomString(16);
    }

    public ComicsCollection(String name, String tags) {
        this();
        this.name = name;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public RealmList<RealmString> getListComicsName() {
        return listComicsName;
    }

    public void setListComicsName(RealmList<RealmString> listComicsName) {
        this.listComicsName = listComicsName;
    }

    public boolean isCanSuggestComics() {
        return canSuggestComics;
    }

    public void setCanSuggestComics(boolean canSuggestComics) {
        this.canSuggestComics = canSuggestComics;
    }

    public boolean isHasManualCover() {
        return hasManualCover;
    }

    public void setHasManualCover(boolean hasManualCover) {
        this.hasManualCover = hasManualCover;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
