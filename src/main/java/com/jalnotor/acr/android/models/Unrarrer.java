/*
 * Reads RAR archives with the de.innosystec.unrar library to count pages, extract one page by
 * index, or extract a cover. A page is a non-directory entry, outside the _MACOSX folder, whose
 * lower-cased name contains an allowed image extension. Page number N is the Nth entry of that
 * filtered list sorted case-insensitively by name, so getPagesCount, which counts the same
 * filtered set, gives the valid range. Each public method opens its own Archive, refuses encrypted
 * archives with IOException, and closes the archive before returning.
 */
package com.jalnotor.acr.android.models;

import android.content.Context;

import de.innosystec.unrar.Archive;
import de.innosystec.unrar.rarfile.FileHeader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Unrarrer {

    /**
     * A name qualifies if it contains one of these anywhere, not only as its suffix; "PAGE01.JPG"
     * lower-cases to "page01.jpg" and matches "jpg".
     */
    private static final List<String> ALLOWED_EXTENSIONS = new ArrayList<>(Arrays.asList("jpg", "jpeg", "png", "webp"));

    /**
     * This prefix is stripped only in getPagesCount; the other methods use the path exactly as
     * given.
     */
    private static final String FILE_BASEPATH = "file://";

    /**
     * Compares text, not numbers: "page10.jpg" sorts before "Page2.jpg" because '1' comes before
     * '2'.
     */
    private static final Comparator<FileHeader> fileHeaderComparator = new Comparator<FileHeader>() {
        public int compare(FileHeader pHeader1, FileHeader pHeader2) {
            return pHeader1.getFileNameString().compareToIgnoreCase(pHeader2.getFileNameString());
        }
    };

    private Unrarrer() {
    }

    /**
     * pPageNumber must lie between 0 and getPagesCount minus 1. Outside that range, List.get
     * throws IndexOutOfBoundsException, and the finally block still closes the archive.
     */
    public static String unrarPageFile(final Context pContext, final String pFilePath, final String pCacheFolder, final int pPageNumber) throws Exception {
        final File acrFile = new File(pFilePath);

        if (!acrFile.exists()) {
            throw new FileNotFoundException();
        }

        Archive rar = new Archive(acrFile);

        if (rar.isEncrypted()) {
            // This check sits before the try, so it must close the archive itself.
            rar.close();

            throw new IOException("Access denied");
        }

        try {
            List<FileHeader> fileHeaders = getFilteredHeadersList(rar.getFileHeaders());
            // Sorting fixes the order that page numbers refer to, so the same index always names
            // the same entry.
            Collections.sort(fileHeaders, fileHeaderComparator);

            FileHeader fileHeader = fileHeaders.get(pPageNumber);

            if (fileHeader != null) {
                final String imagePath = Archiver.getPageCompletePath(pContext, pCacheFolder, pPageNumber);

                // An existing file at this path is reused without checking its content, so a cache
                // folder must serve one archive only.
                if (new File(imagePath).exists()) {
                    return imagePath;
                }

                FileOutputStream os = new FileOutputStream(imagePath);
                // extractFile closes this stream, and deletes the file if extraction fails.
                extractFile(os, rar, fileHeader, imagePath);

                return imagePath;
            }

            return null;
        } finally {
            rar.close();
        }
    }

    public static int getPagesCount(final String pFilePath) throws Exception {
        String justPath = pFilePath.replace(FILE_BASEPATH, "");
        final File acrFile = new File(justPath);

        if (!acrFile.exists()) {
            throw new FileNotFoundException();
        }

        Archive rar = new Archive(acrFile);

        if (rar.isEncrypted()) {
            rar.close();

            throw new IOException("Access denied");
        }

        // Counting needs no sort, because sorting does not change the filtered size.
        int totalFiles = getFilteredHeadersList(rar.getFileHeaders()).size();

        rar.close();

        return totalFiles;
    }


    /**
     * Picks the first entry that passes the page filter in sorted order, which is the same entry
     * as page 0. Unlike a page, the cover is written under the entry's own name and is
     * re-extracted on every call.
     */
    public static String unrarCover(final Context pContext, final String pFilePath, final String pCacheFolder) throws Exception {
        final File acrFile = new File(pFilePath);

        if (!acrFile.exists()) {
            throw new FileNotFoundException();
        }

        Archive rar = new Archive(acrFile);

        if (rar.isEncrypted()) {
            rar.close();

            throw new IOException("Access denied");
        }

        FileHeader coverHeader = null;
        // Sorting this new list leaves the list returned by the archive in its own order.
        List<FileHeader> fileHeaders = new ArrayList<>(rar.getFileHeaders());

        // Alphabetical sort by default
        Collections.sort(fileHeaders, fileHeaderComparator);

        for (FileHeader fileHeader : fileHeaders) {
            if (fileHeader.isDirectory()) {
                continue;
            }

            final String headerName = fileHeader.getFileNameString();

            if (headerName.contains(Archiver.MAC_OS_FOLDER)) {
                continue;
            }

            String fileNameLow = headerName.toLowerCase(Locale.US);

            if (fileNameLow.contains(ALLOWED_EXTENSIONS.get(0))
                    || fileNameLow.contains(ALLOWED_EXTENSIONS.get(1))
                    || fileNameLow.contains(ALLOWED_EXTENSIONS.get(2))
                    || fileNameLow.contains(ALLOWED_EXTENSIONS.get(3))) {

                coverHeader = fileHeader;
                break;
            }
        }

        // Nothing qualified as an image, so the archive is closed and the call fails.
        if (coverHeader == null) {
            rar.close();

            throw new Exception("No file in archive for cover");
        }

        final String cacheLocation = Archiver.getCacheLocation(pContext, pCacheFolder);
        // The entry name can contain folders or "..", so this path is checked before any write.
        final String coverPath = cacheLocation + File.separator + coverHeader.getFileNameString();

        // Rejects names that resolve outside the cache folder, such as "../x.jpg".
        if (!isInsideFolder(cacheLocation, coverPath)) {
            rar.close();

            throw new IOException("Invalid entry name in archive");
        }

        // An entry inside a folder of the archive needs that folder in the cache too.
        new File(coverPath).getParentFile().mkdirs();
        try {
            FileOutputStream os = new FileOutputStream(coverPath);
            extractFile(os, rar, coverHeader, coverPath);
        } finally {
            rar.close();
        }

        return coverPath;
    }


    // Utils

    private static boolean isInsideFolder(final String pFolder, final String pPath) throws IOException {
        // Canonical paths resolve ".." and links. Adding a trailing separator stops "/c/abc" from
        // matching the sibling "/c/abcd/x.jpg".
        final String basePath = new File(pFolder).getCanonicalPath();
        final String targetPath = new File(pPath).getCanonicalPath();

        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Keeps the input order and only removes entries; the callers sort afterwards when they need
     * to.
     */
    private static List<FileHeader> getFilteredHeadersList(final List<FileHeader> pRawList) {
        List<FileHeader> mCleanHeaderList = new ArrayList<>();

        for (FileHeader fileHeader : pRawList) {
            if (fileHeader.isDirectory()) {
                continue;
            }

            final String headerName = fileHeader.getFileNameString();

            if (headerName.contains(Archiver.MAC_OS_FOLDER)) {
                continue;
            }

            String fileNameLow = headerName.toLowerCase(Locale.US);

            if (!fileNameLow.contains(ALLOWED_EXTENSIONS.get(0))
                    && !fileNameLow.contains(ALLOWED_EXTENSIONS.get(1))
                    && !fileNameLow.contains(ALLOWED_EXTENSIONS.get(2))
                    && !fileNameLow.contains(ALLOWED_EXTENSIONS.get(3))) {
                continue;
            }

            mCleanHeaderList.add(fileHeader);
        }

        return mCleanHeaderList;

    }

    // Extract a single archive entry to the given path
    private static void extractFile(final FileOutputStream pOs, final Archive pArchive, final FileHeader pFileHeader, final String pPath) throws Exception {
        // Failures, including Errors, are logged, the partial file removed and the failure passed
        // on, so callers never return or cache a broken page.
        BufferedOutputStream bos = new BufferedOutputStream(pOs);

        try {
            pArchive.extractFile(pFileHeader, bos);
        } catch (Exception e) {
            e.printStackTrace();
            new File(pPath).delete();
            throw e;
        } catch (Error e) {
            e.printStackTrace();
            new File(pPath).delete();
            // Errors are wrapped so that the method still throws only Exception.
            throw new Exception(e);
        } finally {
            bos.close();
        }
    }

}
