/*
 * Represents one remote file or folder by its id, name and directory flag, in the form the storage
 * library expects of a RemoteFile. Instances are built from listing results and keep the provider
 * that made them. A download goes back through that provider, which receives this object and reads
 * its id to fetch the content. Both the provider and the id must be set for a download to work.
 */
package com.jalnotor.acr.android.api.gauntlet;

import com.bingzer.android.driven.LocalFile;
import com.bingzer.android.driven.RemoteFile;
import com.bingzer.android.driven.StorageProvider;
import com.bingzer.android.driven.contracts.Task;

import java.util.List;

public class CloudRemoteFile implements RemoteFile {

    /**
     * Receives this object's download calls; a null provider makes download and downloadAsync
     * throw NullPointerException.
     */
    private StorageProvider storageProvider;
    /**
     * The provider's key for the item, which OnedriveApi sends as the item id in the content
     * request.
     */
    private String id;
    /**
     * The constructor overwrites this default, so a null name passed in stays null.
     */
    private String name = "";
    private String downloadUrl;
    /**
     * Set from the listing item's type; getType gives the same string for folders and files alike.
     */
    private boolean isDirectory = false;

    public CloudRemoteFile(StorageProvider storageProvider, String id, String name, String downloadUrl, boolean isDirectory) {
        this.storageProvider = storageProvider;
        this.id = id;
        this.name = name;
        this.downloadUrl = downloadUrl;
        this.isDirectory = isDirectory;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDownloadUrl() {
        return null;
    }

    @Override
    public boolean isDirectory() {
        return isDirectory;
    }

    @Override
    public String getType() {
        return "boxItem";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasDetails() {
        return false;
    }

    @Override
    public boolean fetchDetails() {
        return false;
    }

    @Override
    public void fetchDetailsAsync(Task<Boolean> task) {

    }

    @Override
    public String share(String user) {
        return null;
    }

    @Override
    public String share(String user, int kind) {
        return null;
    }

    @Override
    public void shareAsync(String user, Task<String> task) {

    }

    @Override
    public void shareAsync(String user, int kind, Task<String> task) {

    }

    @Override
    public List<RemoteFile> list() {
        return null;
    }

    @Override
    public void listAsync(Task<List<RemoteFile>> task) {
        // Runs list on the calling thread and passes its result to the task before returning, so
        // the task must be non-null.
        task.onCompleted(list());
    }

    @Override
    public RemoteFile create(LocalFile localFile) {
        return null;
    }

    @Override
    public RemoteFile create(String name) {
        return null;
    }

    @Override
    public void createAsync(LocalFile localFile, Task<RemoteFile> task) {

    }

    @Override
    public void createAsync(String name, Task<RemoteFile> task) {

    }

    @Override
    public RemoteFile get(String name) {
        return null;
    }

    @Override
    public void getAsync(String name, Task<RemoteFile> task) {

    }

    @Override
    public boolean rename(String newName) {
        return false;
    }

    @Override
    public void renameAsync(String name, Task<Boolean> task) {

    }

    @Override
    public boolean delete() {
        return false;
    }

    @Override
    public void deleteAsync(Task<Boolean> task) {

    }

    @Override
    public boolean upload(LocalFile localFile) {
        return false;
    }

    @Override
    public void uploadAsync(LocalFile localFile, Task<Boolean> task) {

    }

    @Override
    public boolean download(LocalFile localFile) {
        // Blocks until the provider finishes and returns the provider's success flag.
        return storageProvider.download(this, localFile);
    }

    @Override
    public void downloadAsync(LocalFile localFile, Task<Boolean> task) {
        storageProvider.downloadAsync(this, localFile, task);
    }
}
