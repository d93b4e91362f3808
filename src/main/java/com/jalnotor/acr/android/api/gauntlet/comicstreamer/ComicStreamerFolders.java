package com.jalnotor.acr.android.api.gauntlet.comicstreamer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A folder's sub-folders, with the folder's own path.
 */
public class ComicStreamerFolders {

    @SerializedName("current")
    public String path;

    @SerializedName("folders")
    public List<ComicStreamerFolder> listFolders;
}
