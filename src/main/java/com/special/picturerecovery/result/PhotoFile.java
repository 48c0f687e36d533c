/*
 * List entry for one image or video file, with priority 5 and viewType 1. Photos order among
 * themselves by the file's modification time. Equality follows the absolute path, so separate
 * instances for one path count as the same photo when lists remove them.
 */
package com.special.picturerecovery.result;

import android.content.Context;

import androidx.annotation.NonNull;

import com.special.utils.ScreenUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class PhotoFile extends BaseItem implements Serializable {


    public boolean isVideo;
    public boolean isHidden;
    public boolean isSocial;
    public boolean isPinned;
    public boolean isPerson;
    public String label = "";
    private File file;


    @Override
    public int compareTo(@NonNull Object o) {
        // An argument that isn't an AppInitializer throws ClassCastException.
        return comparePriority((AppInitializer) o);
    }

    public PhotoFile(File file) {
        this.priority = 5;
        this.viewType = 1;
        this.file = file;
    }


    public File getFile() {
        return file;
    }

    @Override
    public int comparePriority(@NonNull AppInitializer other) {
        // When both files are present, the older one sorts first; for example, times 1000 and 2500
        // give -1500, hence -1. Only the sign is returned, so large differences never overflow an
        // int.
        if (other instanceof PhotoFile && this.file != null) {
            PhotoFile pm = (PhotoFile) other;
            if (pm.file != null) {
                long value = this.file.lastModified() - pm.file.lastModified();
                return value == 0L ? 0 : (value > 0L ? 1 : -1);
            }
        }
        // Entries of other types, or a photo without a file, fall back to AppInitializer's
        // ordering.
        return super.comparePriority(other);
    }


    public String getPath() {
        if (file == null) {
            return "";
        } else {
            return file.getAbsolutePath();
        }
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof PhotoFile) {
            // Compares absolute paths only, not file contents.
            return ((PhotoFile) obj).file.getAbsolutePath().equals(file.getAbsolutePath());
        } else {
            return false;
        }
    }


    public String getFileName() {
        if (this.file != null) {
            return this.file.getName();
        } else {
            return "";
        }
    }


    @Override
    public int getSpanCount(Context context) {
        // Converts 11dp to pixels for the context's display.
        return ScreenUtils.dipToPx(context, 11.0f);
    }


    /***
     * 拿到最后一次编辑时间
     */
    public String getLastModifiedText() {
        String value = "";
        // A missing file reports 0 from lastModified, which formats as time zero; any exception
        // leaves the text empty.
        try {
            value = "最后修改时间为：" + new Date(file.lastModified()).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
