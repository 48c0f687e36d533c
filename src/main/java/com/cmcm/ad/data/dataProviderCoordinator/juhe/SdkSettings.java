/*
 * Holds process-wide SDK state in static fields. init must run before any code that relies on the
 * publisher id, channel or request config. It rejects an empty publisher id, records the context
 * and sets up the shared AdRequestConfig singleton. stop turns off debug on that config and stops
 * it, and does nothing if init never ran. startConfigMonitor and getVersionCode both use the
 * stored context.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.ConfigChangeMonitor;

public abstract class SdkSettings {
    protected static AdRequestConfig requestConfig;
    private static String publisherId;
    private static String channel;
    private static boolean initialized;
    private static boolean debugEnabled;
    private static boolean sdkEnabled = true;
    private static String placeholder = "";
    private static int maxCacheSize;
    private static Context appContext;
    private static boolean started;

    public static void start() {
        started = true;
    }

    public static void init(Context context, String publisher, String channelToUse, boolean debug) {
        // Validation runs first, so an empty publisher id leaves every stored value as it was.
        if (TextUtils.isEmpty(publisher)) {
            throw new IllegalArgumentException("PublisherID cannot be null or empty");
        }
        appContext = context;
        publisherId = publisher;
        channel = channelToUse;
        initialized = true;

        requestConfig = AdRequestConfig.getInstance();
        requestConfig.setup(context, publisher);

        // A false flag leaves the config's debug setting untouched; it is only ever switched on
        // here.
        if (debug) {
            requestConfig.setDebug(true);
        }
    }

    public static void stop() {
        // A null config means init was never called, so there is nothing to stop.
        if (requestConfig != null) {
            requestConfig.setDebug(false);
            requestConfig.stop();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public static int getVersionCode() {
        try {
            // Looks up the installed package's versionCode; if the lookup fails, the stack trace
            // is printed and 0 is returned.
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getChannel() {
        return channel;
    }

    // Clamps the cache size to the range [0, 2000]
    public static void setMaxCacheSize(int cacheSize) {
        // For example, 5000 stores 2000, -3 stores 0 and 150 stores 150.
        if (cacheSize <= 0) {
            maxCacheSize = 0;
        } else if (cacheSize >= 2000) {
            maxCacheSize = 2000;
        } else {
            maxCacheSize = cacheSize;
        }
    }

    public static int getMaxCacheSize() {
        return maxCacheSize;
    }

    public static void enableDebug() {
        debugEnabled = true;
        // Sets the logger's static flag as well as the local one.
        AdLogger.debugEnabled = true;
    }

    public static void log(String tag, boolean hasPid) {
        AdRequestConfig.getInstance().log(tag, hasPid);
    }

    public static void startConfigMonitor(long millis, Context context) {
        // Fills in the context only when none is stored yet, so a context recorded earlier by init
        // wins.
        if (appContext == null) {
            appContext = context;
        }
        ConfigChangeMonitor.getInstance(appContext).startMonitoring(millis);
    }
}
