/*
 * Gson model of a Dropbox folder listing, whose entries become the app's remote files.
 */
package com.jalnotor.acr.android.api.gauntlet.dropbox;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DropboxFolder {

    @SerializedName("entries")
    public List<DropboxItem> listItems;

    public int limit;
    public int offset;
}
