package com.jalnotor.acr.android.api.gauntlet.onedrive;

import android.util.Log;

import com.jalnotor.acr.android.api.gauntlet.CloudRemoteFile;
import com.jalnotor.acr.android.api.gauntlet.GauntletAbstractAuthActivity;
import com.jalnotor.acr.android.api.gauntlet.GauntletHelper;
import com.jalnotor.acr.android.api.gauntlet.box.BoxAccessToken;
import com.jalnotor.acr.android.tools.PrefsManager;
import com.jalnotor.acr.android.tools.Strings;
import com.bingzer.android.driven.LocalFile;
import com.bingzer.android.driven.RemoteFile;
import com.bingzer.android.driven.StorageProvider;
import com.bingzer.android.driven.utils.IOUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps one Retrofit service that initApiForAuth and initApiForAccess each replace. Whichever ran
 * last decides the host every later call goes to.
 */
public class OnedriveApi {

    /**
     * Holds the text of the last download exception. It is static, so all instances share it, and
     * a later success does not clear it.
     */
    public static String DownloadError;

    /**
     * The three %s placeholders take, in order, the client id, the redirect URI and the state.
     */
    public static final String LOGIN_URL = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize?" +
            "client_id=%s" +
            "&scope=files.read.all" +
            "&response_type=code" +
            "&redirect_uri=%s" +
            "&display=touch" +
            "&state=%s";

    /**
     * Stores the whole BoxAccessToken as Gson JSON. Just having this entry counts as being
     * authenticated.
     */
    private static final String PREFS_ONEDRIVE_ACCESS_TOKEN = "PREFS_ACCESS_TOKEN";

    public static final String LOGIN_HOST = "https://login.microsoftonline.com/";
    public static final String PREFS_LOGIN_HOST = "PREFS_ONEDRIVE_LOGIN_HOST";
    public static final String PREFS_GRAPH_HOST = "PREFS_ONEDRIVE_GRAPH_HOST";

    private Retrofit restAdapter;
    private IOnedriveService onedriveService;

    /**
     * The drive's own id, from the last listing of "0": only the drive lists its root's children.
     */
    private String driveId;

    public void initApiForAuth() {
        restAdapter = new Retrofit.Builder()
                .baseUrl(GauntletHelper.getHost(PREFS_LOGIN_HOST, LOGIN_HOST))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        onedriveService = restAdapter.create(IOnedriveService.class);
    }

