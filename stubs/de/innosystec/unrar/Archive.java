// Stand-in for the old de.innosystec.unrar package name of the RAR reader: hands on to the served
// com.github.junrar with the members models/Unrarrer calls.
package de.innosystec.unrar;

import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Archive {

    private final com.github.junrar.Archive archive;

    public Archive(File file) throws Exception {
        archive = new com.github.junrar.Archive(file);
    }

    public boolean isEncrypted() throws Exception {
        return archive.isEncrypted();
    }

    public List<FileHeader> getFileHeaders() {
        List<FileHeader> headers = new ArrayList<>();
        for (com.github.junrar.rarfile.FileHeader header : archive.getFileHeaders()) {
            headers.add(new FileHeader(header));
        }
        return headers;
    }

    public void extractFile(FileHeader header, OutputStream os) throws Exception {
        archive.extractFile(header.header, os);
    }

    public void close() throws IOException {
        archive.close();
    }
}
