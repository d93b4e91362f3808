package com.jalnotor.acr.android.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;

/**
 * The storage roots that may hold comics.
 */
public abstract class StorageUtils {

    /**
     * The primary external storage, and with includeSdCard the root of every other storage the
     * app can write to (its app folder, without the "/Android/..." part).
     */
    public static HashSet<String> getStorageSet(Context context, boolean includeSdCard) {
        HashSet<String> storages = new HashSet<>();
        storages.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (includeSdCard) {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null) {
                    String path = dir.getAbsolutePath();
                    int androidFolder = path.indexOf(File.separator + "Android" + File.separator);
                    storages.add(androidFolder > 0 ? path.substring(0, androidFolder) : path);
                }
            }
        }
        return storages;
    }
}
