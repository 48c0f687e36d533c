package com.alterel.scanengin;

import com.alterel.model.FileItem;

import java.io.File;

/**
 * Files waiting to be looked at.
 */
public interface FileQueue {
    boolean enqueueFile(File file);

    File getCurrentFile();

    FileItem dequeueItem();
}
