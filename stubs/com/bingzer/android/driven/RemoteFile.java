// Stand-in for the Driven cloud-storage abstraction library (not served): only the members the app
// calls and implements.
package com.bingzer.android.driven;

import com.bingzer.android.driven.contracts.Task;

import java.util.List;

public interface RemoteFile {
    String getId();

    String getDownloadUrl();

    boolean isDirectory();

    String getType();

    String getName();

    boolean hasDetails();

    boolean fetchDetails();

    void fetchDetailsAsync(Task<Boolean> task);

    String share(String user);

    String share(String user, int kind);

    void shareAsync(String user, Task<String> task);

    void shareAsync(String user, int kind, Task<String> task);

    List<RemoteFile> list();

    void listAsync(Task<List<RemoteFile>> task);

    RemoteFile create(LocalFile localFile);

    RemoteFile create(String name);

    void createAsync(LocalFile localFile, Task<RemoteFile> task);

    void createAsync(String name, Task<RemoteFile> task);

    RemoteFile get(String name);

    void getAsync(String name, Task<RemoteFile> task);

    boolean rename(String name);

    void renameAsync(String name, Task<Boolean> task);

    boolean delete();

    void deleteAsync(Task<Boolean> task);

    boolean upload(LocalFile localFile);

    void uploadAsync(LocalFile localFile, Task<Boolean> task);

    boolean download(LocalFile localFile);

    void downloadAsync(LocalFile localFile, Task<Boolean> task);
}
