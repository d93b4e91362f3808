/*
 * Serializable record of one comic's name, cover path, favorite flag and reading counters;
 * isFavorite starts false and the ints start at zero.
 */
package com.jalnotor.acr.android.api.parse;

import java.io.Serializable;

public class ParseComic implements Serializable {

    public String name;
    public String coverPath;

    public boolean isFavorite = false;
    public int currentPageIndex;
    public int readCount;
    public int issueNumber;
}
