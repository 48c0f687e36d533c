package com.alterel.security.accessibilitysuper.rom.download;

import android.content.Context;

import java.io.File;

/**
 * The downloaded ROM rules zip (cache/accessibility_super_rom.zip) and the md5 it must have.
 */
public final class RomConfigFileUtils {
    static final String ZIP_NAME = "accessibility_super_rom.zip";

    /** the md5 the config service gave for the zip */
    public static String zipFileMD5;

    private RomConfigFileUtils() {
    }

    public static String getFilePath(Context context) {
        File file = getDownloadFile(context);
        return file == null ? null : file.getAbsolutePath();
    }

    public static File getDownloadFile(Context context) {
        return context == null ? null : new File(context.getCacheDir(), ZIP_NAME);
    }
}
