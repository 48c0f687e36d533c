/*
 * Builds a new download row. Chained setters record the URL, extra JSON, visibility, Wi-Fi-only
 * flag and hint, and toContentValues turns them into the columns that DownloadDb.insert writes.
 */
package com.cmcm.download.framework;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.cmcm.download.task.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadRequest {

    private String url;
    private String extra;

    private boolean onlyWifi;
    private boolean visible;

    private String hint;

    private List<Pair<String,String>> headers = new ArrayList<>();

    /**
     * Defaults are hidden, Wi-Fi only and an empty extra. A null or empty url throws
     * NullPointerException after the fields are assigned.
     */
    public DownloadRequest(String url) {
        visible = false;
        onlyWifi = true;
        extra = "";
        this.url = url;
        if(TextUtils.isEmpty(url)){
            throw new NullPointerException("request url is can not null");
        }
    }

    public String getUrl() {
        return url;
    }

    public DownloadRequest setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public DownloadRequest setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public DownloadRequest setOnlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
        return this;
    }

    public DownloadRequest setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public ContentValues toContentValues(Context context) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uri", url);
        contentValues.put("notificationpackage", context.getPackageName());
        // Visible writes 1, otherwise 2.
        contentValues.put("visibility", (visible ? 1 : 2));
        contentValues.put("mimetype", DownloadUtils.getMimeType(url));
        // Without a hint, the current time in milliseconds is stored as a string.
        contentValues.put("hint", TextUtils.isEmpty(hint)?"" + System.currentTimeMillis() : hint);
        // title, icon_url and apkid come from the extra JSON keys title, icon_url and pkg_name.
        // apkid is what queryByApkId matches and what readDownloads reads back as the file key.
        contentValues.put("title", DownloadUtils.getJsonString(extra, "title"));
        contentValues.put("icon_url", DownloadUtils.getJsonString(extra, "icon_url"));
        contentValues.put("extra", extra);
        contentValues.put("only_wifi", onlyWifi);
        contentValues.put("apkid", DownloadUtils.getJsonString(extra, "pkg_name"));
        return contentValues;
    }
}
