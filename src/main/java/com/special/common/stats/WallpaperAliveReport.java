/*
 * Record for the cm_cn_wallpaper_alive event, with chainable byte action and source setters.
 * Callers must call report() themselves.
 */
package com.special.common.stats;

import com.special.kinfoc.InfocRecord;

public class WallpaperAliveReport extends InfocRecord {

    public WallpaperAliveReport() {
        super("cm_cn_wallpaper_alive");
    }

    public WallpaperAliveReport setAction(byte action) {
        this.putByte("action", action);
        return this;
    }

    public WallpaperAliveReport setSource(byte source) {
        this.putByte("source", source);
        return this;
    }

}
