/*
 * Plain holder for a named, tagged group of comics, which it lists by name strings rather than
 * Comic objects; getListComicsName hands out the internal list itself, so a caller's changes alter
 * this collection.
 */
package com.jalnotor.acr.android.models.old;

import java.util.ArrayList;
import java.util.List;

public class ComicsCollection {

    public String name;
    public String tags;
    private List<String> listComicsName = new ArrayList<>();
    public boolean canSuggestComics = true;
    public boolean hasManualCover = false;
    /**
     * Set once at creation; nothing here refreshes it.
     */
    public long lastUpdate = System.currentTimeMillis();
    public String cover;

    public ComicsCollection() {
    }

    public ComicsCollection(String name, String tags) {
        this.name = name;
        this.tags = tags;
    }

    public List<String> getListComicsName() {
        return listComicsName;
    }

    public void setListComicsName(List<String> listComicsName) {
        this.listComicsName = listComicsName;
    }
}
