package com.alterel.model;

import java.io.File;

/**
 * A file waiting in the APK scan's queue.
 */
public class FileItem {
    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
