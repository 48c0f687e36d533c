/*
 * Static helpers for device and package facts: a multi-core flag computed once at class load, a
 * process-wide Context, and package label and version lookups that fall back to a value instead of
 * throwing.
 */
package com.cmcm.boostsdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

public class AppUtils {
    public static boolean isMultiCore;
    static {
        isMultiCore = isMultiCoreDevice();
    }

    /**
     * True when the sysfs entry for a second CPU exists as a directory.
     */
    private static boolean isMultiCoreDevice() {
        return (new File("/sys/devices/system/cpu/cpu1")).isDirectory();
    }

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * setContext must be called first, because this method uses appContext directly. An empty name
     * gives an empty string. A failed lookup or a missing label returns the package name itself;
     * for example, an uninstalled package returns its own name.
     */
    public static String getAppLabel(String packageName, PackageInfo packageInfo) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        PackageManager pm = appContext.getPackageManager();
        PackageInfo pkgInfo = packageInfo;
        if (pkgInfo == null) {
            try {
                pkgInfo = pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
            } catch (RuntimeException e) {
            }
        }
        if (pkgInfo != null) {
            ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
            if (applicationInfo != null && applicationInfo.loadLabel(pm) != null) {
                packageName = applicationInfo.loadLabel(pm).toString();
            }
        }

        return packageName;
    }

    public static int getVersionCode(Context context) {
        // Uses the package of the context's runtime class; any failure, including a missing
        // package, leaves the result at -1.
        ComponentName comp = new ComponentName(context, context.getClass());
        int versionCode = -1;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }
}
