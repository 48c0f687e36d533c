package com.cm.content.newsplugin.network;

import android.content.SharedPreferences;

public class PrefsEditorUtil {

    /**
     * Writes the edits in the background.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
