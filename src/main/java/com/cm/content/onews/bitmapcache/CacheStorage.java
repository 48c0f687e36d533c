/*
 * Resolves and creates on-disk cache directories, preferring external storage and falling back to
 * the app's internal files dir. init must run first. It stores the application context, used by
 * getExternalFilesDirSafe and for the internal path, and the cacheName used when falling back to
 * the external storage root. The last init call wins, and the initialized flag lets other callers
 * skip their own init.
 */
package com.cm.content.onews.bitmapcache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.special.news.channel.AppEnvUtils;

import java.io.File;
import java.io.IOException;

public class CacheStorage {
    static boolean initialized;
    private static Context appContext;
    private static CacheStorage instance;
    private static String cacheName;

    public static void init(Context ctx, String name) {
        initialized = true;
        // Stores the application context rather than ctx itself, so the static field does not keep
        // a passed activity alive.
        resolveContext(ctx);
        cacheName = name;
    }

    private static void resolveContext(Context ctx) {
        if (ctx != null) {
            appContext = ctx.getApplicationContext();
        } else {
            appContext = AppEnvUtils.getAppContext();
        }
    }

    /**
     * Returns the directory path, or null when it cannot be made; the .nomedia marker is written
     * when the directory lacks it.
     */
    public static String createDir(String relDir, String noMediaFile) {
        String path = "";
        String extDir = null;
        String folderPath = "";

        if (Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState())) {
            // When storage is mounted, a null result here is not retried on internal storage; it
            // makes createDir return null.
            extDir = getExtSdcardDir(relDir);

            path = extDir;
        } else {
            // For example, relDir "/iconcache/" gives <data dir>/data/<package>/files/iconcache/.
            folderPath = Environment.getDataDirectory() + "/data/"
                    + appContext.getPackageName() + "/files" + relDir;
            path = folderPath;
        }
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            File dir = new File(path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }

            File noMediaFileObj = new File(path, noMediaFile);
            if (!noMediaFileObj.exists()) {
                // Creates the marker only when it is missing. The result of createNewFile is not
                // checked; only an IOException returns null.
                noMediaFileObj.createNewFile();
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }

    public static String getIconCacheDir() {
        String noMediaFile = ".nomedia";
        return createDir("/iconcache/", noMediaFile);
    }

    public static String getExtSdcardDir(String relDir) {
        String extsdcard = getExternalStoragePath();
        Log.e("project", "extsdcard==" + extsdcard);
        String toSdFullPath = null;
        if (null != extsdcard) {
            toSdFullPath = extsdcard + relDir;
            File file = new File(toSdFullPath);
            // A plain file sitting at the path is deleted so that a directory can take its place.
            if (!file.exists() || file.isFile()) {
                file.delete();
                file.mkdirs();
            }
            if (file.exists() && file.isDirectory()) {
                return toSdFullPath;
            } else
                return null;
        } else
            return null;
    }

    /**
     * get external storage path
     *
     * @return path of external storage
     */
    public static String getExternalStoragePath() {
        File dir = null;
        try {
            dir = getExternalFilesDirSafe();
        } catch (NullPointerException e) {
            dir = null;
        }
        String extPath = null;

        if (dir != null) {
            // The app-specific external dir is used only if it exists. Otherwise the storage root
            // plus cacheName is used, for example <root>/news_v3 after ContentManager's init.
            if (dir.exists()) {
                extPath = dir.getAbsolutePath();
            }
        }

        try {
            if (extPath == null && Environment.getExternalStorageDirectory() != null) {
                extPath = new File(Environment.getExternalStorageDirectory(), cacheName).getAbsolutePath();
            }

            new File(extPath + "/").mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extPath;
    }

    public static File getExternalFilesDirSafe() {
        try {
            // Returns null when there is no context or the call throws one of these, and callers
            // treat null as no external storage.
            return appContext.getExternalFilesDir(null);
        } catch (NullPointerException | SecurityException | ArrayIndexOutOfBoundsException ex) {
            // external storage not available
        }

        return null;
    }
}
