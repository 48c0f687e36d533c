package com.alterel.util;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Walks a folder tree and reports the files whose kind is asked for (the walk the native
 * FileScanner declares, done in Java).
 */
public class PathScanner {
    /** kinds of file in scanFlags and in onFile's type */
    public static final int TYPE_APK = 4;

    /**
     * @param path             the folder to walk
     * @param progress         asked before each folder whether to stop; may be null
     * @param maxScanFileDepth deepest level (the folder itself is level 0) whose files are
     *                         reported; 0 or less means no limit
     * @param maxScanDirDepth  deepest level entered; 0 or less means no limit
     * @param maxListNum       most matching files reported from one folder; 0 or less means all
     * @param filter           folders the walk may enter (itself and below); null or empty
     *                         means all
     * @param filterDir        folders the walk leaves out (themselves and below)
     * @param scanFlags        the kinds of file to report (TYPE_APK)
     * @param callback         hears each reported file
     * @param countInfo        countInfo[0] counts the files seen, countInfo[1] the folders
     */
    public static void scan(String path, IProgressCtrl progress, int maxScanFileDepth, int maxScanDirDepth,
                            int maxListNum, List filter, List filterDir, int scanFlags,
                            IPathScanCallback callback, long[] countInfo) {
        if (path == null) {
            return;
        }
        File root = new File(path);
        if (!root.isDirectory()) {
            return;
        }
        walk(root, 0, progress, maxScanFileDepth, maxScanDirDepth, maxListNum, filter, filterDir,
                scanFlags, callback, countInfo);
    }

    private static void walk(File dir, int level, IProgressCtrl progress, int maxFileDepth, int maxDirDepth,
                             int maxListNum, List filter, List filterDir, int scanFlags,
                             IPathScanCallback callback, long[] countInfo) {
        if (progress != null && progress.isStop()) {
            return;
        }
        String dirPath = dir.getAbsolutePath();
        if (isUnder(dirPath, filterDir) || !allowed(dirPath, filter)) {
            return;
        }
        if (countInfo != null && countInfo.length > 1) {
            countInfo[1]++;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        int reported = 0;
        for (File child : children) {
            if (child.isDirectory()) {
                continue;
            }
            if (countInfo != null && countInfo.length > 0) {
                countInfo[0]++;
            }
            if (maxFileDepth > 0 && level > maxFileDepth) {
                continue;
            }
            int type = typeOf(child.getName());
            if (type == 0 || (scanFlags & type) == 0) {
                continue;
            }
            if (maxListNum > 0 && reported >= maxListNum) {
                continue;
            }
            reported++;
            if (callback != null) {
                long mtime = child.lastModified();
                callback.onFile(child.getAbsolutePath(), child.length(), type, mtime, mtime, mtime, 0);
            }
        }
        if (maxDirDepth > 0 && level >= maxDirDepth) {
            return;
        }
        if (maxFileDepth > 0 && level >= maxFileDepth) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, level + 1, progress, maxFileDepth, maxDirDepth, maxListNum, filter, filterDir,
                        scanFlags, callback, countInfo);
            }
        }
    }

    private static int typeOf(String name) {
        if (name.toLowerCase(Locale.US).endsWith(".apk")) {
            return TYPE_APK;
        }
        return 0;
    }

    /**
     * A folder may be entered when it lies under one of the filter folders, or is on the way to
     * one.
     */
    private static boolean allowed(String dirPath, List filter) {
        if (filter == null || filter.isEmpty()) {
            return true;
        }
        for (Object entry : filter) {
            if (entry == null) {
                continue;
            }
            String filterDir = trimSeparator(entry.toString());
            if (filterDir.isEmpty() || dirPath.equals(filterDir) || dirPath.startsWith(filterDir + File.separator)
                    || filterDir.startsWith(dirPath + File.separator)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isUnder(String dirPath, List dirs) {
        if (dirs == null) {
            return false;
        }
        for (Object entry : dirs) {
            if (entry == null) {
                continue;
            }
            String dir = trimSeparator(entry.toString());
            if (!dir.isEmpty() && (dirPath.equals(dir) || dirPath.startsWith(dir + File.separator))) {
                return true;
            }
        }
        return false;
    }

    private static String trimSeparator(String path) {
        while (path.length() > 1 && path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
