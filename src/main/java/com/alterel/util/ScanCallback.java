package com.alterel.util;

/**
 * Hears the entries of a directory walk.
 */
public interface ScanCallback {
    void onFile(String path, long size, long mtime);
}
