// Stand-in for the Driven cloud-storage abstraction library (not served): only the members the app
// calls and implements.
package com.bingzer.android.driven;

import android.content.Context;

import com.bingzer.android.driven.contracts.Search;
import com.bingzer.android.driven.contracts.SharedWithMe;
import com.bingzer.android.driven.contracts.Sharing;
import com.bingzer.android.driven.contracts.Task;
import com.bingzer.android.driven.contracts.Trashed;

import java.util.List;

public interface StorageProvider {
    boolean isAuthenticated();

    Result<DrivenException> authenticate(Credential credential);

    Result<DrivenException> clearSavedCredential(Context context);

    UserInfo getUserInfo();

    String getName();

    RemoteFile id(String id);

    boolean exists(String name);

    boolean exists(RemoteFile parent, String name);

    RemoteFile create(LocalFile local);

    RemoteFile create(RemoteFile parent, LocalFile local);

    RemoteFile create(RemoteFile parent, String name);

    RemoteFile create(String name);

    boolean delete(String id);

    RemoteFile getDetails(RemoteFile remoteFile);

    RemoteFile get(String name);

    RemoteFile get(RemoteFile parent, String name);

    RemoteFile update(RemoteFile remoteFile, LocalFile local);

    List<RemoteFile> list();

    List<RemoteFile> list(RemoteFile parent);

    boolean download(RemoteFile remoteFile, LocalFile local);

    void listAsync(RemoteFile parent, Task<List<RemoteFile>> task);

    void downloadAsync(RemoteFile remoteFile, LocalFile local, Task<Boolean> task);

    SharedWithMe getShared();

    Sharing getSharing();

    Permission getPermission(RemoteFile remoteFile);

    Search getSearch();

    Trashed getTrashed();
}
