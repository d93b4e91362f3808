/*
 * Retrofit description of the ComicStreamer HTTP endpoints, each sending the api_key query
 * parameter. Listing and folder calls return parsed bodies directly, while the comic download
 * returns a raw Call so the caller can read the zip body.
 */
package com.jalnotor.acr.android.api.gauntlet.comicstreamer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IComicStreamerService {

    //region //////// Listing

    @GET("/comiclist")
    ComicStreamerLibrary listComics(@Query("api_key") String apiKey);

    /**
     * The same endpoint narrowed to one folder through the folder query parameter.
     */
    @GET("/comiclist")
    ComicStreamerLibrary listComics(@Query("api_key") String apiKey, @Query("folder") String folder);

    //endregion

    //region //////// Folders

    @GET("/folders")
    ComicStreamerFolders folders(@Query("api_key") String apiKey);

    @GET("/folders/{id}")
    ComicStreamerFolders folders(@Path("id") String id, @Query("api_key") String apiKey);

    //endregion

    //region //////// Download

    @Headers("Content-Type: application/zip")
    @GET("/comic/{id}/file")
    Call<ResponseBody> downloadComic(@Path("id") String id, @Query("api_key") String apiKey);

    //endregion
}
