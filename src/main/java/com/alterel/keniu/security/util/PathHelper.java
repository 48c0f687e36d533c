package com.alterel.keniu.security.util;

public class PathHelper {
    /** the database of extra folders the APK scan looks into */
    public static final String SCAN_PATH_DB = "cm_scanpath.db";

    /**
     * The path of the scan-path database (under the app's databases folder).
     */
    public static String getScanPathDbName() {
        return PathUtil.getDatabasePath(SCAN_PATH_DB);
    }

    /**
     * The path with exactly one trailing separator.
     */
    public static String appendSeparator(String path) {
        return PathUtil.ensureTrailingSlash(path);
    }
}
