package com.jalnotor.acr.android.api.gauntlet.dropbox;

import com.jalnotor.acr.android.api.gauntlet.CloudRemoteFile;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.tools.PrefsManager;
import com.jalnotor.acr.android.tools.Strings;
import com.bingzer.android.driven.LocalFile;
import com.bingzer.android.driven.RemoteFile;
import com.bingzer.android.driven.StorageProvider;
import com.bingzer.android.driven.utils.IOUtils;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Wraps the Dropbox HTTP API through Retrofit. The access and refresh tokens are cached together
 * as JSON in preferences under PREFS_ACCESS_TOKEN.
 */
public class DropboxApi {

    //region //////// Constants & Variables

    public static final String DROPBOX_DL_HOST = "https://content.dropboxapi.com";
    public static final String PREFS_DROPBOX_DL_HOST = "PREFS_DROPBOX_DL_HOST";
    public static final String PREFS_DROPBOX_HOST = "PREFS_DROPBOX_HOST";
    public static final String DROPBOX_WEB_HOST = "https://www.dropbox.com/";
    public static final String PREFS_DROPBOX_WEB_HOST = "PREFS_DROPBOX_WEB_HOST";
    public static final String DROPBOX_HOST = "https://api.dropboxapi.com/";
    /**
     * authToken sends this with the code, so it must match the redirect URI used when the
     * authorization code was requested.
     */
    public static final String REDIRECT_URI = "https://oauth-relay.example/oauth";

    public static final String PREFS_ACCESS_TOKEN = "PREFS_ACCESS_TOKEN_DROPBOX";

    private Retrofit restAdapter;
    private IDropboxService dropboxService;
    private IDropboxService downloadDropboxService;

    //endregion

    //region //////// Init & Auth

