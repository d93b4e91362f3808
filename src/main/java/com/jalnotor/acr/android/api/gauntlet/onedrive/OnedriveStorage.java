/*
 * Adapts OnedriveApi to the storage library's provider contract, covering sign-in state, folder
 * listing and download. The constructor reads the cached access token and builds the Graph client
 * with it, clearing stored credentials when no token is cached. Listings start from the id "0",
 * which getFolder answers with the drive itself; listing the drive's id then gives its root's
 * children. Each listed item becomes a CloudRemoteFile holding this provider, so its download
 * calls come back here.
 */
package com.jalnotor.acr.android.api.gauntlet.onedrive;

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
import com.bingzer.android.driven.contracts.Trashed;

import java.util.List;

public class OnedriveStorage extends AbsStorageProvider {

    /**
     * The default Graph host when no override is stored; it ends with a slash, as Retrofit
     * requires of a base URL.
     */
    public static final String ONEDRIVE_API_HOST = "https://graph.microsoft.com/";

    private OnedriveApi apiClient;

    public OnedriveStorage(Context context) {
        apiClient = OnedriveApi_.getInstance_(context);
        String access = apiClient.getAccessTokenFromCache();
        // An empty or missing cached token makes initApiForAccess return false without building a
        // client.
        if (!apiClient.initApiForAccess(access)) {
            apiClient.clearCredentials();
        }
    }

    @Override
    public Result<DrivenException> authenticate(Credential credential) {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isAuthenticated() {
        // True whenever any token is stored, even an expired one; getFolder refreshes on a 401 or
        // on expiry.
        return apiClient.isAuthenticated();
    }

    @Override
    public Result<DrivenException> clearSavedCredential(Context context) {
        apiClient.clearCredentials();
        return null;
    }

    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    @Override
    public boolean exists(String name) {
        return false;
    }

    @Override
    public boolean exists(RemoteFile remoteFile, String name) {
        return false;
    }

    @Override
    public RemoteFile get(String name) {
        return null;
    }

    @Override
    public RemoteFile get(RemoteFile remoteFile, String name) {
        return null;
    }

    @Override
    public RemoteFile id(String id) {
        return null;
    }

    @Override
    public RemoteFile getDetails(RemoteFile remoteFile) {
        return null;
    }

    @Override
    public Permission getPermission(RemoteFile remoteFile) {
        return null;
    }

    @Override
    public List<RemoteFile> list() {
        // A null folder means the drive root.
        return list(null);
    }

    @Override
    public List<RemoteFile> list(RemoteFile remoteFile) {
        // "0" stands for the drive root
        String id = "0";
        if (remoteFile != null) {
            id = remoteFile.getId();
        }
        // Null comes back after a network error, an error answer or a refused refresh, and it is
        // passed on as null rather than as an empty list.
        OnedriveData onedriveData = apiClient.getFolder(id);
        if (onedriveData == null) {
            return null;
        }
        // Data with no item list converts to an empty list.
        return apiClient.convertOnedriveDataToRemoteFiles(this, onedriveData);
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public RemoteFile create(String name) {
        return null;
    }

    @Override
    public RemoteFile create(RemoteFile remoteFile, String name) {
        return null;
    }

    @Override
    public RemoteFile create(LocalFile localFile) {
        return null;
    }

    @Override
    public RemoteFile create(RemoteFile remoteFile, LocalFile localFile) {
        return null;
    }

    @Override
    public RemoteFile update(RemoteFile remoteFile, LocalFile localFile) {
        return null;
    }

    @Override
    public Sharing getSharing() {
        return null;
    }

    @Override
    public Trashed getTrashed() {
        return null;
    }

    @Override
    public Search getSearch() {
        return null;
    }

    @Override
    public SharedWithMe getShared() {
        return null;
    }

    @Override
    public boolean download(RemoteFile remoteFile, LocalFile localFile) {
        // Runs on the calling thread; when it returns false after an exception, the exception's
        // text is left in OnedriveApi.DownloadError.
        return apiClient.download(remoteFile, localFile);
    }

}
