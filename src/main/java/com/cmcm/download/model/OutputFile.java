/*
 * Bundles an open output stream with its file path and an integer status, all public and mutable.
 */
package com.cmcm.download.model;

import java.io.FileOutputStream;

public class OutputFile {
    public int status;
    public FileOutputStream stream;
    public String path;

    public OutputFile(String path, FileOutputStream stream, int status) {
        this.path = path;
        this.stream = stream;
        this.status = status;
    }
}
