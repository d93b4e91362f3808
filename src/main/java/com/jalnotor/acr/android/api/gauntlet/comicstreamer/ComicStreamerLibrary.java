package com.jalnotor.acr.android.api.gauntlet.comicstreamer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The comics of a comiclist answer.
 */
public class ComicStreamerLibrary {

    @SerializedName("comics")
    public List<ComicStreamerComic> listComics;
}
