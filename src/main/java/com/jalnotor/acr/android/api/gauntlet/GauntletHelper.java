/*
 * Holds what the cloud code shares: the provider enum, app credentials, host lookup, a sort order
 * for listings, the download folders and the folders chosen for synchronization. The synchronized
 * folders live in preferences as one JSON map from CLOUD_TYPES to GauntletRemoteFile lists. Each
 * add or remove rereads the whole map, edits it and writes all of it back. Entries are matched by
 * remote id only.
 */
package com.jalnotor.acr.android.api.gauntlet;

import android.app.Activity;
import android.os.Environment;

import com.bingzer.android.driven.RemoteFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnotor.acr.android.tools.PrefsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud providers, their app credentials, the folder downloads go to and the folders kept for
 * synchronization.
 */
public class GauntletHelper {

    /**
     * The constant names become keys in the stored JSON, so renaming one leaves its stored folders
     * unreachable.
     */
    public enum CLOUD_TYPES {DRIVE, DROPBOX, COMICSTREAMER, BOX, ONEDRIVE}

    public static final String DROPBOX_API_KEY = "YOUR_DROPBOX_API_KEY";
    public static final String DROPBOX_API_SECRET = "YOUR_DROPBOX_API_SECRET";
    public static final String BOX_CLIENT_ID = "YOUR_BOX_CLIENT_ID";
    public static final String BOX_CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
    public static final String ONEDRIVE_CLIENT_ID = "YOUR_ONEDRIVE_CLIENT_ID";
    public static final String ONEDRIVE_SECRET = "YOUR_ONEDRIVE_SECRET";

    private static final String GAUNTLET_FOLDER_NAME = "Gauntlet";
    /**
     * Preference key of the synchronized-folders JSON.
     */
    private static final String PREFS_SYNCHRONIZED_FOLDERS = "PREFS_SYNCHRONIZED_FOLDERS";

    private final Gson gson = new Gson();

    /**
     * A service address: the one a setting (a preference under that key) gives, else the fixed
     * one, so that runs may point the app at a stand-in of the service.
     */
    public static String getHost(String settingKey, String defaultHost) {
        String host = PrefsManager.getString(settingKey);
        // Only null falls back, so any stored value is used as it is, an empty string included.
        return host == null ? defaultHost : host;
    }

    /**
     * Folders first, then by name, ignoring case.
     */
    public static class RemoteFileComparator implements Comparator<RemoteFile> {
        @Override
        public int compare(RemoteFile first, RemoteFile second) {
            // For example, folder "zeta" sorts before file "Alpha", and file "A.cbz" before
            // "b.cbz".
            if (first.isDirectory() != second.isDirectory()) {
                return first.isDirectory() ? -1 : 1;
            }
            return first.getName().compareToIgnoreCase(second.getName());
        }
    }

    /**
     * The folder of the external storage that comics downloaded from the cloud go to.
     */
    public String getGauntletFolder() {
        // Gives the path <external storage>/ACR/Gauntlet as text; unlike getSafeGauntletFolder, it
        // does not create the folder.
        return Environment.getExternalStorageDirectory() + File.separator + "ACR" + File.separator + GAUNTLET_FOLDER_NAME;
    }

    /**
     * The app's own download folder on external storage, which it may always write to.
     */
    public String getSafeGauntletFolder(Activity activity) {
        // Returns the app-specific external files folder named Gauntlet; mkdirs is harmless when
        // the folder exists.
        File folder = activity.getExternalFilesDir(GAUNTLET_FOLDER_NAME);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public Map<CLOUD_TYPES, List<GauntletRemoteFile>> getListSynchronizedFolders() {
        String json = PrefsManager.getString(PREFS_SYNCHRONIZED_FOLDERS);
        // Gives a new map on each call, which callers may change; changes persist only when
        // written back through PrefsManager.edit.
        Map<CLOUD_TYPES, List<GauntletRemoteFile>> folders = json == null ? null
                : gson.<Map<CLOUD_TYPES, List<GauntletRemoteFile>>>fromJson(json,
                new TypeToken<Map<CLOUD_TYPES, List<GauntletRemoteFile>>>() {
                }.getType());
        // A missing preference, or JSON that Gson reads as null, gives an empty map instead of
        // null.
        return folders == null ? new HashMap<CLOUD_TYPES, List<GauntletRemoteFile>>() : folders;
    }

    public boolean hasSynchronizedFolder(CLOUD_TYPES cloudType, RemoteFile remoteFile) {
        List<GauntletRemoteFile> folders = getListSynchronizedFolders().get(cloudType);
        if (folders != null) {
            for (GauntletRemoteFile folder : folders) {
                if (folder.remoteFileId.equals(remoteFile.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addSynchronizedFolder(CLOUD_TYPES cloudType, RemoteFile remoteFile) {
        // The check keeps one entry per remote id within a provider.
        if (!hasSynchronizedFolder(cloudType, remoteFile)) {
            Map<CLOUD_TYPES, List<GauntletRemoteFile>> folders = getListSynchronizedFolders();
            if (!folders.containsKey(cloudType)) {
                folders.put(cloudType, new ArrayList<GauntletRemoteFile>());
            }
            // Saves the name as it is when added; a later rename on the remote side does not
            // update it.
            folders.get(cloudType).add(new GauntletRemoteFile(remoteFile.getId(), remoteFile.getName()));
            PrefsManager.edit(PREFS_SYNCHRONIZED_FOLDERS, gson.toJson(folders));
        }
    }

    public void removeSynchronizedFolder(CLOUD_TYPES cloudType, RemoteFile remoteFile) {
        Map<CLOUD_TYPES, List<GauntletRemoteFile>> folders = getListSynchronizedFolders();
        List<GauntletRemoteFile> list = folders.get(cloudType);
        if (list != null) {
            // Walking backwards keeps indices valid while removing, and every entry with that id
            // is removed.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).remoteFileId.equals(remoteFile.getId())) {
                    list.remove(i);
                }
            }
            // An emptied list is dropped, so the provider's key leaves the stored map.
            if (list.isEmpty()) {
                folders.remove(cloudType);
            }
            // Writes only when the provider had a list; otherwise preferences are left unchanged.
            PrefsManager.edit(PREFS_SYNCHRONIZED_FOLDERS, gson.toJson(folders));
        }
    }
}
