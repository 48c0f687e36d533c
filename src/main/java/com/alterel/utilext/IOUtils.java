package com.alterel.utilext;

import android.database.Cursor;

import java.io.Closeable;

/** Closing that never throws. */
public final class IOUtils {
    private IOUtils() {
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
            // nothing to do
        }
    }

    public static void closeSilently(Cursor c) {
        if (c == null) {
            return;
        }
        try {
            if (!c.isClosed()) {
                c.close();
            }
        } catch (Exception ignored) {
            // nothing to do
        }
    }
}
