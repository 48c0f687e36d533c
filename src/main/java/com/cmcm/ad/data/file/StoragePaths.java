/*
 * Returns the cache directory path supplied by ActivityLauncher.getCacheDir.
 */
package com.cmcm.ad.data.file;

public class StoragePaths {
    public static String getCacheDir() {
        return com.special.common.break_animation.ActivityLauncher.getCacheDir();
    }
}
