/*
 * Reads a whole stream into a UTF-8 string, and copies a file to a destination whose parent
 * folders are created first.
 */
package com.jalnotor.acr.android.tools;

import com.bingzer.android.driven.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File and stream helpers.
 */
public abstract class FileUtils {

    /**
     * The whole stream as UTF-8 text, then closed; null when it cannot be read.
     */
    public static String readStream(InputStream input) {
        // The resource form closes the stream on both the success and the IOException paths.
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps a multi-byte character that is split across two 8 KB
            // reads intact.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void copy(File source, File destination) throws IOException {
        // Missing parent folders are made first; a missing source makes FileInputStream throw
        // FileNotFoundException to the caller.
        destination.getParentFile().mkdirs();
        IOUtils.copyFile(new FileInputStream(source), destination);
    }
}
