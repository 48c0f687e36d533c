package com.alterel.keniu.security.util;

import android.content.Context;

import com.alterel.keniu.security.MoSecurityApplication;

import java.io.File;

public class PathUtil {
    /**
     * The path with exactly one trailing '/'.
     */
    public static String ensureTrailingSlash(String path) {
        if (path == null || path.isEmpty()) {
            return File.separator;
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * Where the engine's database of the given name lives (the app's databases folder).
     */
    public static String getDatabasePath(String dbName) {
        Context context = MoSecurityApplication.getAppContext();
        if (context == null || dbName == null) {
            return dbName;
        }
        return context.getDatabasePath(dbName).getAbsolutePath();
    }
}
