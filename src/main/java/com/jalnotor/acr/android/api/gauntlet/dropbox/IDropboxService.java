/*
 * Retrofit description of the Dropbox OAuth and file endpoints used by DropboxApi. The two token
 * calls post form fields to the same /oauth2/token path and differ in grant type, in the
 * credential they send and in whether redirect_uri is included. Listing posts a JSON map as the
 * body. The download call returns the raw body, with its target given in the Dropbox-API-Arg
 * header.
 */
package com.jalnotor.acr.android.api.gauntlet.dropbox;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface IDropboxService {

    //region //////// OAuth

    @FormUrlEncoded
    @POST("/oauth2/token")
    Call<DropboxAccessToken> authToken(@Field("grant_type") String grantType, @Field("code") String authToken,
                                       @Field("client_id") String clientId, @Field("client_secret") String clientSecret,
                                       @Field("redirect_uri") String redirectUri);

    /**
     * Sends no redirect_uri; the answer may omit refresh_token, which DropboxApi then copies from
     * the cached token.
     */
    @FormUrlEncoded
    @POST("/oauth2/token")
    Call<DropboxAccessToken> refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken,
                                          @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    //endregion

    //region //////// Listing

    @Headers("Content-Type: application/json")
    @POST("/2/files/list_folder")
    Call<DropboxFolder> folders(@Body Map<String, String> path);

    //endregion

    //region //////// Download

    @POST("/2/files/download")
    Call<ResponseBody> downloadComic(@Header("Dropbox-API-Arg") String path);

    //endregion
}
