/*
 * Extracts ZIP comic archives into a cache folder named after the cleaned comic name, streaming
 * entries with ZipInputStream. unzip writes every file entry and adds those whose names contain an
 * image extension to DataContainer's selectedComic, then sorts its pages. unzipFirstPage writes
 * only the first file entry and uses it as a given comic's cover. Both read entry data through a
 * BufferedInputStream wrapped around the ZipInputStream and hand it to unzipFile, which copies one
 * entry per call. On newer Android versions unzip also reads the archive comment through ZipFile.
 */
package com.jalnotor.acr.android.comics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jalnotor.acr.android.models.Comic;
import com.jalnotor.acr.android.tools.DataContainer;
import com.jalnotor.acr.android.tools.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Declared abstract with only static members, so it is used without instances.
 */
public abstract class Unzipper {
    private static final String JPG = "jpg";
    private static final String JPEG = "jpeg";
    private static final String PNG = "png";
    /**
     * Text searched for in the ZIP archive comment by unzip.
     */
    public static final String CBI_TAG_DETECTOR = "ComicBookInfo";

    /**
     * selectedComic must be non-null, as its folder path is set before any entry is read. A
     * missing archive returns quietly with the comic untouched. Unlike Unrarrer.unrar the page
     * list is not cleared first, so pages are appended to what it already holds. An entry that
     * fails is printed and skipped; any other exception is logged and rethrown.
     */
    public static void unzip(Context context, String fileDirectory, String filename) throws Exception {
        ZipInputStream zipInputStream = null;

        try
        {
            String destinationFolderPath = context.getCacheDir() + File.separator +
                    ComicsManager.cleanName(filename);

            File destinationFolder = new File(destinationFolderPath);
            destinationFolder.mkdir();


            File zipFile = new File(fileDirectory);
            if (!zipFile.exists())
                return;

            DataContainer.getInstance().selectedComic.baseFilesFolderPath = destinationFolderPath;

            FileInputStream fileInputStream = new FileInputStream(fileDirectory);
            zipInputStream = new ZipInputStream(fileInputStream);
            // The ZipInputStream returns -1 at the end of each entry, so reads through this
            // wrapper stop there. BufferedInputStream does not remember that end, so after
            // getNextEntry the same wrapper reads the next entry.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(zipInputStream);

            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null)
            {
                // A failure inside one entry skips to the next; the addPage call below is reached
                // only after the entry was written without an exception.
                try {
                    if(!zipEntry.isDirectory()) {
                        // Fresh 2048-byte buffer per entry; unzipFile also uses its length as the
                        // output buffer size.
                        byte[] buffer = new byte[2048];

                        String fullFileName = destinationFolderPath +
                                File.separator +
                                ComicsManager.cleanName(zipEntry.getName());

                        unzipFile(bufferedInputStream, buffer, fullFileName);

                        String entryNameLowerCase = ComicsManager.cleanName(zipEntry.getName()).toLowerCase(Locale.US);

                        // Extension text can match anywhere in the lowercased entry name, not in
                        // the folder named after the comic. The page is stored under the cleaned
                        // entry name, not the full path.
                        if (
                                entryNameLowerCase.contains(JPG) ||
                                        entryNameLowerCase.contains(JPEG) ||
                                        entryNameLowerCase.contains(PNG)
                                )
                            DataContainer.getInstance().selectedComic.addPage(ComicsManager.cleanName(zipEntry.getName()));
                    }
                }
                catch (Exception e)
                {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }
            }
            DataContainer.getInstance().selectedComic.baseFilesFolderPath = destinationFolderPath;
            // Case-insensitive text order: "Page10.jpg" comes before "page2.jpg".
            Collections.sort(DataContainer.getInstance().selectedComic.listPages, String.CASE_INSENSITIVE_ORDER);
            zipInputStream.close();

            // ZipFile.getComment exists only from API 19 (KitKat), so older devices skip the
            // comment check. getComment gives null when the archive has no comment, which the
            // null-or-empty check covers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ZipFile zipFileObject = new ZipFile(zipFile);
                String comment = zipFileObject.getComment();
                zipFileObject.close();
                if (!Strings.isNullOrEmpty(comment) && comment.contains(CBI_TAG_DETECTOR)) {
                    return;
                }
            }
        }
        catch (Exception e) {
            // Logged and rethrown to the caller; the finally block closes the stream.
            Log.e("ACR", "OMG we fail at unzip", e);
            throw e;
        }
        finally {
            if (zipInputStream != null)
                zipInputStream.close();
        }
    }

    /**
     * Copies the current entry until read returns -1, then flushes and closes only the output,
     * also when the copy fails. The input stays open for the next entry.
     */
    private static void unzipFile(BufferedInputStream bufferedInputStream,
                                  byte[] buffer, String fileLocation) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(
                fileLocation);

        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                fileOutputStream, buffer.length);

        try {
            int count;
            // read returns -1 at the end of the current entry, not of the whole archive, which
            // ends the copy.
            while ((count = bufferedInputStream.read(buffer, 0, buffer.length)) != -1)
                bufferedOutputStream.write(buffer, 0, count);

            bufferedOutputStream.flush();
        } finally {
            bufferedOutputStream.close();
        }
    }

    public static String unzipFirstPage(Context context, Comic comic, String fileDirectory, String comicName) {
        ZipInputStream zin = null;

        try {
            ZipEntry zipEntry;
            String destinationFolderPath = context.getCacheDir() + File.separator +
                    ComicsManager.cleanName(comicName);

            File destinationFolder = new File(destinationFolderPath);
            destinationFolder.mkdir();

            File zipFile = new File(fileDirectory);

            if (!zipFile.exists())
                return null;

            // Set before anything is extracted, so it stays set even when extraction then fails.
            comic.baseFilesFolderPath = destinationFolderPath;

            FileInputStream fin = new FileInputStream(fileDirectory);
            zin = new ZipInputStream(fin);
            BufferedInputStream bif = new BufferedInputStream(zin);
            byte[] buffer;

            while ((zipEntry = zin.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    buffer = new byte[2048];

                    String fullFileName = destinationFolderPath + File.separator + ComicsManager
                                    .cleanName(zipEntry.getName());
                    unzipFile(bif, buffer, fullFileName);


                    String fileLocationLowerCase = ComicsManager.cleanName(zipEntry.getName()).toLowerCase(Locale.US);

                    if (
                            fileLocationLowerCase.contains(JPG) ||
                                    fileLocationLowerCase.contains(JPEG) ||
                                    fileLocationLowerCase.contains(PNG)
                            ) {
                        comic.coverPath = "file://" + fullFileName;
                    }

                    // Closed before the early return; the finally block closes zin once more.
                    bif.close();
                    zin.close();
                    fin.close();
                    return fullFileName;
                }
            }
            // Reached only when the archive has no file entries.
            zin.close();
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zin != null)
                    zin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
