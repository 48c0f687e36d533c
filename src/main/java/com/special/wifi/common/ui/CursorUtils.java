package com.special.wifi.common.ui;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Closes cursors and streams, ignoring null and any failure.
 */
public class CursorUtils {

    public static void close(Cursor cursor) {
        closeCursor(cursor);
    }

    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }
}
