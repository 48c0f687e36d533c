package com.special.network.image.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class StorageDirs {

	private static StorageDirs instance = null;
	public static boolean initialized = false;

	private static Context appContext;
	private static String dirName;

	/**
	 * Must run before createDir or getExternalFilesDirSafe, which read appContext. A null context
	 * leaves any earlier appContext unchanged.
	 */
	public static void init(Context context, String dirName) {
		initialized = true;
		setAppContext(context);
		StorageDirs.dirName = dirName;
	}

	private static void setAppContext(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	/**
	 * Returns the directory path, or null when it can't be resolved or created. A directory that
	 * already exists is returned with its nomedia marker added when it lacks one.
	 */
	public static String createDir(String dirPath, String nomediaFileName) {
		String path = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = getExternalDirPath(dirPath);
		} else {// no external storage: fall back to the app's internal files directory
			path = Environment.getDataDirectory() + "/data/" + appContext.getPackageName() + "/files" + dirPath;
		}

		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file;
		try {
			file = new File(path);
			// The nomedia marker is written whenever the directory lacks it. An
			// IOException while writing it makes the result null.
			if (file.exists() || file.mkdirs()) {
				File nomediaFile = new File(path, nomediaFileName);
				if (!nomediaFile.exists()) {
					nomediaFile.createNewFile();
				}
				return path;
			} else {
				path = null;
			}
		} catch (IOException e) {
			path = null;
		}
		return path;
	}

	public static String getIconCacheDir() {
		return createDir("/iconcache/", ".nomedia");
	}

	public static String getExternalDirPath(String dirPath) {
		boolean exist;
		String extsdcard = getExtStoragePath();
		Log.e("project", "extsdcard==" + extsdcard);
		if (extsdcard != null) {
			String path = extsdcard + dirPath;
			File file = new File(path);
			// A plain file sitting at the path is deleted so that the directory can be created
			// there.
			if (!file.exists() || file.isFile()) {
				file.delete();
				file.mkdirs();
			}
			exist = file.exists() && file.isDirectory();
		} else {
			exist = false;
		}
		if (exist) {
			return extsdcard + dirPath;
		} else {
			return null;
		}

	}

	public static String getExtStoragePath() {
		String path = null;
		File external = null;
		try {
			external = getExternalFilesDirSafe();
		} catch (NullPointerException e) {

		}

		if (external != null && external.exists()) {
			path = external.getAbsolutePath();
		}
		
        // When the app-specific directory is unavailable, dirName under the external storage root
        // is used instead.
        try {
            if (path == null && Environment.getExternalStorageDirectory() != null) {
                path = new File(Environment.getExternalStorageDirectory(), dirName).getAbsolutePath();
            }
            new File(path + "/").mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
		return path;
	}

	public static File getExternalFilesDirSafe() {
		File result = null;
		try {
			result = appContext.getExternalFilesDir(null);
		} catch (NullPointerException | SecurityException | ArrayIndexOutOfBoundsException e) {
			/* NOT need handle */
		}
		return result;
	}

}
