/*
 * Gson fills listItems from the response's "entries" array; limit and offset give the page.
 */
package com.jalnotor.acr.android.api.gauntlet.box;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a folder's items.
 */
public class BoxFolder {
    @SerializedName("entries")
    public List<BoxItem> listItems;
    public int limit;
    public int offset;
}
