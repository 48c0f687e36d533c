package com.special.common.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alterel.lite_cn.BuildConfig;
import com.special.base.application.BaseApplication;
import com.special.device.AssetConfig;
import com.special.utils.NetworkUtils;

import java.io.File;

/**
 * The installed app's identity: package, version, build and channel, as the package manager and
 * the asset "cfg" give them.
 */
public class AppStorage {
    /**
     * The version code this build runs as; SessionStamp compares the stored versions with it.
     */
    public static int memoryClass = BuildConfig.VERSION_CODE;

    public static String getPackageName3() {
        Context context = BaseApplication.getAppContext();
        return context != null ? context.getPackageName() : BuildConfig.APPLICATION_ID;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionCode : BuildConfig.VERSION_CODE;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : BuildConfig.VERSION_NAME;
    }

    /**
     * The build id written into the asset "cfg" ([global] build_id), else the version code.
     */
    public static String getBuildId() {
        String id = AssetConfig.getInstance().getValue("global", "build_id");
        return TextUtils.isEmpty(id) ? String.valueOf(BuildConfig.VERSION_CODE) : id;
    }

    /**
     * The channel's name from the asset "cfg" ([channel] name).
     */
    public static String getChannelName() {
        return AssetConfig.getInstance().getValue("channel", "name");
    }

    /**
     * Whether the online features can run now, that is whether a network is up.
     */
    public static boolean checkFeatureEnabled() {
        return NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext());
    }

    /**
     * The app's cache folder, on external storage when there is one.
     */
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    private static PackageInfo getPackageInfo() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
