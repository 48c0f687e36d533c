package com.special.wifi.antivirus.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Installs a shortcut on the KitKat launcher (com.nick.kitkatlauncher) through the install
 * broadcast addressed to its package.
 */
public class NickLauncherShortcut {

    public static void installShortcut(Context context, String name, Bitmap icon, Intent launchIntent) {
        ShortcutInstaller.sendInstall(context, "com.nick.kitkatlauncher", name, icon, launchIntent);
    }
}
