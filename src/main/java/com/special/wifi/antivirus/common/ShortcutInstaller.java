/*
 * Sends the launcher install-shortcut broadcast to one named launcher package; installShortcut
 * supplies its own package, and sendInstall is package-private so other launcher helpers here can
 * reuse it with theirs.
 */
package com.special.wifi.antivirus.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Installs a shortcut on the Baidu launcher (com.baidu.home2), which takes the install broadcast
 * addressed to its own package.
 */
public class ShortcutInstaller {

    public static void installShortcut(Context context, String name, Bitmap icon, Intent launchIntent) {
        sendInstall(context, "com.baidu.home2", name, icon, launchIntent);
    }

    static void sendInstall(Context context, String launcherPackage, String name, Bitmap icon, Intent launchIntent) {
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // setPackage makes the broadcast explicit, so only that launcher's receivers get it.
        install.setPackage(launcherPackage);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }
}
