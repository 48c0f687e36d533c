package com.special.picturerecovery.filter;

import com.special.picturerecovery.helper.FileType;

import java.io.File;

/**
 * Decides which files the photo scan looks at, and what type a file is (null: not a picture).
 */
public interface FileScanner {

    boolean accept(File file);

    FileType scanFile(File file);
}
