/*
 * Adapts a ComicStreamer server to the Driven storage-provider contract, so the app can browse and
 * download comics from it like another cloud source. Every real operation goes to a
 * ComicStreamerApi that the constructor obtains and initialises, and authentication means only
 * that a server is configured. Listing works in two steps: the root call turns the server's
 * folders into remote files, and a call with a parent fetches that folder's comics and subfolders
 * and merges them. Failures while listing or checking existence are logged and turned into null or
 * false instead of being thrown. The remaining contract methods return fixed null, false or a
 * name.
 */
package com.jalnotor.acr.android.api.gauntlet.comicstreamer;

import android.content.Context;
import android.util.Log;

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

public class ComicStreamerStorage extends AbsStorageProvider {

    /**
     * Client for every server call, set once in the constructor.
     */
    private ComicStreamerApi apiClient;

    //region //////// Constructor

    public ComicStreamerStorage(Context context) {
        apiClient = ComicStreamerApi_.getInstance_(context);
        // initApi runs here, right after the client is obtained, so that it has run before any
        // listing or download.
        apiClient.initApi();
    }

    //endregion

    //region //////// Methods

    @Override
    public boolean isAuthenticated() {
        // Having a server configured counts as being authenticated; there is no login step here.
        return apiClient.hasServerConfigured();
    }

    @Override
    public Result<DrivenException> clearSavedCredential(Context context) {
        apiClient.clearSavedConfiguration();
        return null;
    }

    @Override
    public boolean exists(String remotePath) {
        try {
            // Any failure, network or otherwise, reports the path as absent instead of
            // propagating.
            return apiClient.exists(remotePath);
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public UserInfo getUserInfo() throws DrivenException {
        // Returns null when a server is configured and throws otherwise, so callers should check
        // isAuthenticated first.
        if(isAuthenticated()) {
            return null;
        }
        throw new DrivenException("Driven API is not yet authenticated. Call authenticate() first");
    }

    @Override
    public List<RemoteFile> list() {
        try {
            List<ComicStreamerFolder> comicStreamerFolders = apiClient.getFolders();

            // Root entries get an empty string where list(RemoteFile) passes the folder's own
            // path.
            return apiClient.convertFoldersToRemoteFiles(this, comicStreamerFolders, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public List<RemoteFile> list(RemoteFile remoteFile) {
        // A null parent means the root, so it falls back to the folder-only listing.
        if(remoteFile == null) {
            return list();
        }

        try {
            Log.d("ACR", "Parent download url is " + remoteFile.getDownloadUrl() + "/" + remoteFile.getId());

            // Comics and subfolders come from two separate requests; if either throws, the whole
            // listing returns null, never a partial result.
            List<ComicStreamerComic> content = apiClient.getListComics(remoteFile);
            ComicStreamerFolders folders = apiClient.getListFoldersInFolder(remoteFile);

            return apiClient.convertComicsToRemoteFiles(this, content, folders.listFolders, folders.path);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean exists(RemoteFile parent, String remotePath) {
        // The parent is ignored: existence is checked by path alone.
        return exists(remotePath);
    }

    @Override
    public boolean download(RemoteFile remoteFile, LocalFile localFile) {
        return apiClient.download(remoteFile, localFile);
    }

    public boolean useDownloadManager() {
        // Passes through the boolean from the client's getDownloadMethod.
        return apiClient.getDownloadMethod();
    }

    //endregion

    //region //////// Unused methods

    @Override
    public Result<DrivenException> authenticate(Credential credential) {
        return null;
    }

    @Override
    public String getName() {
        return "ComicStreamer";
    }

    @Override
    public RemoteFile id(String id) {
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
