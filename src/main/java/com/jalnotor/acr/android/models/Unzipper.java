/*
 * Reads ZIP archives with java.util.zip to count pages and extract one page by index. If the
 * standard stream yields no bytes, it falls back to Zip4j. Pages are the filtered image entries
 * sorted case-insensitively by name, the same rule Unrarrer uses. The cover is simply page 0.
 * Output files are always named p<N>.jpg inside the cache folder, never after the entry, and an
 * existing file is returned without extracting again.
 */
package com.jalnotor.acr.android.models;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Unzipper {

    /**
     * Substring match anywhere in the lower-cased name, not only at its end.
     */
    private static final List<String> ALLOWED_EXTENSIONS = new ArrayList<>(Arrays.asList("jpg", "jpeg", "png", "webp"));

    private static final String FILE_BASEPATH = "file://";

    /**
     * Case-insensitive text order: "page10.jpg" sorts before "page2.jpg".
     */
    private static final Comparator<ZipEntry> fileHeaderComparator = new Comparator<ZipEntry>() {
        public int compare(ZipEntry pHeader1, ZipEntry pHeader2) {
            return pHeader1.getName().compareToIgnoreCase(pHeader2.getName());
        }
    };

    private Unzipper() {
    }

    /**
     * An index outside the filtered list throws IndexOutOfBoundsException, and the finally block
     * still closes the ZipFile.
     */
    public static String unzipPageFile(final Context pContext, final String pFilePath, final String pCacheFolder, final int pPageNumber) throws Exception {
        final File acrFile = new File(pFilePath);

        if (!acrFile.exists()) {
            throw new FileNotFoundException();
        }

        ZipFile zipFile = new ZipFile(acrFile);

        try {
            List<ZipEntry> zipFiles = getHeadersListFromZipFile(zipFile);

            Collections.sort(zipFiles, fileHeaderComparator);

            ZipEntry currentZipEntry = zipFiles.get(pPageNumber);

            if (currentZipEntry != null) {
                final String imagePath = Archiver.getPageCompletePath(pContext, pCacheFolder, pPageNumber);

                if (new File(imagePath).exists()) {
                    return imagePath;
                }

                // extract Zip file
                if (!unzipFile(zipFile.getInputStream(currentZipEntry), new byte[4096], imagePath)) {
                    // nothing extracted: fall back to Zip4j
                    unzipFileWithZip4j(acrFile, currentZipEntry, imagePath);
                }

                // The path is returned once both extractors ran without throwing, even if the file
                // ended up empty.
                return imagePath;
            }

            return null;
        } finally {
            zipFile.close();
        }
    }

    /**
     * Because the cover is cached as p0.jpg, a later request for page 0 reuses it.
     */
    public static String unzipCover(final Context pContext, final String pFilePath, final String pCacheFolder) throws Exception {
        return unzipPageFile(pContext, pFilePath, pCacheFolder, 0);
    }

    /**
     * Extract file using standard Java methods
     *
     * @return true if any data was written
     */
    private static boolean unzipFile(final InputStream pUnzipin, final byte[] pBuffer, final String pNewFilePath) throws Exception {
        // Writes in chunks of pBuffer.length; an empty source still creates an empty file and
        // returns false. Both streams are closed, whether the copy succeeds or fails.
        boolean extracted = false;
        // Stays null if opening the file throws, so the finally block closes only what was opened.
        BufferedOutputStream bos = null;

        try {
            FileOutputStream fos = new FileOutputStream(pNewFilePath);
            bos = new BufferedOutputStream(fos, pBuffer.length);

            int len = 0;

            // Copies up to one buffer per read; a 10000-byte entry with a 4096-byte buffer takes
            // writes of 4096, 4096 and 1808 bytes.
            while ((len = pUnzipin.read(pBuffer, 0, pBuffer.length)) != -1) {
                bos.write(pBuffer, 0, len);
                extracted = true;
            }

            bos.flush();
        } catch (Exception pE) {
            pE.printStackTrace();

            throw pE;
        } finally {
            pUnzipin.close();

            if (bos != null) {
                bos.close();
            }
        }

        return extracted;
    }

    /**
     * Extract using Zip4j library
     */
    private static void unzipFileWithZip4j(final File pFile, final ZipEntry pCurrentZipEntry, final String pNewFilePath) throws Exception {
        // Reopens the archive with Zip4j and finds the entry by its name. unzipFile closes the
        // stream, and its result is not checked here.
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(pFile);

            InputStream is = zipFile.getInputStream(zipFile.getFileHeader(pCurrentZipEntry.getName()));

            unzipFile(is, new byte[2048], pNewFilePath);
        } catch (Exception pE) {
            pE.printStackTrace();
            throw pE;
        }
    }

    public static int getPagesCount(final String pFilePath) throws Exception {
        String justPath = pFilePath.replace(FILE_BASEPATH, "");
        final File acrFile = new File(justPath);

        if (!acrFile.exists()) {
            throw new FileNotFoundException();
        }

        ZipFile zipFile = new ZipFile(acrFile);

        // Counts the filtered entries without sorting, since order does not change the count.
        int totalFiles = getHeadersListFromZipFile(zipFile).size();

        zipFile.close();

        return totalFiles;
    }

    // Utils

    private static List<ZipEntry> getFilteredHeadersList(final List<ZipEntry> pRawList) throws IOException {
        List<ZipEntry> mCleanHeaderList = new ArrayList<>();

        for (ZipEntry zipEntry : pRawList) {
            // An exception on one entry is logged and only that entry is skipped; the rest are
            // still checked.
            try {
                if (zipEntry.isDirectory()) {
                    continue;
                }

                final String headerName = zipEntry.getName();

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

                mCleanHeaderList.add(zipEntry);
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }

        return mCleanHeaderList;
    }

    /**
     * Extract Zip File to intermediate data structure (ZipEntry)
     */
    private static List<ZipEntry> getHeadersListFromZipFile(final ZipFile pZipFile) throws IOException {
        List<ZipEntry> listZipEntry = new ArrayList<>();

        pZipFile.entries();
        // Collects the entries in the archive's own order before filtering.
        Enumeration enumeration = pZipFile.entries();

        while (enumeration.hasMoreElements()) {
            listZipEntry.add((ZipEntry) enumeration.nextElement());
        }

        return getFilteredHeadersList(listZipEntry);
    }

}
