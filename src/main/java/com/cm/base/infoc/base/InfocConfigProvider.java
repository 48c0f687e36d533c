package com.cm.base.infoc.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import app.report.ipc.InfocHelper;

/**
 * Report settings shared by all processes, at content://<INFOC_SDK_HOST_APP_ID>.infoc.sdk.provider
 * (InfocManager builds the address from the manifest meta-data). For .../long/<key>, getType
 * answers the stored value as text (null when none) and update stores the "value" of the values;
 * they live in the prefs file <package>_infoc_config_pref (InfocHelper.getPrefs).
 */
public class InfocConfigProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The key of a .../long/<key> address, else null.
     */
    private static String longKey(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && "long".equals(segments.get(0))) {
            return segments.get(1);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String key = longKey(uri);
        SharedPreferences prefs = InfocHelper.getPrefs(getContext());
        if (key == null || !prefs.contains(key)) {
            return null;
        }
        return String.valueOf(prefs.getLong(key, 0L));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String key = longKey(uri);
        Long value = values == null ? null : values.getAsLong("value");
        if (key == null || value == null) {
            return 0;
        }
        InfocHelper.getPrefs(getContext()).edit().putLong(key, value).commit();
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
