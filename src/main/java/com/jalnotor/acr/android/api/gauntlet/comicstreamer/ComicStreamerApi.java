/*
 * Talks to a ComicStreamer server whose host, port and api key are stored through PrefsManager.
 * initApi builds a Retrofit service from those settings, and the listing methods fetch folders and
 * comics with it. The convert methods turn those answers into RemoteFile entries, and download
 * copies one comic to a local file. The service field stays null until initApi runs with a host
 * and a positive port, and clearSavedConfiguration sets it back to null. The listing methods and
 * the download path that skips the download manager both need it set. The context, which the
 * subclass singleton supplies, is used only when downloads go through the download manager.
 */
package com.jalnotor.acr.android.api.gauntlet.comicstreamer;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.bingzer.android.driven.LocalFile;
import com.bingzer.android.driven.RemoteFile;
import com.bingzer.android.driven.StorageProvider;
import com.bingzer.android.driven.utils.IOUtils;
import com.jalnotor.acr.android.tools.PrefsManager;
import com.jalnotor.acr.android.tools.Strings;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the ComicStreamer server the user configured (host, port, api key, kept in
 * preferences): its folders, their comics and a comic's file.
 */
public class ComicStreamerApi {

    private static final String PREFS_CS_HOST = "PREFS_CS_HOST";
    private static final String PREFS_CS_PORT = "PREFS_CS_PORT";
    private static final String PREFS_CS_API_KEY = "PREFS_CS_API_KEY";
    private static final String PREFS_CS_DOWNLOAD_MANAGER = "PREFS_CS_DOWNLOAD_MANAGER";

    private IComicStreamerService service;
    private Context context;

    /**
     * The service's listing methods return their answer itself: such a call runs at once and
     * gives its body, and a failed one throws.
     */
    private static final CallAdapter.Factory BODY_ADAPTER = new CallAdapter.Factory() {
        @Override
        public CallAdapter<?, ?> get(final Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Methods declared to return Call, such as downloadComic, get no adapter here (null),
            // so Retrofit's default adapter handles them and download can execute the Call itself.
            if (getRawType(returnType) == Call.class) {
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override public Type responseType() {
                    // The declared return type is used as the body type, so the Gson converter
                    // parses the answer straight into the listing class.
                    return returnType;
                }

                @Override public Object adapt(Call<Object> call) {
                    try {
                        // Runs on the calling thread and blocks until the server answers.
                        Response<Object> response = call.execute();
                        if (!response.isSuccessful()) {
                            // Any code outside 200–299 throws, e.g. a 401 becomes "ComicStreamer
                            // answered 401", so a caller never gets a null in place of an error.
                            throw new IllegalStateException("ComicStreamer answered " + response.code());
                        }
                        return response.body();
                    } catch (IOException e) {
                        // adapt cannot declare IOException, so network failures are wrapped in an
                        // unchecked exception.
                        throw new IllegalStateException(e);
                    }
                }
            };
        }
    };

    void setContext(Context context) {
        this.context = context;
    }

