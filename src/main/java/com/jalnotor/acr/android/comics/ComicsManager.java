/*
 * Scans storage for comic files and mirrors them into Realm. searchForComics gathers the
 * StorageUtils storage set plus the user's SD card path, the external cache and, unless
 * rebuilding, the internal cache. getAllFilesInDirectory walks each of these recursively. The scan
 * then deletes stored non-PDF comics whose paths were not found and saves a Comic for each new
 * path. Names come from the file name through cleanFileName. Extension checks are plain substring
 * tests.
 */
package com.jalnotor.acr.android.comics;

import android.content.Context;
import android.util.Log;

import com.jalnotor.acr.android.AcrApplication;
import com.jalnotor.acr.android.models.DataContainer_;
import com.jalnotor.acr.android.realm.Comic;
import com.jalnotor.acr.android.realm.RealmGuardian;
import com.jalnotor.acr.android.tools.StorageUtils;
import com.jalnotor.acr.android.tools.Strings;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class ComicsManager {

    public static final String RAR_EXTENSION = ".rar";
    public static final String CBR_EXTENSION = ".cbr";
    public static final String FILE_URI_PREFIX = "file://";
    public static final String ZIP_EXTENSION = ".zip";
    public static final String CBZ_EXTENSION = ".cbz";
    public static final String PDF_EXTENSION = ".pdf";
    public static final String EPUB_EXTENSION = ".epub";
    public static final String JSON_EXTENSION = ".json";
    public static final String MOON_READER = ".MoonReader";

    private static final String DRIVE_PACKAGE_NAME = "com.google.android.apps.docs";

    private static final String EMPTY_STRING = "";
    public static final String DOT = ".";

    public static boolean searchForComics(final Context context, final boolean rebuildRealm, final boolean pdfEnabled) {
        // The returned set is changed below when the SD card path is added.
        HashSet<String> workingDirectories = StorageUtils.getStorageSet(context, rebuildRealm);

        Set<String> finalFilePaths = new HashSet<>();

        // Requires a current user, because getCurrentUser() is used without a null check.
        if (!Strings.isNullOrEmpty(DataContainer_.getInstance_(context).getCurrentUser().sdCardPath)) {
            workingDirectories.add(DataContainer_.getInstance_(context).getCurrentUser().sdCardPath);
        }

        for (String filePath : workingDirectories) {
            // Each walk returns its own set; merging into a HashSet collapses paths found under
            // more than one root.
            finalFilePaths.addAll(getAllFilesInDirectory(context, finalFilePaths, filePath, pdfEnabled));
        }

        if (context.getExternalCacheDir() != null) {
            finalFilePaths.addAll(getAllFilesInDirectory(context, finalFilePaths, context.getExternalCacheDir().getAbsolutePath(), pdfEnabled));
        }

        // When rebuilding, the internal cache is not scanned, so non-PDF comics stored only there
        // are deleted by deleteMissingComics.
        if (!rebuildRealm) {
            finalFilePaths.addAll(getAllFilesInDirectory(context, finalFilePaths, context.getCacheDir().toString(), pdfEnabled));
        }

        Log.d("ACR", "Comics found: " + finalFilePaths.size() + "/SD card: " + rebuildRealm);

        boolean hasNewComics = false;

        Realm realm = RealmGuardian.getRealm(context);

        // Runs before the insert loop, even when nothing was found: an empty scan deletes every
        // stored non-PDF comic.
        deleteMissingComics(finalFilePaths, realm);

        if (finalFilePaths.size() > 0) {
            HashSet<String> comicsNamesFound = new HashSet<>();
            for (String filePath : finalFilePaths) {
                // Paths already in Realm are skipped, so rescans don't duplicate them.
                if (!RealmGuardian.isComicExistingByFilePath(realm, filePath)) {
                    final String comicName = getComicNameFromPath(filePath);
                    // Two new files with the same cleaned name keep only the first one iterated,
                    // in HashSet order, yet hasNewComics is still set for the skipped one.
                    // Example: "/a/Saga_1.cbz" and "/b/Saga 1.cbr" both become "Saga 1".
                    if (!comicsNamesFound.contains(comicName)) {
                        Comic comic = new Comic(comicName, filePath);
                        comic.setIsPdf(isPdfFile(filePath));
                        RealmGuardian.saveComic(realm, comic);

                        comicsNamesFound.add(comicName);
                    }
                    hasNewComics = true;
                }
            }
        }
        realm.close();

        return hasNewComics;
    }

    /**
     * Adds one comic outside a scan. Unlike searchForComics, it does no name de-duplication and
     * only checks for the PDF extension.
     */
    public static void addComicFromPath(final Context context, final String filePath) {
        Realm realm = RealmGuardian.getRealm(context);

        if (!RealmGuardian.isComicExistingByFilePath(realm, filePath)) {
            final String comicName = getComicNameFromPath(filePath);
            Comic comic = new Comic(comicName, filePath);
            comic.setIsPdf(isPdfFile(filePath));
            RealmGuardian.saveComic(realm, comic);
        }

        realm.close();
    }

    /**
     * A null Realm skips deletion entirely.
     */
    private static void deleteMissingComics(Set<String> finalFilePaths, Realm realm) {
        if (realm != null) {
            List<Comic> comicsToDelete = new ArrayList<>();

            // Comics are collected first and deleted in one call after the loop, rather than
            // during iteration over the Realm results.
            for (Comic comic : RealmGuardian.getAllComics(realm)) {
                if (!finalFilePaths.contains(comic.getFilePath())) {
                    // PDF paths are kept even when not found, so PDFs survive scans run with
                    // pdfEnabled false.
                    if (!isPdfFile(comic.getFilePath())) {
                        comicsToDelete.add(comic);
                    }
                }
            }

            RealmGuardian.deleteComic(realm, comicsToDelete);
        }
    }

    /**
     * Recursive walk that returns matching file paths under folderSource. A missing folder, a null
     * listFiles result, or a path containing the Drive package name gives an empty set.
     */
    private static Set<String> getAllFilesInDirectory(final Context context, final Set<String> existingfilePaths, final String folderSource, final boolean pdfEnabled) {
        Set<String> filePaths = new HashSet<>();
        File directory = new File(folderSource);

        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null && !folderSource.contains(DRIVE_PACKAGE_NAME)) {
                for (File file : files) {
                    // Tests the folder path string as given, not each child, so a folderSource
                    // that starts with a dot skips all of its entries.
                    if (!folderSource.startsWith(DOT)) {
                        if (file.isDirectory()) {
                            filePaths.addAll(getAllFilesInDirectory(context, existingfilePaths, file.getPath(), pdfEnabled));
                        } else {
                            // Lowercased with the default locale so ".CBZ" matches; names starting
                            // with a dot are skipped next.
                            String currentFileName = file.getName().toLowerCase(Locale.getDefault());

                            if (!currentFileName.startsWith(DOT)) {
                                // EPUB builds collect only .epub files outside MOON_READER paths;
                                // other builds collect .cbz and .cbr, plus .pdf when pdfEnabled is
                                // set.
                                if (AcrApplication.getAppType(context) == AcrApplication.APP_TYPE.EPUB) {
                                    if (currentFileName.contains(EPUB_EXTENSION)) {
                                        if (!file.getPath().contains(MOON_READER)) {
                                            filePaths.add(file.getPath());
                                        }
                                    }
                                } else {

                                    // These are contains tests, not endsWith, so "x.cbz.part" also
                                    // matches.
                                    if (currentFileName.contains(CBZ_EXTENSION) || currentFileName.contains(CBR_EXTENSION)
                                            || (pdfEnabled && currentFileName.contains(PDF_EXTENSION))) {
                                        filePaths.add(file.getPath());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return filePaths;
    }

    public static String getComicNameFromPath(final String filePath) {
        // Takes the text after the last "/" (trailing empty parts are dropped). Example:
        // "/sd/Comics/Saga_%231.cbz" gives "Saga #1".
        String[] split = filePath.split("\\/");
        return cleanFileName(split[split.length - 1]);
    }

    /**
     * Builds a compact token. "Saga #1-2.cbz" gives "Saga_12cbz". "%23" survives the earlier
     * removals and becomes "ep", so "Saga%231" gives "Sagaep1".
     */
    public static String cleanComicName(final String comicName) {
        String cleanedName = comicName;
        cleanedName = cleanedName.replace("#", "");
        cleanedName = cleanedName.replace("/", "");
        cleanedName = cleanedName.replace("-", "");
        cleanedName = cleanedName.replace(" ", "_");
        cleanedName = cleanedName.replace(".", "");
        cleanedName = cleanedName.replace("%23", "ep");
        return cleanedName;
    }

    /**
     * The replacements are case-sensitive and apply to every occurrence: ".CBZ" stays, "a.cbz.cbz"
     * becomes "a", and .zip and .rar are not removed.
     */
    public static String cleanFileName(final String fileName) {
        String newName = fileName;
        newName = newName.replace("_", " ");
        newName = newName.replace("%20", " ");
        newName = newName.replace("%23", "#");
        newName = newName.replace(CBZ_EXTENSION, EMPTY_STRING);
        newName = newName.replace(CBR_EXTENSION, EMPTY_STRING);
        newName = newName.replace(PDF_EXTENSION, EMPTY_STRING);
        newName = newName.replace(EPUB_EXTENSION, EMPTY_STRING);
        return newName;
    }

    /**
     * Case-sensitive substring test on the raw path: "x.rar" and "x.cbr" match, but "X.CBR" does
     * not; isPdfFile works the same way.
     */
    public static boolean isRarFile(final String filePath) {
        return filePath.contains(RAR_EXTENSION) || filePath.contains(CBR_EXTENSION);
    }

    public static boolean isPdfFile(final String filePath) {
        return filePath.contains(PDF_EXTENSION);
    }
}
