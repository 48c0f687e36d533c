package com.alterel.util;

/**
 * Hears each file a path scan finds: its path, size, matched type and times (ms) and inode.
 */
public interface IPathScanCallback {
    void onFile(String path, long size, int type, long mtime, long atime, long ctime, long inode);
}
