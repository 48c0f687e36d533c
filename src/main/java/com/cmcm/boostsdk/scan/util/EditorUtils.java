package com.cmcm.boostsdk.scan.util;

import android.content.SharedPreferences;

public class EditorUtils {
    /**
     * Writes the edit to disk in the background.
     */
    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
