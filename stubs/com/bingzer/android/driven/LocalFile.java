// Stand-in for the Driven cloud-storage abstraction library (not served): only the members the app
// calls and implements.
package com.bingzer.android.driven;

import java.io.File;

public class LocalFile {

    private final File file;

    public LocalFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
