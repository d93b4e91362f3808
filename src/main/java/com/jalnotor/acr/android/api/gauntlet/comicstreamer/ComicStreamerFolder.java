package com.jalnotor.acr.android.api.gauntlet.comicstreamer;

import com.google.gson.annotations.SerializedName;

/**
 * A folder of a ComicStreamer server; its id is the last part of its url_path.
 */
public class ComicStreamerFolder {

    public String name;

    @SerializedName("url_path")
    public String urlPath;

    public String getId() {
        return urlPath.substring(urlPath.lastIndexOf('/') + 1);
    }
}
