/*
 * Wraps a Retrofit IBoxService whose setup depends on sign-in state. initApiForAuth builds a
 * client without credentials for token requests, and initApiForAccess rebuilds it with a Bearer
 * header. The token is kept as BoxAccessToken JSON in preferences; saveToken writes it and
 * switches the service to access mode. Listing and downloading first call refreshIfExpired, which
 * may trade the refresh token and rebuild the service; a failed refresh clears the credentials.
 * boxService is null until an init method has run, so one must come before any request.
 */
package com.jalnotor.acr.android.api.gauntlet.box;

import com.bingzer.android.driven.LocalFile;
import com.bingzer.android.driven.RemoteFile;
import com.bingzer.android.driven.StorageProvider;
import com.bingzer.android.driven.utils.IOUtils;
import com.google.gson.Gson;
import com.jalnotor.acr.android.api.gauntlet.CloudRemoteFile;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.tools.PrefsManager;
import com.jalnotor.acr.android.tools.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Box client: OAuth token (kept as JSON in preferences and refreshed once expired), folder items
 * and file contents.
 */
public class BoxApi {

    /**
     * Used as the base URL unless the PREFS_BOX_HOST preference holds another one, through
     * GauntletHelper.getHost.
     */
    public static final String BOX_HOST = "https://api.box.com/";
    public static final String PREFS_BOX_HOST = "PREFS_BOX_HOST";
    public static final String BOX_AUTHORIZE_HOST = "https://app.box.com/api/";
    public static final String PREFS_BOX_AUTHORIZE_HOST = "PREFS_BOX_AUTHORIZE_HOST";
    /**
     * The id that names the root folder in folder requests.
     */
    public static final String ROOT_FOLDER_ID = "0";
    /**
     * A non-null value under this key is what isAuthenticated treats as signed in.
     */
    public static final String PREFS_ACCESS_TOKEN = "PREFS_ACCESS_TOKEN_BOX";

    private IBoxService boxService;

    /**
     * Token requests carry no Authorization header; the client id and secret go in the request
     * fields instead.
     */
    public void initApiForAuth() {
        boxService = new Retrofit.Builder()
                .baseUrl(GauntletHelper.getHost(PREFS_BOX_HOST, BOX_HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IBoxService.class);
    }

    public boolean initApiForAccess(final String accessToken) {
        // Null or empty leaves the current service as it was and reports false.
        if (Strings.isNullOrEmpty(accessToken)) {
            return false;
        }
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is captured when the client is built, so a new token needs a rebuild,
                // which saveToken does.
                Request request = chain.request().newBuilder().addHeader("Authorization", "Bearer " + accessToken).build();
                return chain.proceed(request);
            }
        }).build();
        boxService = new Retrofit.Builder()
                .baseUrl(GauntletHelper.getHost(PREFS_BOX_HOST, BOX_HOST))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(IBoxService.class);
        return true;
    }

    /**
     * Trades the code of the sign-in redirect for a token, saved on success.
     */
    public boolean getAccessTokenFromWebview(String code) {
        BoxAccessToken token = null;
        try {
            // execute() is a blocking call, so this must run off the Android main thread; an error
            // status gives a null body, which saveToken rejects.
            token = boxService.authToken("authorization_code", code,
                    GauntletHelper.BOX_CLIENT_ID, GauntletHelper.BOX_CLIENT_SECRET).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saveToken(token);
    }

    private boolean saveToken(BoxAccessToken token) {
        // Rejects a missing body, any error field, and a body without an access token.
        if (token == null || !Strings.isNullOrEmpty(token.error) || Strings.isNullOrEmpty(token.accessToken)) {
            return false;
        }
        // lastRequest was set when Gson built the object from the response, so it is saved too,
        // and expiry counts from then: a token saved at time T is expired after T plus 55 minutes.
        PrefsManager.edit(PREFS_ACCESS_TOKEN, new Gson().toJson(token));
        initApiForAccess(token.accessToken);
        return true;
    }

    public String getAccessTokenFromCache() {
        BoxAccessToken token = getAccessFromCache();
        return token == null ? null : token.accessToken;
    }

    public BoxAccessToken getAccessFromCache() {
        String json = PrefsManager.getString(PREFS_ACCESS_TOKEN);
        return json == null ? null : new Gson().fromJson(json, BoxAccessToken.class);
    }

    public boolean isAuthenticated() {
        // Checks only that a token is stored, not whether it has expired.
        return PrefsManager.getString(PREFS_ACCESS_TOKEN) != null;
    }

    public void clearCredentials() {
        PrefsManager.edit(PREFS_ACCESS_TOKEN, null);
    }

    /**
     * An expired token is refreshed before the call; a token that cannot be refreshed signs out.
     */
    private boolean refreshIfExpired() {
        BoxAccessToken token = getAccessFromCache();
        // No stored token means no request can be made, so callers return null or false.
        if (token == null) {
            return false;
        }
        if (!token.isExpired()) {
            return true;
        }
        // Rebuilds without the old Bearer header for the refresh call; on success saveToken
        // rebuilds the service again with the new token.
        initApiForAuth();
        BoxAccessToken refreshed = null;
        try {
            refreshed = boxService.refreshToken("refresh_token", token.refreshToken,
                    GauntletHelper.BOX_CLIENT_ID, GauntletHelper.BOX_CLIENT_SECRET).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A network error, an error response or a body without a token all end here, so the user
        // has to sign in again and the caller gets false.
        if (!saveToken(refreshed)) {
            clearCredentials();
            return false;
        }
        return true;
    }

    public BoxFolder getFolder(String folderId) {
        if (!refreshIfExpired()) {
            return null;
        }
        try {
            // One request per folder: the limit and offset of the answer are not followed up here,
            // and any failure returns null.
            return boxService.folders(folderId).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<RemoteFile> convertBoxFolderToRemoteFiles(StorageProvider storageProvider, BoxFolder folder) {
        List<RemoteFile> cloud = new ArrayList<>();
        // Never null: a missing folder or item list gives an empty list.
        if (folder == null || folder.listItems == null) {
            return cloud;
        }
        for (BoxItem item : folder.listItems) {
            // The download URL is left empty because downloads go through the provider by id.
            cloud.add(new CloudRemoteFile(storageProvider, item.id, item.name, "", item.isFolder()));
        }
        return cloud;
    }

    public boolean download(RemoteFile remoteFile, LocalFile localFile) {
        try {
            // The refresh runs inside the try, so any exception from it or from the copy ends in
            // false.
            if (!refreshIfExpired()) {
                return false;
            }
            ResponseBody body = boxService.downloadComic(remoteFile.getId()).execute().body();
            // Retrofit gives a null body for an error status, so nothing is written then.
            if (body == null) {
                return false;
            }
            IOUtils.copyFile(body.byteStream(), localFile.getFile());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
