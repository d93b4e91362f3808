package com.jalnotor.acr.android.api.gauntlet.box;

/**
 * A file or folder of a Box folder's items.
 */
public class BoxItem {

    private static final String FOLDER_TYPE = "folder";

    public String id;
    public String name;
    public String type = "";
    public String etag;

    public boolean isFolder() {
        return type.equals(FOLDER_TYPE);
    }
}
