/*
 * Gson model of one Dropbox listing entry.
 */
package com.jalnotor.acr.android.api.gauntlet.dropbox;

import com.google.gson.annotations.SerializedName;

public class DropboxItem {
    private static final String FOLDER_TYPE = "folder";

    public String id;
    public String name;

    @SerializedName(".tag")
    public String type = "";
    public String etag;

    public boolean isFolder() {
        return type.equals(FOLDER_TYPE);
    }
}
