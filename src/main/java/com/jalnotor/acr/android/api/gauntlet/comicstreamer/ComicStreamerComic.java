package com.jalnotor.acr.android.api.gauntlet.comicstreamer;

/**
 * A comic of a ComicStreamer server.
 */
public class ComicStreamerComic {

    public String id;
    public String filename;
}
