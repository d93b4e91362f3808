/*
 * Adapts Dropbox to the Driven storage-provider contract by handing work to the shared DropboxApi
 * instance. The constructor sets that client up from the cached access token, or clears
 * credentials when none is cached, so later calls either use the token or report unauthenticated.
 * Listing maps a parent remote file to its Dropbox id, with the empty string standing for the
 * root, asks the API for that folder and converts its entries. Downloads go straight to the API.
 * The remaining contract methods return fixed null or false.
 */
package com.jalnotor.acr.android.api.gauntlet.dropbox;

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

public class DropboxStorageProvider extends AbsStorageProvider {

    /**
     * The instance from DropboxApi_, shared with its other callers, so services rebuilt there
     * after a token refresh are used here too.
     */
    private DropboxApi apiClient;

    //region //////// Constructor

    public DropboxStorageProvider(Context context) {
        apiClient = DropboxApi_.getInstance_(context);

        // initApiForAccess fails only for a null or empty token; clearing then keeps
        // isAuthenticated false, since that only checks for a stored token.
        if(!apiClient.initApiForAccess(apiClient.getAccessTokenFromCache())) {
            apiClient.clearCredentials();
        }
    }

    //endregion

    //region //////// Authentication

    @Override
    public boolean isAuthenticated() {
        // True whenever a token is stored, even an expired one; getFolder refreshes it when a
        // request fails.
        return apiClient.isAuthenticated();
    }

    @Override
    public Result<DrivenException> clearSavedCredential(Context context) {
        apiClient.clearCredentials();
        return null;
    }

    //endregion

    //region //////// Methods

    @Override
    public List<RemoteFile> list() {
        // Passes null, which list(RemoteFile) maps to the root.
        return list(null);
    }

    @Override
    public List<RemoteFile> list(RemoteFile remoteFile) {
        // The item's id is sent as the list_folder path, and the empty string asks for the root.
        String remoteFileId = ((remoteFile != null) ? remoteFile.getId() : "");

        DropboxFolder folder = apiClient.getFolder(remoteFileId);

        // A null folder stands for network errors, a failed refresh or cleared credentials, so
        // callers get null here, while an empty folder gives an empty list.
        if(folder == null) {
            return null;
        }

        return apiClient.convertDropboxFolderToRemoteFiles(this, folder);
    }

    @Override
    public boolean download(RemoteFile remoteFile, LocalFile localFile) {
        return apiClient.download(remoteFile, localFile);
    }

    //endregion

    //region //////// Get requests

    @Override
    public UserInfo getUserInfo() {
        // No user details are fetched; callers get null even when authenticated.
        return null;
    }

    //endregion

    //region //////// Unused methods

    @Override
    public Result<DrivenException> authenticate(Credential credential) {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public RemoteFile id(String id) {
        return null;
    }

    @Override
    public boolean exists(String name) {
        return false;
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
    public RemoteFile create(RemoteFile remoteFile, String name) {
        return null;
    }

    @Override
    public RemoteFile create(String name) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public RemoteFile getDetails(RemoteFile remoteFile) {
        return null;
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
    public boolean exists(RemoteFile remoteFile, String name) {
        return false;
    }

    @Override
    public RemoteFile update(RemoteFile remoteFile, LocalFile localFile) {
        return null;
    }

    @Override
    public SharedWithMe getShared() {
        return null;
    }

    @Override
    public Sharing getSharing() {
        return null;
    }

    @Override
    public Permission getPermission(RemoteFile remoteFile) {
        return null;
    }

    @Override
    public Search getSearch() {
        return null;
    }

    @Override
    public Trashed getTrashed() {
        return null;
    }

    //endregion
}