    /**
     * Configures the API for the authentication requests, without access token.
     */
    public void initApiForAuth() {
        // There is no interceptor here, so token requests go out without an Authorization header.
        restAdapter = new Retrofit.Builder()
                .baseUrl(GauntletHelper.getHost(PREFS_DROPBOX_HOST, DROPBOX_HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        dropboxService = restAdapter.create(IDropboxService.class);
    }

    /**
     * Configures the API calls to use the given access token.
     *
     * @return False if the access token is empty. True otherwise.
     */
    public boolean initApiForAccess(final String accessToken) {
        // An empty token leaves the services configured earlier untouched.
        if(Strings.isNullOrEmpty(accessToken)) {
            return false;
        }

        // The same interceptor adds the bearer header on both the API host and the content host.
        Interceptor accessForAPICalls = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Authorization", "Bearer " + accessToken);

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(accessForAPICalls)
                .build();

        restAdapter = new Retrofit.Builder()
                .baseUrl(GauntletHelper.getHost(PREFS_DROPBOX_HOST, DROPBOX_HOST))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        dropboxService = restAdapter.create(IDropboxService.class);

        OkHttpClient httpClientForDL = new OkHttpClient.Builder()
                .addInterceptor(accessForAPICalls)
                .build();

        // There is no converter factory, so this service can only return raw ResponseBody calls.
        downloadDropboxService = new Retrofit.Builder()
                .baseUrl(GauntletHelper.getHost(PREFS_DROPBOX_DL_HOST, DROPBOX_DL_HOST))
                .client(httpClientForDL)
                .build()
                .create(IDropboxService.class);

        return true;
    }

    /**
     * Get access token from the server, by refreshing the cached token or with the given authorization code. Also
     * configure the API on success.
     *
     * @param code Authorization code from the web view, if available.
     * @return True on success. False otherwise.
     */
    public boolean getAccessTokenFromWebview(String code) {
        Gson gson = new Gson();

        String cachedTokenAsJson = PrefsManager.getString(PREFS_ACCESS_TOKEN);
        DropboxAccessToken accessTokenObject = null;

        try {
            // A refresh is tried only when a cached token exists and no code is given. Otherwise
            // the code is exchanged for a token. dropboxService must already be built by
            // initApiForAuth or initApiForAccess.
            if(cachedTokenAsJson != null && code == null) {
                DropboxAccessToken cachedToken = gson.fromJson(cachedTokenAsJson, DropboxAccessToken.class);
                accessTokenObject = dropboxService.refreshToken("refresh_token", cachedToken.refreshToken,
                        GauntletHelper.DROPBOX_API_KEY, GauntletHelper.DROPBOX_API_SECRET).execute().body();
                // A refresh answer carries no refresh token: the cached one stays in use.
                if (accessTokenObject != null && accessTokenObject.refreshToken == null) {
                    accessTokenObject.refreshToken = cachedToken.refreshToken;
                }
            } else {
                accessTokenObject = dropboxService.authToken("authorization_code", code,
                        GauntletHelper.DROPBOX_API_KEY, GauntletHelper.DROPBOX_API_SECRET, REDIRECT_URI).execute().body();
            }
        } catch (IOException e) {
            // A failed call leaves accessTokenObject null, so nothing is saved.
            e.printStackTrace();
        }

        // A missing body and a body with a non-empty error both count as failure.
        if(accessTokenObject == null || !Strings.isNullOrEmpty(accessTokenObject.error)) {
            return false;
        }

        // The saved JSON includes lastRequest, so the expiry clock restarts from when this
        // response object was built.
        PrefsManager.edit(PREFS_ACCESS_TOKEN, gson.toJson(accessTokenObject));
        initApiForAccess(accessTokenObject.accessToken);

        return true;
    }

    /**
     * @return Null if no cached access token is found. Else, the access token.
     */
    public String getAccessTokenFromCache() {
        DropboxAccessToken accessTokenObject = getAccessFromCache();

        if(accessTokenObject == null) {
            return null;
        }

        return accessTokenObject.accessToken;
    }

    /**
     * @return Null if no cached access token is found. Else, the access object.
     */
    public DropboxAccessToken getAccessFromCache() {
        Gson gson = new Gson();
        String cachedTokenAsJson = PrefsManager.getString(PREFS_ACCESS_TOKEN);

        // Null only when nothing is stored. Malformed JSON makes Gson throw.
        return cachedTokenAsJson == null ? null : gson.fromJson(cachedTokenAsJson, DropboxAccessToken.class);
    }

    /**
     * @return True if there is an active Dropbox session.
     */
    public boolean isAuthenticated() {
        // Checks only that a token is stored, not whether it is valid or expired.
        return PrefsManager.getString(PREFS_ACCESS_TOKEN) != null;
    }

    /**
     * Clear local credentials, forcing a reauthentication by the user.
     */
    public void clearCredentials() {
        PrefsManager.edit(PREFS_ACCESS_TOKEN, null);
    }

    //endregion

    //region //////// Status

    /**
     * @param path Path to an item. Empty string means root folder.
     * @return Null on error, unauthorized or unlogged. Else, the Dropbox format folder.
     */
    public DropboxFolder getFolder(String path) {
        Map<String, String> option = new HashMap<>();
        option.put("path", path);

        try {
            retrofit2.Response<DropboxFolder> response = dropboxService.folders(option).execute();

            // The 401 is recorded separately because Retrofit gives a null body for any non-2xx
            // response.
            boolean authError = (response.code() == 401);
            DropboxFolder dropboxFoldersResponse = response.body();

            // The request failed, try to refresh the access token
            if (dropboxFoldersResponse == null) {
                DropboxAccessToken accessFromCache = getAccessFromCache();

                if(accessFromCache == null) {
                    clearCredentials();
                    return null;
                }

                // Test if the access token has expired or not: a fresh token keeps its session
                // through other errors.
                if(!accessFromCache.isExpired() && !authError) {
                    return null;
                }

                Gson gson = new Gson();

                // The token endpoint is called through the client without a bearer header.
                // initApiForAccess then rebuilds both services with the new token.
                initApiForAuth();

                DropboxAccessToken accessTokenObject = dropboxService.refreshToken("refresh_token", accessFromCache.refreshToken,
                        GauntletHelper.DROPBOX_API_KEY, GauntletHelper.DROPBOX_API_SECRET).execute().body();

                if(accessTokenObject == null) {
                    clearCredentials();
                    return null;
                }

                // A refresh answer carries no refresh token: the cached one stays in use.
                if (accessTokenObject.refreshToken == null) {
                    accessTokenObject.refreshToken = accessFromCache.refreshToken;
                }
                PrefsManager.edit(PREFS_ACCESS_TOKEN, gson.toJson(accessTokenObject));
                initApiForAccess(accessTokenObject.accessToken);

                // New call with the refreshed access token
                dropboxFoldersResponse = dropboxService.folders(option).execute().body();
            }

            return dropboxFoldersResponse;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    //endregion

    //region //////// Tools

    /**
     * Generate an array of Cloud (Gauntlet) files from a Dropbox folder.
     *
     * @param storageProvider Specified storage client.
     * @param folder Dropbox folder structure.
     * @return Empty list if there is nothing to convert. Else, the list of converted files.
     */
    public List<RemoteFile> convertDropboxFolderToRemoteFiles(StorageProvider storageProvider, DropboxFolder folder) {
        List<RemoteFile> cloud = new ArrayList<>();

        // A null folder or missing entries gives an empty list, never null.
        if(folder == null || folder.listItems == null) {
            return cloud;
        }

        for(DropboxItem item : folder.listItems) {
            // The Dropbox id becomes the remote file id. download later passes it to
            // files().download as the path.
            cloud.add(new CloudRemoteFile(storageProvider, item.id, item.name, "", item.isFolder()));
        }

        return cloud;
    }

    /**
     * Download a specific file from Dropbox.
     *
     * @param remoteFile Remote file.
     * @param localFile Destination of the file.
     * @return True on success. False otherwise
     */
    public boolean download(RemoteFile remoteFile, LocalFile localFile) {
        try {
            // Uses the Dropbox SDK with the cached access token, not downloadDropboxService.
            // Over OkHttp, the SDK trusts the JVM's certificates, and its hosts follow the settings.
            DbxRequestConfig dbxRequestConfig = DbxRequestConfig.newBuilder(GauntletHelper.DROPBOX_API_KEY)
                    .withHttpRequestor(new OkHttp3Requestor(new OkHttpClient())).build();
            DbxHost hosts = new DbxHost(authority(GauntletHelper.getHost(PREFS_DROPBOX_HOST, DROPBOX_HOST)),
                    authority(GauntletHelper.getHost(PREFS_DROPBOX_DL_HOST, DROPBOX_DL_HOST)),
                    authority(GauntletHelper.getHost(PREFS_DROPBOX_WEB_HOST, DROPBOX_WEB_HOST)), DbxHost.DEFAULT.getNotify());
            DbxClientV2 client = new DbxClientV2(dbxRequestConfig, getAccessTokenFromCache(), hosts);
            InputStream in = client.files().download(remoteFile.getId()).getInputStream();

            IOUtils.copyFile(in, localFile.getFile());
        } catch (Exception | Error e) {
            return false;
        }

        return true;
    }

    //endregion

    /** The host and port of an address, as the SDK takes its hosts. */
    private static String authority(String address) throws MalformedURLException {
        return new URL(address).getAuthority();
    }
}
