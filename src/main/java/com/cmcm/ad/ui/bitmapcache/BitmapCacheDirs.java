/*
 * Static helpers that choose and create image cache directories. init stores the application
 * context and a fallback folder name, which the other methods read, so init should run before
 * them. ensureDir prefers external storage when it is mounted and otherwise uses the app's
 * internal files path. It also places a holder file, such as .nomedia, in the directory.
 */
package com.cmcm.ad.ui.bitmapcache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.ad.AdSdkManager;

import java.io.File;
import java.io.IOException;

public class BitmapCacheDirs {

    /**
     * Set to true only by init.
     */
    static boolean initialized;

    private static BitmapCacheDirs instance;

    private static Context appContext;

    private static String cacheName;

    public static void init(Context context, String cacheName) {
        initialized = true;
        initContext(context);
        BitmapCacheDirs.cacheName = cacheName;

    }

    /**
     * A null context falls back to the context held by AdSdkManager.
     */
    private static void initContext(Context context) {
        if(context != null) {
            appContext = context.getApplicationContext();
        } else {
            appContext = AdSdkManager.getInstance().getContext();
        }
    }

    public static String ensureDir(String dirName, String holderName) {
        String file_path = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file_path = getSdcardDir(dirName);
        } else {
            // Builds a path of the form /data/data/<package>/files followed by dirName, so dirName
            // must start with a slash, as /iconcache/ does.
            String dataDir = Environment.getDataDirectory() + "/data/" + appContext.getPackageName() + "/files";
            file_path = dataDir + dirName;
        }

        if (TextUtils.isEmpty(file_path)) {
            return null;
        }
        File f;
        try {
            f = new File(file_path);
            // holder is created in the directory whenever it lacks one, new or not. null means the
            // directory could not be made.
            if (f.exists() || f.mkdirs()) {
                File holder = new File(file_path, holderName);
                if (!holder.exists()) {
                    holder.createNewFile();
                }
            } else {
                file_path = null;
            }
            return file_path;
        } catch (IOException e) {
            return null;
        }
    }

    public static String getIconCacheDir() {
        // .nomedia tells the Android media scanner to skip the folder, so cached icons do not
        // appear in galleries.
        return ensureDir("/iconcache/", ".nomedia");
    }

    public static String getSdcardDir(String relativeFile) {
        String ex_sd = getExternalCachePath();
        Log.e("project", "extsdcard==" + ex_sd);
        String build_file_dir = null;
        if (ex_sd != null) {
            build_file_dir = ex_sd + relativeFile;

            File file = new File(build_file_dir);
            // A regular file in the way is deleted so the directory can be made; an existing
            // directory is left alone.
            if (!file.exists() || (file.exists() && file.isFile())) {
                file.delete();
                file.mkdirs();
            }
            // Returning null here makes ensureDir return null as well.
            if (file.exists() && file.isDirectory()) {
                return build_file_dir;
            }
        }
        return null;
    }

    /**
     * 优先使用应用外部文件目录，否则使用外部存储下的 cacheName 目录
     */
    public static String getExternalCachePath() {
        String path = null;
        File dir = null;
        try {
            dir = getExternalFilesDir();
        } catch (NullPointerException e) {
        }
        // The external files directory may be null when storage is unavailable.
        if (dir != null && dir.exists()) {
            path = dir.getAbsolutePath();
        }
        try {
            if (path == null && Environment.getExternalStorageDirectory() != null) {
                // Fallback path: the external storage root plus cacheName.
                path = new File(Environment.getExternalStorageDirectory(), cacheName).getAbsolutePath();
            }
            // Makes sure the chosen directory exists before the path is returned.
            new File(path + "/").mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static File getExternalFilesDir() {
        File dir = null;
        try {
            // Exceptions from the platform call are swallowed and reported as a null directory.
            dir = appContext.getExternalFilesDir(null);
        } catch (NullPointerException | SecurityException | ArrayIndexOutOfBoundsException e) {
        }
        return dir;
    }

}
