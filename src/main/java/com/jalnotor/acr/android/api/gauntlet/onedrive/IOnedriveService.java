/*
 * Declares the OneDrive HTTP calls for Retrofit: two form-encoded token requests for the login
 * host and four drive reads for the Graph host. OnedriveApi builds it on one base URL at a time,
 * so token calls and drive calls each need the matching instance.
 */
package com.jalnotor.acr.android.api.gauntlet.onedrive;

import com.jalnotor.acr.android.api.gauntlet.box.BoxAccessToken;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

public interface IOnedriveService {

    /**
     * With encoded = true, redirect_uri is sent exactly as given, which is why OnedriveApi
     * URL-decodes it first.
     */
    @FormUrlEncoded
    @POST("/common/oauth2/v2.0/token")
    Call<BoxAccessToken> authToken(@Field("grant_type") String grantType,
                                   @Field("code") String code,
                                   @Field("client_id") String clientId,
                                   @Field("client_secret") String clientSecret,
                                   @Field(value = "redirect_uri", encoded = true) String redirectUri);

    @FormUrlEncoded
    @POST("/common/oauth2/v2.0/token")
    Call<BoxAccessToken> refreshToken(@Field("grant_type") String grantType,
                                      @Field("refresh_token") String refreshToken,
                                      @Field("client_id") String clientId,
                                      @Field("client_secret") String clientSecret);

    /**
     * Answers with the drive itself, and that drive's id is the one that folders expects.
     */
    @GET("/me/drive")
    Call<OnedriveItem> allFolders();

    @GET("/drives/{id}/root/children")
    Call<OnedriveData> folders(@Path("id") String id);

    @GET("/me/drive/items/{id}/children")
    Call<OnedriveData> folderChildren(@Path("id") String id);

    /**
     * Streaming leaves the body unbuffered, so the caller reads it straight from the connection.
     */
    @GET("/me/drive/items/{id}/content")
    @Streaming
    retrofit2.Call<ResponseBody> downloadComic(@Path("id") String id);
}
