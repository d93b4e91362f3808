package com.jalnotor.acr.android.api.gauntlet;

/**
 * A remote folder kept for synchronization, by its provider's id and its name.
 */
public class GauntletRemoteFile {

    public String remoteFileId;
    public String name;

    public GauntletRemoteFile(String remoteFileId, String name) {
        this.remoteFileId = remoteFileId;
        this.name = name;
    }
}