    public void initApi() {
        // When no host or positive port is stored, the service field keeps whatever it held
        // before.
        if (hasServerConfigured()) {
            service = new Retrofit.Builder()
                    .baseUrl(getServerHost() + ":" + getServerPort() + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(BODY_ADAPTER)
                    .build()
                    .create(IComicStreamerService.class);
        }
    }

    public boolean hasServerConfigured() {
        // A null or empty host, or a port of 0, counts as not configured. getServerPort already
        // turns negative values into 0.
        return !Strings.isNullOrEmpty(getServerHost()) && getServerPort() > 0;
    }

    public void saveServerConfig(String host, int port, String apiKey, boolean useDownloadManager) {
        PrefsManager.edit(PREFS_CS_HOST, host);
        PrefsManager.edit(PREFS_CS_PORT, port);
        PrefsManager.edit(PREFS_CS_API_KEY, apiKey);
        PrefsManager.edit(PREFS_CS_DOWNLOAD_MANAGER, useDownloadManager);
        // Rebuilds the service straight away, so calls made after saving go to the new server.
        initApi();
    }

    public void clearSavedConfiguration() {
        PrefsManager.edit(PREFS_CS_HOST, null);
        PrefsManager.edit(PREFS_CS_PORT, 0);
        PrefsManager.edit(PREFS_CS_API_KEY, null);
        PrefsManager.edit(PREFS_CS_DOWNLOAD_MANAGER, false);
        // From here until a server is saved again, the listing methods have no service to call.
        service = null;
    }

    public String getServerHost() {
        return PrefsManager.getString(PREFS_CS_HOST);
    }

    public int getServerPort() {
        // A negative stored port reads as 0, which hasServerConfigured treats as not configured.
        return Math.max(0, PrefsManager.getInteger(PREFS_CS_PORT));
    }

    public String getServerApiKey() {
        return PrefsManager.getString(PREFS_CS_API_KEY);
    }

    /**
     * True when downloads are handed to the system's download manager.
     */
    public boolean getDownloadMethod() {
        return PrefsManager.getBoolean(PREFS_CS_DOWNLOAD_MANAGER);
    }

    public boolean exists(String folderId) {
        // Any successful answer counts as "exists". A failed request throws from BODY_ADAPTER
        // rather than returning false.
        return service.folders(folderId, getServerApiKey()) != null;
    }

    public List<ComicStreamerFolder> getFolders() {
        // Uses the folders overload that takes no folder id. Gson leaves listFolders null when the
        // answer has no folders field.
        return service.folders(getServerApiKey()).listFolders;
    }

    public ComicStreamerFolders getListFoldersInFolder(RemoteFile folder) {
        return service.folders(folder.getId(), getServerApiKey());
    }

    public List<ComicStreamerComic> getListComics(RemoteFile folder) {
        // For a folder built by convertFoldersToRemoteFiles, the download address is its path, and
        // that path tells listComics which folder to list.
        return service.listComics(getServerApiKey(), folder.getDownloadUrl()).listComics;
    }

    public List<RemoteFile> convertFoldersToRemoteFiles(StorageProvider storageProvider, List<ComicStreamerFolder> folders, String path) {
        List<RemoteFile> remoteFiles = new ArrayList<>();
        if (folders != null) {
            for (ComicStreamerFolder folder : folders) {
                // Each entry is a directory whose id comes from getId and whose download address
                // is path + "/" + name, e.g. "/root" and "Marvel" give "/root/Marvel".
                remoteFiles.add(new ComicStreamerRemoteFile(storageProvider, folder.getId(), folder.name,
                        path + "/" + folder.name, true, folder.name));
            }
        }
        return remoteFiles;
    }

    public List<RemoteFile> convertComicsToRemoteFiles(StorageProvider storageProvider, List<ComicStreamerComic> comics,
                                                       List<ComicStreamerFolder> folders, String path) {
        // Folders are listed first, then the comics, each group in server order. Null lists add
        // nothing.
        List<RemoteFile> remoteFiles = convertFoldersToRemoteFiles(storageProvider, folders, path);
        if (comics != null) {
            for (ComicStreamerComic comic : comics) {
                // The extension is cut only when a dot appears after the first character: "Saga
                // 01.cbz" becomes "Saga 01", while ".cbz" or a name without a dot stays whole.
                int extension = comic.filename.lastIndexOf('.');
                String name = extension > 0 ? comic.filename.substring(0, extension) : comic.filename;
                remoteFiles.add(new ComicStreamerRemoteFile(storageProvider, comic.id, name,
                        "/comic/" + comic.id + "/file", false, comic.filename));
            }
        }
        return remoteFiles;
    }

    public boolean download(RemoteFile remoteFile, LocalFile localFile) {
        try {
            if (getDownloadMethod()) {
                // With the download manager this returns true as soon as the request is queued,
                // before any bytes have arrived.
                return downloadWithManager(remoteFile, localFile);
            }
            // Blocks on the calling thread. Retrofit gives a null body for an unsuccessful
            // response, and that ends in false.
            ResponseBody body = service.downloadComic(remoteFile.getId(), getServerApiKey()).execute().body();
            if (body == null) {
                return false;
            }
            IOUtils.copyFile(body.byteStream(), localFile.getFile());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean downloadWithManager(RemoteFile remoteFile, LocalFile localFile) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(getServerHost() + ":" + getServerPort()
                + remoteFile.getDownloadUrl() + "?api_key=" + getServerApiKey()))
                .setTitle(remoteFile.getName())
                .setDestinationUri(Uri.fromFile(localFile.getFile()));
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        return true;
    }
}
