package com.jalnotor.acr.android.api.gauntlet.comicstreamer;

import com.bingzer.android.driven.StorageProvider;
import com.jalnotor.acr.android.api.gauntlet.CloudRemoteFile;

import java.util.Locale;

/**
 * A folder or comic of a ComicStreamer server. A folder's download address is its path on the
 * server, a comic's its file's address; a comic is named without its extension, which tells its
 * archive type.
 */
public class ComicStreamerRemoteFile extends CloudRemoteFile {

    private final String downloadUrl;
    private final String fileName;

    public ComicStreamerRemoteFile(StorageProvider storageProvider, String id, String name, String downloadUrl,
                                   boolean isDirectory, String fileName) {
        super(storageProvider, id, name, downloadUrl, isDirectory);
        this.downloadUrl = downloadUrl;
        this.fileName = fileName.toLowerCase(Locale.US);
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getType() {
        return "ComicStreamer";
    }

    public boolean isRar() {
        return fileName.endsWith(".cbr") || fileName.endsWith(".rar");
    }

    public boolean isZip() {
        return fileName.endsWith(".cbz") || fileName.endsWith(".zip");
    }
}
