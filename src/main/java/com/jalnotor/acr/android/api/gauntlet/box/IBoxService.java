/*
 * Declares the Box HTTP calls as Retrofit methods: swapping an authorization code or a refresh
 * token for a BoxAccessToken, listing a folder's items and fetching a file's bytes. Each method
 * returns a Call that the caller must execute or enqueue.
 */
package com.jalnotor.acr.android.api.gauntlet.box;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * Retrofit endpoints for Box.
 */
public interface IBoxService {

    @FormUrlEncoded
    @POST("/oauth2/token")
    Call<BoxAccessToken> authToken(@Field("grant_type") String grantType, @Field("code") String code,
                                   @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    /**
     * Posts to the same token endpoint as authToken, but sends a refresh_token field in place of
     * code.
     */
    @FormUrlEncoded
    @POST("/oauth2/token")
    Call<BoxAccessToken> refreshToken(@Field("grant_type") String grantType, @Field("refresh_token") String refreshToken,
                                      @Field("client_id") String clientId, @Field("client_secret") String clientSecret);

    @GET("/2.0/folders/{id}/items")
    Call<BoxFolder> folders(@Path("id") String id);

    @GET("/2.0/files/{id}/content")
    @Streaming
    Call<ResponseBody> downloadComic(@Path("id") String id);
}
