/*
 * Returns the package of the active live wallpaper. It returns an empty string when the manager is
 * missing, when no live wallpaper is set, or when a RuntimeException is thrown.
 */
package com.special.wifi.common.process;

import android.app.WallpaperManager;
import android.content.Context;

public final class WallpaperHelper {
    public static int stateStopped = 1;
    public static int stateRunning = 2;
    public static int lastState;

    public static final String getWallpaperPackage(final Context context) {
        String wallpaper = "";
        try {
            final WallpaperManager wm = WallpaperManager.getInstance(context);

            if (wm == null) {
                return wallpaper;
            }

            // getWallpaperInfo is null when a static image is set rather than a live wallpaper.
            if (wm.getWallpaperInfo() == null) {
                return wallpaper;
            }
            wallpaper = wm.getWallpaperInfo().getPackageName();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return wallpaper == null ? "" : wallpaper;
    }

}
