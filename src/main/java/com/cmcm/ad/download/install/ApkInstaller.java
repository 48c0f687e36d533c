/*
 * Chooses how a downloaded APK is installed and reports which install method applies. installApk
 * posts to BackgroundThread and, because isSilentInstallSupported returns false, goes to
 * startInstallActivity. That method sends an accessibility switch broadcast and launches
 * WifiInstallApkActivity with the file path, the package name and whether the accessibility
 * service is on. startInstallIntent starts that intent through a one-shot PendingIntent when the
 * device brand is listed in config, or directly otherwise. installSilently records each path in
 * the shared installingPaths list while it works on that file.
 */
package com.cmcm.ad.download.install;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.download.report.DownloadReporter;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.download.task.DownloadFileCleaner;
import com.special.base.process.AppFlags;
import com.special.concurrent.background.BackgroundThread;
import com.special.utils.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @des APK installation utility class
 */
public class ApkInstaller {
    private static boolean autoInstallEnabled = true;
    private static String autoInstallKey = "auto_install";
    private static String needAutoInstallKey = "need_auto_install";
    private static String needAutoInstallGlobalKey = "need_auto_install_global";

    /**
     * Paths currently being handled by installSilently. installSilently and isInstalling both
     * synchronize on this list itself.
     */
    private static final List<String> installingPaths = new ArrayList<String>();

