package com.jalnotor.acr.android.api.gauntlet.onedrive;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The items of a OneDrive folder.
 */
public class OnedriveData {

    @SerializedName("value")
    public List<OnedriveItem> listItems;
}
