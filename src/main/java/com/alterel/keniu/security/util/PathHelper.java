package com.alterel.keniu.security.util;

import android.content.Context;

import com.alterel.keniu.security.MoSecurityApplication;

import java.io.File;

public class PathHelper {
    /** the database of extra folders the APK scan looks into */
    public static final String SCAN_PATH_DB = "cm_scanpath.db";

    /**
     * The path of the scan-path database (under the app's databases folder).
     */
    public static String getScanPathDbName() {
        MoSecurityApplication app = MoSecurityApplication.getInstance();
        Context context = app == null ? null : app.getApplicationContext();
        if (context == null) {
            return SCAN_PATH_DB;
        }
        return context.getDatabasePath(SCAN_PATH_DB).getAbsolutePath();
    }

    /**
     * The path with exactly one trailing separator.
     */
    public static String appendSeparator(String path) {
        if (path == null) {
            return File.separator;
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
