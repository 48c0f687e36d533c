package com.alterel.func.processext;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.keniu.security.util.ini.IniFile;

import java.io.File;

/**
 * The process library: an ini file of per-package process settings that the cloud update
 * replaces. The library is named either by a file name under the app's files directory or by a
 * full path (setLibName sets one of them, the other stays null); updated() reloads it.
 */
public final class IniManager {

    /** default library file under the app's files directory */
    public static final String DEFAULT_LIB_NAME = "process_lib.ini";

    private static volatile String sLibName;
    private static volatile String sLibPath;
    private static IniManager sInstance;

    private IniFile mIni;
    private String mLoadedPath;

    private IniManager() {
    }

    public static synchronized IniManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IniManager();
            sInstance.updated(context);
        }
        return sInstance;
    }

    /** Sets the library to load next: a file name under the files directory, or a full path. */
    public static void setLibName(String name, String path) {
        sLibName = name;
        sLibPath = path;
    }

    /** Reloads the library after an update; a missing file leaves no sections. */
    public synchronized void updated(Context context) {
        String path = resolvePath(context);
        mLoadedPath = path;
        mIni = (path != null && new File(path).isFile()) ? new IniFile(path) : null;
    }

    public synchronized String getString(String section, String key, String def) {
        return mIni == null ? def : mIni.getString(section, key, def);
    }

    public synchronized long getLong(String section, String key, long def) {
        return mIni == null ? def : mIni.getLong(section, key, def);
    }

    public synchronized String[] getSectionNames() {
        return mIni == null ? new String[0] : mIni.getSectionNames();
    }

    /** the file the last reload read (null when no context was given) */
    public synchronized String getLoadedPath() {
        return mLoadedPath;
    }

    private static String resolvePath(Context context) {
        if (!TextUtils.isEmpty(sLibPath)) {
            return sLibPath;
        }
        if (context == null) {
            return null;
        }
        String name = TextUtils.isEmpty(sLibName) ? DEFAULT_LIB_NAME : sLibName;
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }
}
