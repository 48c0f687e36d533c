package com.alterel.cleancloud.core.base;

import android.text.TextUtils;

import java.io.File;

/**
 * Maps the storage-relative paths the clean cloud speaks of to paths on this phone's storage
 * root, and back.
 */
public class PathMapper {

    /**
     * Chooses the entries of a folder listing.
     */
    public interface Filter {
        boolean accept(File file);
    }

    private String rootPath;

    public synchronized boolean setRootPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String root = path;
        while (root.length() > 1 && root.endsWith(File.separator)) {
            root = root.substring(0, root.length() - 1);
        }
        rootPath = root;
        return true;
    }

    public synchronized String getRootPath() {
        return rootPath;
    }

    public synchronized void clear() {
        rootPath = null;
    }

    /**
     * The relative path without leading separators; null for an empty path or one that leaves
     * the root ("..").
     */
    public String toMappedPath(String rawPath) {
        if (TextUtils.isEmpty(rawPath)) {
            return null;
        }
        String path = rawPath.replace('\\', '/');
        while (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        for (String part : path.split(File.separator)) {
            if (part.equals("..")) {
                return null;
            }
        }
        return path.isEmpty() ? null : path;
    }

    /**
     * The relative path under the storage root.
     */
    public synchronized String toAbsolutePath(String mappedPath) {
        String root = rootPath == null ? "" : rootPath;
        if (TextUtils.isEmpty(mappedPath)) {
            return root;
        }
        return root + File.separator + mappedPath;
    }
}
