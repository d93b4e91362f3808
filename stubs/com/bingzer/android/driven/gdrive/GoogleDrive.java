// Stand-in for the Driven library's Google Drive provider (not served), working against a Drive
// stand-in: a folder of this machine, set by the system property driven.gdrive.folder. Its
// sub-folders are the Drive folders (their id is their path below it), their files the files,
// each with a file:// download address. Signing in is plain (GoogleDriveActivity).
package com.bingzer.android.driven.gdrive;

import android.content.Context;

import com.bingzer.android.driven.AbsStorageProvider;
import com.bingzer.android.driven.Credential;
import com.bingzer.android.driven.DrivenException;
import com.bingzer.android.driven.LocalFile;
import com.bingzer.android.driven.Permission;
import com.bingzer.android.driven.RemoteFile;
import com.bingzer.android.driven.Result;
import com.bingzer.android.driven.UserInfo;
import com.bingzer.android.driven.contracts.Search;
import com.bingzer.android.driven.contracts.SharedWithMe;
import com.bingzer.android.driven.contracts.Sharing;
import com.bingzer.android.driven.contracts.Task;
import com.bingzer.android.driven.contracts.Trashed;
import com.bingzer.android.driven.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class GoogleDrive extends AbsStorageProvider {

    public static final String FOLDER_SETTING = "driven.gdrive.folder";

    private static boolean signedIn;

    public static void signIn() {
        signedIn = true;
    }

    private static File root() {
        return new File(System.getProperty(FOLDER_SETTING, new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
    }

    @Override public boolean isAuthenticated() {
        return signedIn;
    }

    @Override public Result<DrivenException> clearSavedCredential(Context context) {
        signedIn = false;
        return null;
    }

    @Override public RemoteFile id(String id) {
        File file = new File(root(), id);
        return file.exists() ? new DriveFile(id, file) : null;
    }

    @Override public List<RemoteFile> list() {
        return list(null);
    }

    @Override public List<RemoteFile> list(RemoteFile parent) {
        File folder = parent == null ? root() : new File(root(), parent.getId());
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        List<RemoteFile> list = new ArrayList<>();
        for (File file : files) {
            list.add(new DriveFile(parent == null ? file.getName() : parent.getId() + "/" + file.getName(), file));
        }
        return list;
    }

    @Override public boolean download(RemoteFile remoteFile, LocalFile local) {
        try {
            IOUtils.copyFile(new FileInputStream(new File(root(), remoteFile.getId())), local.getFile());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override public Result<DrivenException> authenticate(Credential credential) {
        return null;
    }

    @Override public UserInfo getUserInfo() {
        return null;
    }

    @Override public String getName() {
        return "Google Drive";
    }

    @Override public boolean exists(String name) {
        return new File(root(), name).exists();
    }

    @Override public boolean exists(RemoteFile parent, String name) {
        return exists(parent.getId() + "/" + name);
    }

    /**
     * Each create overload writes nothing to the folder and returns null here, as does update, and
     * delete(id) returns false. The library's provider creates, updates or deletes the file on
     * Drive.
     */
    @Override public RemoteFile create(LocalFile local) {
        return null;
    }

    @Override public RemoteFile create(RemoteFile parent, LocalFile local) {
        return null;
    }

    @Override public RemoteFile create(RemoteFile parent, String name) {
        return null;
    }

    @Override public RemoteFile create(String name) {
        return null;
    }

    @Override public boolean delete(String id) {
        return false;
    }

    @Override public RemoteFile getDetails(RemoteFile remoteFile) {
        // This returns the same object without fetching anything, and hasDetails and fetchDetails
        // on a DriveFile always answer true. The library's provider reads the file's details from
        // Drive.
        return remoteFile;
    }

    @Override public RemoteFile get(String name) {
        return id(name);
    }

    @Override public RemoteFile get(RemoteFile parent, String name) {
        return id(parent.getId() + "/" + name);
    }

    @Override public RemoteFile update(RemoteFile remoteFile, LocalFile local) {
        return null;
    }

    @Override public SharedWithMe getShared() {
        return null;
    }

    @Override public Sharing getSharing() {
        return null;
    }

    @Override public Permission getPermission(RemoteFile remoteFile) {
        return null;
    }

    @Override public Search getSearch() {
        return null;
    }

    @Override public Trashed getTrashed() {
        return null;
    }

    /** A file or folder of the Drive folder. */
    private class DriveFile implements RemoteFile {
        private final String id;
        private final File file;

        DriveFile(String id, File file) {
            this.id = id;
            this.file = file;
        }

        @Override public String getId() {
            return id;
        }

        @Override public String getDownloadUrl() {
            return file.isDirectory() ? null : "file://" + file.getAbsolutePath();
        }

        @Override public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override public String getType() {
            return file.isDirectory() ? "folder" : "file";
        }

        @Override public String getName() {
            return file.getName();
        }

        @Override public boolean hasDetails() {
            return true;
        }

        @Override public boolean fetchDetails() {
            return true;
        }

        @Override public void fetchDetailsAsync(Task<Boolean> task) {
            task.onCompleted(true);
        }

        @Override public String share(String user) {
            return null;
        }

        @Override public String share(String user, int kind) {
            return null;
        }

        /**
         * Here shareAsync, createAsync, renameAsync, deleteAsync and uploadAsync never call their
         * task, and share returns null. The library's files carry out the operation and then
         * report to the task.
         */
        @Override public void shareAsync(String user, Task<String> task) {
        }

        @Override public void shareAsync(String user, int kind, Task<String> task) {
        }

        @Override public List<RemoteFile> list() {
            return GoogleDrive.this.list(this);
        }

        @Override public void listAsync(Task<List<RemoteFile>> task) {
            GoogleDrive.this.listAsync(this, task);
        }

        @Override public RemoteFile create(LocalFile localFile) {
            return null;
        }

        @Override public RemoteFile create(String name) {
            return null;
        }

        @Override public void createAsync(LocalFile localFile, Task<RemoteFile> task) {
        }

        @Override public void createAsync(String name, Task<RemoteFile> task) {
        }

        @Override public RemoteFile get(String name) {
            return GoogleDrive.this.get(this, name);
        }

        @Override public void getAsync(String name, Task<RemoteFile> task) {
            task.onCompleted(get(name));
        }

        @Override public boolean rename(String name) {
            return false;
        }

        @Override public void renameAsync(String name, Task<Boolean> task) {
        }

        @Override public boolean delete() {
            return false;
        }

        @Override public void deleteAsync(Task<Boolean> task) {
        }

        @Override public boolean upload(LocalFile localFile) {
            return false;
        }

        @Override public void uploadAsync(LocalFile localFile, Task<Boolean> task) {
        }

        @Override public boolean download(LocalFile localFile) {
            return GoogleDrive.this.download(this, localFile);
        }

        @Override public void downloadAsync(LocalFile localFile, Task<Boolean> task) {
            GoogleDrive.this.downloadAsync(this, localFile, task);
        }
    }
}
