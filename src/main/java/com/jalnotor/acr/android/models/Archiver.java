/*
 * Routes archive work to Unrarrer when ComicsManager.isRarFile reports a RAR path, and to Unzipper
 * for every other path. It also builds the cache paths those extractors write to. Page images live
 * in a per-comic folder under the external cache directory as p<N>.jpg, so a page path can be
 * computed before extraction, or without it.
 */
package com.jalnotor.acr.android.models;

import android.content.Context;
import android.util.SparseArray;

import com.jalnotor.acr.android.comics.ComicsManager;

import java.io.File;

public final class Archiver {

    /**
     * Both extractors skip any entry whose name contains this text anywhere, not only as the first
     * folder.
     */
    public static final String MAC_OS_FOLDER = "_MACOSX";

    private Archiver() {
    }

    // Doing a switch here
    public static String extractPageFile(final Context context, final String filePath, final String cacheFolder, final int pageNumber) throws Exception {
        // Anything that isRarFile rejects is handed to the zip code, whatever its extension.
        return ComicsManager.isRarFile(filePath) ? Unrarrer.unrarPageFile(context, filePath, cacheFolder, pageNumber) : Unzipper.unzipPageFile(context, filePath, cacheFolder, pageNumber);
    }

    public static String extractCover(final Context context, final String filePath, final String cacheFolder) throws Exception {
        return ComicsManager.isRarFile(filePath) ? Unrarrer.unrarCover(context, filePath, cacheFolder) : Unzipper.unzipCover(context, filePath, cacheFolder);
    }

    /**
     * Only computes paths and extracts nothing, so the files may not exist yet; pPageCount 3 maps
     * keys 0, 1 and 2 to .../p0.jpg, .../p1.jpg and .../p2.jpg, and pPageCount 0 gives an empty
     * array.
     */
    public static SparseArray<String> getComicPagesPath(final Context pContext, final String pCacheFolder, final int pPageCount) throws Exception {
        SparseArray<String> mAllPages = new SparseArray<>();

        for (int i = 0; i < pPageCount; i++) {

            String mPageFile = getPageCompletePath(pContext, pCacheFolder, i);

            mAllPages.append(i, mPageFile);
        }

        return mAllPages;
    }

    public static int getPagesCount(final String filePath) throws Exception {
        return ComicsManager.isRarFile(filePath) ? Unrarrer.getPagesCount(filePath) : Unzipper.getPagesCount(filePath);
    }

    public static String getPageCompletePath(final Context pContext, final String pCacheFolder, final int pPageNumber) {
        String cacheFilePath = getCacheLocation(pContext, pCacheFolder);
        // The name ends in .jpg whatever the entry's real format is; page 3 becomes "p3.jpg".
        final String imageName = "p" + pPageNumber + ".jpg";

        return cacheFilePath + File.separator + imageName;
    }

    public static String getCacheLocation(final Context pContext, final String pCacheFolder) {
        final String cacheLocation = pContext.getExternalCacheDir() + File.separator + pCacheFolder;
        // Creates the folder and any missing parents on every call and ignores the result, so an
        // existing folder is not an error.
        new File(cacheLocation).mkdirs();

        return cacheLocation;
    }

}