    /**
     * install apk
     *
     * @param context  context
     * @param filePath apk file path
     */
    @WorkerThread
    public static void installApk(final Context context, final String filePath, final String pkgName) {
        // Always runs on BackgroundThread, whatever thread the caller is on.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // isSilentInstallSupported is hard-wired to false, so this branch always opens the
                // install activity.
                if (isSilentInstallSupported()) {
                    installSilently(context, filePath);
                } else {
                    startInstallActivity(context, filePath, pkgName);
                }
            }
        });
    }

    /**
     * report install type: accessibility, pm install, user install
     */
    public static void reportInstallStatus(final Context context, final String pkg) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Computed on the background thread because it reads Settings.Secure through
                // isAccessibilityEnabled.
                int installType = getInstallType(context);
                // Nothing is reported unless AppFlags.isEnabled(). Action 6 passes a null posid,
                // so DownloadReporter reads the posid stored for pkg instead.
                if (AppFlags.isEnabled()) {
                    DownloadReporter reporter = new DownloadReporter();
                    reporter.reportSync(pkg, null, null, null,
                            0, 0, installType, 6);
                }
            }
        });
    }

    /**
     * Install type codes sent as install_type: 3 for silent install, 2 when the accessibility
     * service is on, and 1 for a manual user install. With silent install off, only 2 or 1 can
     * come back.
     */
    public static int getInstallType(Context context) {
        if (isSilentInstallSupported()) {
            return 3;
        } else if (isAccessibilityEnabled(context)) {
            return 2;
        } else {
            return 1;
        }
    }

    public static void startInstallActivity(Context context, String filePath, String pkgName) {
        // The broadcast, carrying switch=true, goes out before the activity is started.
        sendAccSwitchBroadcast(context);
        Intent intent = new Intent(context, WifiInstallApkActivity.class);
        // NEW_TASK is required because context may be an application context rather than an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("filepath", filePath);
        intent.putExtra("pkgName", pkgName);
        // The activity turns this flag into install type 2 or 1 in its result reports.
        intent.putExtra("isAccOn", isAccessibilityEnabled(context));
        startInstallIntent(context, intent);
    }

    private static void sendAccSwitchBroadcast(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.alterel.service.acc4install.message");
        intent.putExtra("switch", true);
        context.sendBroadcast(intent);
    }

    public static boolean isSilentInstallSupported() {
        return false;
    }

    /**
     * should only be called in thread other than main thread
     */
    @WorkerThread
    public static void installSilently(Context context, String filePath) {
        // protect invoke install multiple apks concurrently
        if (isInstalling(filePath)) {
            AdLogger.logDebugTagged("doinstall", "is auto installing " + filePath + ", waiting...");
            return;
        } else {
            synchronized (installingPaths) {
                installingPaths.add(filePath);
            }
        }
        // Copies the APK to a timestamped sibling file. A nonzero return from copyFile marks the
        // copy as failed, and the original path is used instead.
        boolean isCopySuccess = true;
        String copyToPath = getTempApkPath(filePath);
        int ret = DownloadFileCleaner.copyFile(filePath, copyToPath);
        if (ret != 0) {
            isCopySuccess = false;
        }

        // Example: for /sdcard/dl/a.apk with a successful copy, this gives "pm install -r
        // /sdcard/dl/<millis>.apk \n".
        String cmd = "pm install -r " + (isCopySuccess ? copyToPath : filePath) + " \n";

        if (isCopySuccess) {
            // The temporary copy is deleted only when the copy succeeded, so the original download
            // is not removed here.
            DownloadFileCleaner.deleteFile(copyToPath);
        }

        // Removing the path lets a later call for the same file proceed.
        synchronized (installingPaths) {
            installingPaths.remove(filePath);
        }
    }

    public static boolean isInstalling(String filePath) {
        synchronized (installingPaths) {
            for (String installingPath : installingPaths) {
                if (installingPath.equals(filePath)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Places the copy in the same directory as filePath, named by the current millis:
     * /data/dl/app.apk becomes /data/dl/<millis>.apk. A path with no parent gives a bare name,
     * which getAbsolutePath resolves against the working directory.
     */
    public static String getTempApkPath(String filePath) {
        String dir = new File(filePath).getParent();

        return new File(dir, System.currentTimeMillis() + ".apk").getAbsolutePath();
    }

    public static boolean isAccessibilityEnabled(Context appcontext) {
        // This is the entry expected in ENABLED_ACCESSIBILITY_SERVICES: this app's package name, a
        // slash, then the service class name.
        final String accessabilityService = appcontext.getPackageName() + "/com.alterel.boost.acc.service.AccessibilityKillService";
        int accessibilityEnabled = 0;
        // A missing ACCESSIBILITY_ENABLED setting leaves the value at 0, which is treated as
        // disabled.
        try {
            accessibilityEnabled = Settings.Secure.getInt(appcontext.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            AdLogger.logWarnTagged("InstallApkHelper", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            AdLogger.logWarnTagged("InstallApkHelper", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(appcontext.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // The setting is a colon-separated list. Each entry is compared
                // case-insensitively, and the first match returns true.
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accabilityService = splitter.next();

                    AdLogger.logWarnTagged("InstallApkHelper", "-------------- > accessabilityService :: " + accabilityService);
                    if (accabilityService.equalsIgnoreCase(accessabilityService)) {
                        AdLogger.logWarnTagged("InstallApkHelper", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {

            AdLogger.logWarnTagged("InstallApkHelper", "***ACCESSIBILIY IS DISABLED***");
        }
        return false;
    }

    public static void startInstallIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // For brands listed in config, the activity is started through a one-shot PendingIntent
        // that is sent immediately. Other devices use ActivityUtils.startActivitySafely.
        if (isBrandActivated()) {
            try {
                PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                pi.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            ActivityUtils.startActivitySafely(context, intent);
        }
    }


    public static boolean isBrandActivated() {
        TypedSettings provider = AdSdkManager.getInstance().getConfigProvider();
        if (provider == null) {
            return false;
        }

        // The setting holds one brand name or a comma-separated list and defaults to empty. An
        // empty value or a null config provider turns the PendingIntent path off.
        String brandListString = provider.getStringSetting(
                1,
                "activate_ad_section",
                "activate_ad_key",
                "");
        if (TextUtils.isEmpty(brandListString)) {
            return false;
        }

        // A single entry is compared to Build.BRAND ignoring case but without trimming, so "
        // huawei" would not match "huawei".
        if (!brandListString.contains(",")) {
            return brandListString.equalsIgnoreCase(Build.BRAND);
        }

        // Empty pieces, as in "huawei,,oppo", are skipped, and any piece matching Build.BRAND
        // ignoring case returns true.
        String[] brands = brandListString.split(",");
        for (String brand : brands) {
            if (TextUtils.isEmpty(brand)) {
                continue;
            }
            if (brand.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }

        return false;
    }
}
