/*
 * Shows a dialog with this app's package name, version name and version code, and does nothing
 * when there is no screen to show it on.
 */
package com.special.setting.easteregg;

import android.app.Activity;

import com.special.common.version.AppStorage;
import com.special.setting.R;
import com.special.widgets.dialog.AlertDialog2;

/**
 * The hidden dialog behind the device-info text of the about screen: the build this app runs.
 */
public class EasterEggDialog {

    public static void show2(Activity activity) {
        // A finishing activity cannot host a dialog, so the call is skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The three values fill the placeholders of the message string in this order.
        String message = activity.getString(R.string.set_easter_egg_message,
                AppStorage.getPackageName3(), AppStorage.getVersionName(), AppStorage.getVersionCode());
        new AlertDialog2.Builder(activity)
                .setTitle(activity.getString(R.string.set_easter_egg_title))
                .setMessage(message)
                .setPositiveButton(R.string.set_confirm, null)
                .show3();
    }
}
