// Stand-in for the old de.innosystec.unrar package name of the RAR reader: wraps a served
// com.github.junrar header.
package de.innosystec.unrar.rarfile;

public class FileHeader {

    public final com.github.junrar.rarfile.FileHeader header;

    public FileHeader(com.github.junrar.rarfile.FileHeader header) {
        this.header = header;
    }

    public String getFileNameString() {
        return header.getFileName();
    }

    public boolean isDirectory() {
        return header.isDirectory();
    }
}
