package com.special.common.wallpaper;

public class WallpaperOptions {
    /**
     * Told about the wallpaper guide on the home screen.
     */
    public interface Callback {
    }
}