    /**
     * On a null or empty token this returns false and leaves the current service untouched.
     */
    public boolean initApiForAccess(final String accessToken) {
        if (Strings.isNullOrEmpty(accessToken)) {
            return false;
        }

        // Appends the access token to every request as a query parameter
        Interceptor requestInterceptor = new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Adds the token to each request's URL on every call, including retries.
                HttpUrl url = request.url().newBuilder()
                        .addQueryParameter("access_token", accessToken)
                        .build();
                request = request.newBuilder().url(url).build();
                return chain.proceed(request);
            }
        };
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(requestInterceptor)
                .build();

        restAdapter = new Retrofit.Builder()
                .baseUrl(GauntletHelper.getHost(PREFS_GRAPH_HOST, OnedriveStorage.ONEDRIVE_API_HOST))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        onedriveService = restAdapter.create(IOnedriveService.class);

        return true;
    }

    /**
     * With no cached token, or with a code, this exchanges the code. Otherwise (a cached token and
     * no code) it refreshes with the cached refresh token. The token endpoint is on the login host, so
     * initApiForAuth must have run first.
     */
    public boolean getAccessTokenFromWebview(String code) {
        Gson gson = new Gson();
        String accessTokenSerialized = PrefsManager.getString(PREFS_ONEDRIVE_ACCESS_TOKEN);
        String redirectUrl = null;
        BoxAccessToken holder = null;

        try {
            // Decoding undoes any percent escapes. The field is sent with encoded=true, so this
            // value goes out as-is.
            redirectUrl = URLDecoder.decode(GauntletAbstractAuthActivity.REDIRECT_URI, "UTF-8");
            if (accessTokenSerialized == null || code != null) {
                holder = onedriveService.authToken(
                        "authorization_code",
                        code,
                        GauntletHelper.ONEDRIVE_CLIENT_ID,
                        GauntletHelper.ONEDRIVE_SECRET,
                        redirectUrl
                ).execute().body();
            } else {
                holder = gson.fromJson(accessTokenSerialized, BoxAccessToken.class);
                holder = onedriveService.refreshToken(
                        "refresh_token",
                        holder.refreshToken,
                        GauntletHelper.ONEDRIVE_CLIENT_ID,
                        GauntletHelper.ONEDRIVE_SECRET
                ).execute().body();
            }
        } catch (IOException e) {
            // An IOException leaves holder null, so the method returns false below and saves
            // nothing.
            e.printStackTrace();
        }

        // If the server sends a body with a non-empty error, the token is rejected and the cache
        // keeps its old value.
        if (holder == null || !Strings.isNullOrEmpty(holder.error)) {
            return false;
        }

        // The full token, including refreshToken, is saved so that a later refresh can read it
        // back.
        String data = gson.toJson(holder);
        PrefsManager.edit(PREFS_ONEDRIVE_ACCESS_TOKEN, data);
        // This moves the service to the graph host. Any further token call needs initApiForAuth
        // again.
        initApiForAccess(holder.accessToken);

        return true;
    }

    public String getAccessTokenFromCache() {
        BoxAccessToken access = getAccessFromCache();
        if (access == null) {
            return null;
        }

        return access.accessToken;
    }

    public BoxAccessToken getAccessFromCache() {
        Gson gson = new Gson();
        String accessTokenSerialized = PrefsManager.getString(PREFS_ONEDRIVE_ACCESS_TOKEN);
        if (accessTokenSerialized == null) {
            return null;
        }

        return gson.fromJson(accessTokenSerialized, BoxAccessToken.class);
    }

    /**
     * Only checks that a saved entry exists. An expired token still counts as authenticated.
     */
    public boolean isAuthenticated() {
        String accessTokenSerialized = PrefsManager.getString(PREFS_ONEDRIVE_ACCESS_TOKEN);
        return accessTokenSerialized != null;
    }

    public void clearCredentials() {
        PrefsManager.edit(PREFS_ONEDRIVE_ACCESS_TOKEN, null);
    }

    /**
     * "0" returns a one-item list holding the drive itself. The drive's id lists its root's
     * children, and a folder's id lists that folder. The result is null after a network error or
     * an error answer. Credentials are cleared when there is no cached token or a refresh is
     * refused.
     */
    public OnedriveData getFolder(String folderId) {
        OnedriveData folderElements = null;
        retrofit2.Call<OnedriveItem> allFolders = onedriveService.allFolders();
        boolean shouldRefresh = false;

        try {
            // "0" stands for the drive root
            if (folderId.equals("0")) {
                folderElements = new OnedriveData();
                folderElements.listItems = new ArrayList<>();
                retrofit2.Response<OnedriveItem> responseAll = allFolders.execute();

                // Any non-401 code lands here. An error body is null, which leaves no answer, as for
                // a folder.
                if (responseAll.code() != 401) {
                    if (responseAll.body() != null) {
                        folderElements.listItems.add(responseAll.body());
                        driveId = responseAll.body().id;
                    } else {
                        folderElements = null;
                    }
                } else {
                    shouldRefresh = true;
                }
            } else {
                retrofit2.Response<OnedriveData> responseFolder = folderCall(folderId).execute();
                // A non-401 error gives a null body, which also leads to the refresh path below.
                if (responseFolder.code() != 401) {
                    folderElements = responseFolder.body();
                } else {
                    shouldRefresh = true;
                }
            }
        } catch (IOException e) {
            // A network failure returns right away, without trying a refresh.
            return null;
        }

        Log.d("ACR", "Should refresh: " + shouldRefresh);

        // The drive's root answer is made before its call, so a 401 there leaves it set.
        if (folderElements == null || shouldRefresh) {
            try {
                BoxAccessToken access = getAccessFromCache();
                if (access == null) {
                    clearCredentials();
                    return null;
                }

                // If the token has not expired and no 401 came back, refreshing would not help; the
                // session stays for the next try.
                if (!access.isExpired() && !shouldRefresh) {
                    return null;
                }

                Gson gson = new Gson();
                // The refresh endpoint is on the login host, so the service is rebuilt for it
                // before the call.
                initApiForAuth();
                Log.d("ACR", "Refreshing token");
                BoxAccessToken holder = onedriveService.refreshToken(
                        "refresh_token",
                        access.refreshToken,
                        GauntletHelper.ONEDRIVE_CLIENT_ID,
                        GauntletHelper.ONEDRIVE_SECRET
                ).execute().body();
                // A refused refresh signs out.
                if (holder == null || Strings.isNullOrEmpty(holder.accessToken)) {
                    clearCredentials();
                    return null;
                }

                String data = gson.toJson(holder);
                PrefsManager.edit(PREFS_ONEDRIVE_ACCESS_TOKEN, data);
                initApiForAccess(holder.accessToken);
                // The fetch is retried only once, with the new token. There is no further refresh.
                if (folderId.equals("0")) {
                    folderElements = new OnedriveData();
                    folderElements.listItems = new ArrayList<>();
                    // A Call runs once, so the retry makes a new one on the new service.
                    folderElements.listItems.add(onedriveService.allFolders().execute().body());
                } else {
                    folderElements = folderCall(folderId).execute().body();
                }
            } catch (IOException e) {
                // An IOException here leaves folderElements null, so null is returned.
                e.printStackTrace();
            }
        }

        return folderElements;
    }

    /**
     * The drive lists its root's children; a folder inside it lists its own by item id.
     */
    private retrofit2.Call<OnedriveData> folderCall(String folderId) {
        return folderId.equals(driveId) ? onedriveService.folders(folderId) : onedriveService.folderChildren(folderId);
    }

    /**
     * Never returns null; null data or a null item list gives an empty list. Every file gets "" as
     * its download URL.
     */
    public List<RemoteFile> convertOnedriveDataToRemoteFiles(StorageProvider storageProvider, OnedriveData data) {
        List<RemoteFile> remoteFiles = new ArrayList<>();
        if (data == null || data.listItems == null) {
            return remoteFiles;
        }

        for (OnedriveItem item : data.listItems) {
            RemoteFile remoteFile = new CloudRemoteFile(storageProvider, item.id, item.name, "", item.isFolder());
            remoteFiles.add(remoteFile);
        }

        return remoteFiles;
    }

    /**
     * Returns false when the body is null or on any exception. The exception text is kept in
     * DownloadError.
     */
    public boolean download(RemoteFile remoteFile, LocalFile localFile) {
        try {
            ResponseBody remoteStream = onedriveService.downloadComic(remoteFile.getId()).execute().body();

            if (remoteStream == null) {
                return false;
            }

            IOUtils.copyFile(remoteStream.byteStream(), localFile.getFile());
            return true;
        } catch (Exception e) {
            DownloadError = e.toString();
            return false;
        }
    }
}
