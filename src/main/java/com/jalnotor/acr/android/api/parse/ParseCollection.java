/*
 * Serializable holder for a named collection, with its cover path, tags and ParseComic list;
 * listComics starts empty, not null.
 */
package com.jalnotor.acr.android.api.parse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParseCollection implements Serializable {

    public String name;
    public String coverPath;
    public String tags;

    public List<ParseComic> listComics = new ArrayList<>();

}
