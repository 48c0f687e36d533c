package com.alterel.storage;

import android.os.Environment;

public class StorageState {
    /**
     * Whether the shared storage is mounted (writable, or readable when readOnly is allowed).
     */
    public static boolean isReady(boolean readOnlyAllowed) {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || (readOnlyAllowed && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }
}
