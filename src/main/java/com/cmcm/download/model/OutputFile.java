package com.cmcm.download.model;

import java.io.FileOutputStream;

public class OutputFile {
    public int id;
    public FileOutputStream stream;
    public String path;

    public OutputFile(String path, FileOutputStream stream, int id) {
        this.path = path;
        this.stream = stream;
        this.id = id;
    }
}
