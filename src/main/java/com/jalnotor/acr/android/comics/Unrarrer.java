package com.jalnotor.acr.android.comics;

import android.content.Context;
import android.util.Log;

import com.jalnotor.acr.android.interfaces.IProgressListener;
import com.jalnotor.acr.android.models.Comic;
import com.jalnotor.acr.android.tools.DataContainer;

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
import java.util.List;
import java.util.Locale;

public class Unrarrer {

    /**
     * Removed from incoming archive paths; unrarFirstFile puts it back in front of the stored
     * cover path.
     */
    private static final String FILE_BASEPATH = "file://";
    /**
     * Only indexes 0 to 2 are read, and each is matched as a substring of the lowercased entry
     * name.
     */
    private static final List<String> ALLOWED_EXTENSIONS = new ArrayList<>(Arrays.asList("jpg", "jpeg", "png"));

    /**
     * selectedComic must be set before the call: its page list is cleared first, so a null comic
     * throws and a reopened comic doesn't keep old pages. Missing or encrypted archives throw to
     * the caller. A single entry that fails to extract is only logged and left out of the pages.
     */
    public static void unrar(Context context, String fileDirectory, String archiveName, IProgressListener progressListener
    ) throws Exception {
        Archive archive = null;

        try {
            String extractPath = context.getCacheDir() + File.separator +
                    ComicsManager.cleanName(archiveName);

            File extractFolder = new File(extractPath);
            // mkdir makes only the last level, since getCacheDir already exists, and its result is
            // ignored, so re-extracting into an existing folder works.
            extractFolder.mkdir();

            String archivePath = fileDirectory.replace(FILE_BASEPATH, "");

            File archiveFile = new File(archivePath);

            if (!archiveFile.exists())
                throw new FileNotFoundException();

            archive = new Archive(archiveFile);

            if (archive.isEncrypted()) {
                archive.close();
                throw new IOException("Access denied");
            }

            FileHeader fh;

            String nameOfFile;
            FileOutputStream fo = null;

            DataContainer.getInstance().selectedComic.listPages.clear();

            StringBuilder stringBuilder = new StringBuilder();
            int count = 0;

            List<FileHeader> fileHeaders = archive.getFileHeaders();
            int total = fileHeaders.size();

            for (FileHeader fileHeader : fileHeaders) {
                fh = fileHeader;

                nameOfFile = ComicsManager.cleanName(fh.getFileNameString());

                stringBuilder.append(extractPath);
                stringBuilder.append(File.separator);
                stringBuilder.append(nameOfFile);

                String newFileLocation = stringBuilder.toString();

                boolean extracted = extractFile(fo, archive, fh, newFileLocation);

                count++;

                if (extracted && DataContainer.getInstance().selectedComic != null) {
                    if (!DataContainer.getInstance().selectedComic.listPages.contains(newFileLocation)) {
                        // The entry's name is lowercased only for the extension check (the
                        // folder named after the comic is left out); the stored page keeps the
                        // cleaned original name.
                        String nameOfFileLow = nameOfFile.toLowerCase(Locale.US);

                        // The extension text can match anywhere in the name, not only at the end.
                        if (nameOfFileLow.contains(ALLOWED_EXTENSIONS.get(0)) ||
                                nameOfFileLow.contains(ALLOWED_EXTENSIONS.get(1)) ||
                                nameOfFileLow.contains(ALLOWED_EXTENSIONS.get(2))) {
                            DataContainer.getInstance().selectedComic.addPage(nameOfFile);
                        }
                    }
                }

                // The builder is reused across entries; without this reset each new path would be
                // appended to the previous one.
                stringBuilder.setLength(0);

                // Progress is sent after every third entry: with 7 entries the listener hears (3,
                // 7) and (6, 7), and the final count is reported only when the total is a multiple
                // of 3.
                if (count % 3 == 0 && progressListener != null)
                    progressListener.onLoadingProgressEvent(count, total);
            }

            Log.d("ACR", "Pages count: " + DataContainer.getInstance().selectedComic.listPages.size());
            DataContainer.getInstance().selectedComic.baseFilesFolderPath = extractPath;
            // Case-insensitive text order, not numeric: "Page10.jpg" sorts before "page2.jpg"
            // because '1' < '2'.
            Collections.sort(DataContainer.getInstance().selectedComic.listPages, String.CASE_INSENSITIVE_ORDER);
        } catch (Exception e) {
            // Rethrown unchanged; the finally block still closes the archive.
            throw e;
        } finally {
            if (archive != null) {
                archive.close();
            }
        }
    }

    /**
     * Java passes references by value, so assigning outputStream here never changes the caller's
     * variable. Both Exceptions and Errors are logged and swallowed; the result tells whether the
     * entry was written whole. The output is closed either way.
     */
    private static boolean extractFile(FileOutputStream outputStream, Archive archive,
                                       FileHeader fh, String newFileLocation) throws Exception {
        BufferedOutputStream os = null;

        try {
            outputStream = new FileOutputStream(newFileLocation);

            os = new BufferedOutputStream(outputStream);
            archive.extractFile(fh, os);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                // Closing the buffered stream flushes it and closes the file beneath; if the file
                // couldn't be opened, os is still null and nothing is closed.
                os.close();
            }
        }

        return false;
    }

    /**
     * Extracts only header 0, in archive order rather than the sorted page order. The comic's
     * folder and cover are set only when that entry was written and its name contains an image
     * extension; otherwise the comic is left unchanged. Failures inside, such as a missing file or
     * an encrypted or empty archive, are logged and swallowed; only an IOException from the final
     * close can reach the caller.
     */
    public static void unrarFirstFile(Context context, Comic comic, String fileDirectory, String archiveName
    ) throws IOException {
        Archive archive = null;

        try {
            String extractPath = context.getCacheDir() + File.separator +
                    ComicsManager.cleanName(archiveName);

            File extractFolder = new File(extractPath);
            extractFolder.mkdir();

            String archivePath = fileDirectory.replace(FILE_BASEPATH, "");

            File archiveFile = new File(archivePath);

            if (!archiveFile.exists())
                throw new FileNotFoundException();

            Log.d("ACR", "Trying to open comic archive at " + archiveFile.getAbsolutePath());
            archive = new Archive(archiveFile);

            if (archive.isEncrypted()) {
                archive.close();
                throw new IOException("Access denied");
            }

            FileHeader fh;

            FileOutputStream outputStream = null;

            fh = archive.getFileHeaders().get(0);

            String nameOfFile = ComicsManager.cleanName(fh.getFileNameString());
            String newFileLocation = extractPath + File.separator + nameOfFile;

            boolean extracted = extractFile(outputStream, archive, fh, newFileLocation);

            String fileLocationLowerCase = nameOfFile.toLowerCase(Locale.US);

            if (extracted && (fileLocationLowerCase.contains(ALLOWED_EXTENSIONS.get(0)) ||
                    fileLocationLowerCase.contains(ALLOWED_EXTENSIONS.get(1)) ||
                    fileLocationLowerCase.contains(ALLOWED_EXTENSIONS.get(2)))) {
                comic.baseFilesFolderPath = extractPath;
                comic.coverPath = FILE_BASEPATH + newFileLocation;
            }
        } catch (Exception e) {
            Log.e("ACR", "OMG we fail at unrar", e);
        } finally {
            if (archive != null) {
                archive.close();
            }
        }
    }
}
