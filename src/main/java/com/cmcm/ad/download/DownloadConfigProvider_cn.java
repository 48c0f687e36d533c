/*
 * Lets code outside the main process read and write DownloadPrefs through a ContentProvider. The
 * static helpers pack a type code, key and value into ContentValues and send them through the app
 * ContentResolver. Writes go through update, which stores the value. Reads go through insert,
 * which looks the value up and returns it as text after CONTENT_URI and a slash; the helpers strip
 * that prefix and parse the rest. DownloadPrefs calls these helpers when it is not running in the
 * main process, and the provider methods call DownloadPrefs back. Type codes: 1 boolean, 2 int, 3
 * long, 4 string, 5 float, 6 contains, 7 remove.
 */
package com.cmcm.ad.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.special.base.application.BaseApplication;

/**
 * 通过 ContentProvider 读写 DownloadPrefs 中的下载配置
 */

public class DownloadConfigProvider_cn extends ContentProvider {

    /**
     * Serves both as the resolver target and as the prefix of every response Uri built by insert.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.cmcm.download.op.trance.config_cn");
    /**
     * Adds one for the slash that insert places between CONTENT_URI and the response text, so
     * substring(prefixLength) leaves just the response.
     */
    private static final int prefixLength = CONTENT_URI.toString().length() + 1;

    /**
     * Column names shared by the helper methods and the provider methods; both sides must use the
     * same keys.
     */
    private static String typeColumn = "type";
    private static String keyColumn = "key";
    private static String valueColumn = "value";

    private static ContentResolver getResolver() {
        Context appContext = BaseApplication.getAppContext();
        return appContext.getContentResolver();
    }

    /**
     * Sends a type-4 write; any failure is printed and dropped, so the caller never learns whether
     * the value was stored.
     */
    public static void updateString(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(typeColumn, 4);
        values.put(keyColumn, key);
        values.put(valueColumn, value);

        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: key "k" with a stored value "abc" makes insert return CONTENT_URI + "/abc", and the
     * substring yields "abc". The default travels in the value column so the provider can fall
     * back to it.
     */
    public static String queryString(String key, String def) {
        ContentValues values = new ContentValues();
        values.put(typeColumn, 4);
        values.put(keyColumn, key);
        values.put(valueColumn, def);

        Uri uri = null;

        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Throwable e) {
            // Resolver failures, such as a provider that cannot be reached, fall back to the
            // caller's default.
            return def;
        }

        // A null Uri means insert found a null string, so the default is returned instead.
        if (uri == null) {
            return def;
        }

        String uriString = uri.toString();
        uriString = uriString.substring(prefixLength);
        return String.valueOf(uriString);
    }

    /**
     * Type-6 read; the response text is parsed by Boolean.valueOf, so anything other than "true"
     * in any case yields false.
     */
    public static boolean queryContains(String key, boolean def) {
        ContentValues values = new ContentValues();
        values.put(typeColumn, 6);
        values.put(keyColumn, key);
        values.put(valueColumn, def);

        Uri uri = null;
        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Throwable e) {
            return def;
        }

        if (uri == null) {
            return def;
        }

        String uriString = uri.toString();
        uriString = uriString.substring(prefixLength);
        return Boolean.valueOf(uriString);
    }

    /**
     * Type-7 request that removes the key; def is returned only when the call throws or yields no
     * Uri, and otherwise the remove result is parsed from the text.
     */
    public static boolean removeKey(String key, boolean def) {
        ContentValues values = new ContentValues();
        values.put(typeColumn, 7);
        values.put(keyColumn, key);
        values.put(valueColumn, def);

        Uri uri = null;

        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Throwable e) {
            return def;
        }

        if (uri == null) {
            return def;
        }

        String uriString = uri.toString();
        uriString = uriString.substring(prefixLength);
        return Boolean.valueOf(uriString);
    }

    // insert 用作读取：结果拼接在返回的 Uri 之后
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Each branch appends one lookup result to the empty response, so exactly one value is
        // encoded for a known type; an unknown type encodes an empty response.
        Integer type = values.getAsInteger(typeColumn);
        String response = "";

        if (type == 1) {
            response += DownloadPrefs.getInstance().getBoolean(values.getAsString(keyColumn), values.getAsBoolean(valueColumn));
        }
        if (type == 4) {
            String stored = DownloadPrefs.getInstance().getString(values.getAsString(keyColumn), values.getAsString(valueColumn));
            // Returns null rather than encoding the text "null", which lets queryString tell a
            // missing string from a stored one.
            if (stored == null) {
                return null;
            }
            response += stored;
        }
        if (type == 2) {
            response += DownloadPrefs.getInstance().getInt(values.getAsString(keyColumn), values.getAsInteger(valueColumn));
        }
        if (type == 3) {
            response += DownloadPrefs.getInstance().getLong(values.getAsString(keyColumn), values.getAsLong(valueColumn));
        }
        if (type == 5) {
            response += DownloadPrefs.getInstance().getFloat(values.getAsString(keyColumn), values.getAsFloat(valueColumn));
        }
        if (type == 6) {
            response += DownloadPrefs.getInstance().contains(values.getAsString(keyColumn), values.getAsBoolean(valueColumn));
        }
        if (type == 7) {
            response += DownloadPrefs.getInstance().remove(values.getAsString(keyColumn));
        }

        // Builds the reply that the helpers decode with prefixLength.
        return Uri.parse(CONTENT_URI.toString() + "/" + response);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads never use query; they all go through insert.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only types 1 to 5 are stored; types 6 and 7 and unknown codes change nothing here.
        Integer type = values.getAsInteger(typeColumn);
        if (type == 1) {
            DownloadPrefs.getInstance().putBoolean(values.getAsString(keyColumn), values.getAsBoolean(valueColumn));
        }
        if (type == 4) {
            DownloadPrefs.getInstance().putString(values.getAsString(keyColumn), values.getAsString(valueColumn));
        }
        if (type == 2) {
            DownloadPrefs.getInstance().putInt(values.getAsString(keyColumn), values.getAsInteger(valueColumn));
        }
        if (type == 3) {
            DownloadPrefs.getInstance().putLong(values.getAsString(keyColumn), values.getAsLong(valueColumn));
        }
        if (type == 5) {
            DownloadPrefs.getInstance().putFloat(values.getAsString(keyColumn), values.getAsFloat(valueColumn));
        }
        // Reports one row regardless of type or outcome.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
