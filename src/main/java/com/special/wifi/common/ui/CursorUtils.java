package com.special.wifi.common.ui;

import android.database.Cursor;

import com.alterel.utilext.IOUtils;

import java.io.Closeable;

/**
 * Closes cursors and streams, ignoring null and any failure (IOUtils.closeSilently).
 */
public class CursorUtils {

    public static void close(Cursor cursor) {
        IOUtils.closeSilently(cursor);
    }

    public static void closeCursor(Cursor cursor) {
        IOUtils.closeSilently(cursor);
    }

    public static void closeQuietly(Closeable closeable) {
        IOUtils.closeSilently(closeable);
    }
}
