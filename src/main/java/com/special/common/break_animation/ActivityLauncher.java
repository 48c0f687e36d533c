package com.special.common.break_animation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.special.base.application.BaseApplication;
import com.special.common.prefs.AppPrefs;
import com.special.common.version.AppStorage;
import com.special.device.AssetConfig;
import com.special.utils.BrandUtils;
import com.special.utils.SystemUtils;
import com.welnora.channel.tail.reader.TailStringReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Starts screens safely, and gives the app's channel, versions and device ids.
 */
public class ActivityLauncher {
    private static final Random random = new Random();

    // ---- starting screens ----

    /**
     * Starts the screen, from outside an activity in a new task. A missing screen is not an error.
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean startFromContext(Context context, Intent intent) {
        return startActivity(context, intent);
    }

    public static boolean launch(Activity activity, Intent intent) {
        return startActivity(activity, intent);
    }

    public static boolean launchForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    // ---- chances ----

    /**
     * True with the given chance in percent.
     */
    public static boolean chance(int percent) {
        return random.nextInt(100) < percent;
    }

    /**
     * True with the given chance in percent (0 to 100); a value outside that range gives
     * outOfRange.
     */
    public static boolean checkProbability(int percent, boolean outOfRange) {
        if (percent < 0 || percent > 100) {
            return outOfRange;
        }
        return chance(percent);
    }

    // ---- the app ----

    public static int getVersionCode() {
        return AppStorage.getVersionCode();
    }

    public static String getVersionName() {
        return AppStorage.getVersionName();
    }

    private static String channelId;

    /**
     * The channel id: the one a channel build writes at the end of the APK, else the asset "cfg"'s
     * ([channel] id), "0" when neither has one.
     */
    public static synchronized String getChannelId() {
        if (channelId == null) {
            String id = null;
            Context context = BaseApplication.getAppContext();
            String apk = context == null ? null : context.getApplicationInfo().sourceDir;
            if (apk != null && new File(apk).isFile()) {
                id = TailStringReader.readTailString(new File(apk));
            }
            if (TextUtils.isEmpty(id)) {
                id = AssetConfig.getInstance().getValue("channel", "id");
            }
            channelId = TextUtils.isEmpty(id) ? "0" : id.trim();
        }
        return channelId;
    }

    public static String getChannel() {
        return getChannelId();
    }

    /**
     * The channel id as a number.
     */
    public static int getCount() {
        try {
            return Integer.parseInt(getChannelId());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The version of the bundled scan library ([lib] msver in the asset "cfg"), "" when none.
     */
    public static String getMsVersion() {
        String v = AssetConfig.getInstance().getValue("lib", "msver");
        return v == null ? "" : v;
    }

    /**
     * How many threads a scan may use: one per processor core.
     */
    public static int getContext() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            // falls through
        }
        return "";
    }

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String readAssetFile(String name) {
        InputStream in = null;
        try {
            in = BaseApplication.getAppContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public static String getCacheDir() {
        return AppStorage.getCachePath(BaseApplication.getAppContext());
    }

    /**
     * Where the app writes its log file.
     */
    public static String getLogFilePath() {
        Context context = BaseApplication.getAppContext();
        File dir = context.getExternalFilesDir("logs");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "logs");
        }
        return new File(dir, "log.txt").getAbsolutePath();
    }

    /**
     * The package of the phone's home screen app.
     */
    public static String getLauncherName() {
        Context context = BaseApplication.getAppContext();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null) {
            return info.activityInfo.packageName;
        }
        return "";
    }

    // ---- the device ----

    public static String getAid() {
        return SystemUtils.getAndroidId(BaseApplication.getAppContext());
    }

    public static String getDeviceId(Context context) {
        return BrandUtils.getDeviceId(context);
    }

    /**
     * A random id made on first use and kept in the app's prefs.
     */
    public static synchronized String getDeviceUuid() {
        String uuid = AppPrefs.getInstance().getString("device_uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            AppPrefs.getInstance().putString("device_uuid", uuid);
        }
        return uuid;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
