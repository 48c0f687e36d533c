/*
 * Places home screen shortcuts that open one of the app's screens, chosen by an int shortcutType.
 * Types 2 and 3 map to activities and type 1 only to a shortcut id. createShortcut defers the
 * request, shows a toast when the shortcut already exists, or calls installShortcut.
 * installShortcut decodes the icon and hands it to a launcher-specific installer: the
 * INSTALL_SHORTCUT broadcast before Android O, or a ShortcutManager pin request from O on.
 * Presence is checked first by title in the launcher's favorites provider and then by id among
 * pinned shortcuts. The "is_shortcut_supported" preference records whether a pin request was later
 * seen to succeed.
 */
package com.special.wifi.antivirus.common;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.special.utils.DeviceCheck;
import com.special.utils.ScreenUtils;
import com.special.utils.SystemProperties2;
import com.special.wifi.antivirus.device.ScanGate;
import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.config.WifiPrefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("WrongConstant")
public class SafeShortCutHelper {
    /**
     * Last message passed to createShortcut or installShortcut. isPinnedShortcutReflect hands it
     * to ScanServiceProxy.setOption when it finds the pinned shortcut.
     */
    private static String pendingShortcutName = "";
    // launchers that get a VIEW action on the shortcut intent
    private static final String[] launcherPackages = {"com.campmobile.launcher", "com.teslacoilsw.launcher"};


    /**
     * Does nothing when the name is empty, the resource id is 0, or decoding gives no usable
     * bitmap. The bitmap is recycled as soon as the installer returns.
     */
    private static void addShortcutWithIcon(String shortcutName, int iconResId, int shortcutType) {
        if (!TextUtils.isEmpty(shortcutName) && 0 != iconResId) {
            Bitmap bitmap = BitmapFactory.decodeResource(ContextHolder.getContext()
                    .getResources(), iconResId);
            if (null != bitmap && !bitmap.isRecycled()) {
                installShortcutForLauncher(ContextHolder.getContext(), shortcutName, bitmap, shortcutType);
                recycleBitmap(bitmap);
            }
        }
    }

    /**
     * Only types 2 and 3 produce an intent; any other type returns null. Launchers accepted by
     * isDefaultLauncher get ACTION_VIEW. All others get ACTION_MAIN with new-task and reset flags.
     * On MIUI the LAUNCHER category is added as well.
     */
    private static Intent buildLaunchIntent(int shortcutType) {
        Class<?> launchTarget = null;
        try {
            if (shortcutType == 2) {
                launchTarget = Class.forName("safe.ks.cm.antivirus.insurance.barcode.CaptureActivity");
            } else if (shortcutType == 3) {
                launchTarget = Class.forName("com.special.wifi.lib.antivirus.scan.network.ui.WifiSpeedTestPortalActivity");
            } else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Context context = ContextHolder.getContext().getApplicationContext();
        Intent intent = new Intent(context, launchTarget);
        if (isDefaultLauncher()) {
            intent.setAction(Intent.ACTION_VIEW);
        } else {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        if (DeviceCheck.MiuiUtils.isMiui()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return intent;
    }

    public static void createShortcut(Context context, String shortcutName, int iconResId, int shortcutType, String toastMessage) {
        try {
            // Stored before any branch, so the deferred path also leaves the message in
            // pendingShortcutName.
            SafeShortCutHelper.pendingShortcutName = toastMessage;
            // remember the request and initialize the proxy instead of creating the shortcut now
            if (ScanGate.isSuspicious() && !WifiPrefs.getInstance().getBoolean("is_shortcut_supported", false) && !ScanServiceProxy.isInitialized()) {
                // The per-type flag in WifiPrefs records the postponed request. Type 1 sets no
                // flag but still initializes the proxy.
                if (shortcutType == 2) {
                    WifiPrefs.getInstance().setBarCodeShouldCreateShortcut(true);
                } else if (shortcutType == 3) {
                    WifiPrefs.getInstance().setWifiShortcutShouldCreate(true);
                }
                ScanServiceProxy.initialize();
            } else if (SafeShortCutHelper.isShortcutOnHomeScreen(shortcutName,
                    shortcutType)) {
                // The shortcut already exists, so only the message is shown and nothing is
                // installed.
                Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
            } else {
                SafeShortCutHelper.installShortcut(shortcutName, iconResId,
                        shortcutType, toastMessage);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Skips the deferral and presence checks done in createShortcut and installs directly. After
     * installing, presence is checked again. If the shortcut is found and the device is not a Vivo
     * OS version between 2 and 4, the message goes to ScanServiceProxy.setOption. Exceptions are
     * printed and swallowed.
     */
    public static void installShortcut(String shortcutName, int iconResId, int shortcutType, String toastMessage) {
        try {
            SafeShortCutHelper.pendingShortcutName = toastMessage;
            addShortcutWithIcon(shortcutName, iconResId, shortcutType);
            if (SafeShortCutHelper.isShortcutOnHomeScreen(shortcutName,
                    shortcutType)) {
                if (!DeviceCheck.VivoUtils.isOsBetween2And4()) {
                    ScanServiceProxy.setOption(toastMessage, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * AppInitializer.syncShortcutLists runs before the launcher is looked up. On the GT-N7100
     * model the icon is scaled to a 45dp square. The Baidu and Nick launchers get their own
     * installers, and every other launcher goes through the API-level path.
     */
    private static void installShortcutForLauncher(Context context, String shortcutName, Bitmap icon, int shortcutType) {
        if (context != null && !TextUtils.isEmpty(shortcutName) && icon != null && !icon.isRecycled()) {
            AppInitializer.syncShortcutLists();
            String launcherPackage = LauncherPackageResolver.getInstance().getHomePackage(false);
            String deviceModel = getDeviceModel();
            if (!TextUtils.isEmpty(deviceModel) && "GT-N7100".equalsIgnoreCase(deviceModel)) {
                icon = Bitmap.createScaledBitmap(icon, ScreenUtils.dipToPx(
                        context, 45.0f), ScreenUtils.dipToPx(context,
                        45.0f), true);
            }
            Intent intent = buildLaunchIntent(shortcutType);
            if (TextUtils.equals(launcherPackage, "com.baidu.home2")) {
                ShortcutInstaller.installShortcut(context, shortcutName, icon, intent);
            } else if (TextUtils.equals(launcherPackage, "com.nick.kitkatlauncher")) {
                NickLauncherShortcut.installShortcut(context, shortcutName, icon, intent);
            } else {
                installShortcutByVersion(context, intent, shortcutName, icon, shortcutType);
            }

        }
    }

    private static void installShortcutByVersion(Context context, Intent intent, String shortcutName, Bitmap iconBitmap, int shortcutType) {
        // Before O the broadcast is fire-and-forget. From O on, the pin request is followed by a
        // blocking presence check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            sendLegacyInstallBroadcast(context, intent, shortcutName, iconBitmap);
        } else {
            requestPinShortcutReflect(context, intent, shortcutName, iconBitmap, shortcutType);
            waitForShortcutCheck(shortcutName, shortcutType);
        }
    }

    /**
     * Checks up to three times, after sleeps of 600, 300 and 200 ms (600 / i), so it blocks the
     * calling thread for at most 1.1 s. The first hit stores true. Three misses store false.
     * createShortcut only defers when this preference is false.
     */
    private static void waitForShortcutCheck(String shortcutName, int shortcutType) {
        try {
            for (int i = 1; i < 4; i++) {
                Thread.sleep(600 / i);
                if (isShortcutOnHomeScreen(shortcutName, shortcutType)) {
                    WifiPrefs.getInstance().putBoolean("is_shortcut_supported", true);
                    return;
                }
            }
            WifiPrefs.getInstance().putBoolean("is_shortcut_supported", false);
        } catch (Exception ignored) {
        }
    }

    private static void sendLegacyInstallBroadcast(Context context, Intent intent, String shortcutName, Bitmap iconBitmap) {
        // Legacy launcher extras. "duplicate" false asks the launcher not to add a second copy.
        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
        installIntent.putExtra("android.intent.extra.shortcut.NAME", shortcutName);
        installIntent.putExtra("android.intent.extra.shortcut.ICON", iconBitmap);
        installIntent.putExtra("duplicate", false);
        context.sendBroadcast(installIntent);
    }

    /**
     * Apps targeting SDK 25 or higher use the typed ShortcutManager API. Lower targets run the
     * same steps through reflection. All exceptions are printed and nothing is returned, so
     * callers learn the outcome only through a later presence check.
     */
    private static void requestPinShortcutReflect(Context context, Intent intent, String shortcutName, Bitmap iconBitmap, int shortcutType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            if (context.getApplicationInfo().targetSdkVersion >= 25) {
                requestPinShortcutDirect(context, intent, shortcutName, iconBitmap, shortcutType);
            } else {
                Class<?> shortcutManagerClass = Class.forName("android.content.pm.ShortcutManager");
                Object shortcutManager = context.getSystemService("shortcut");

                Boolean isSupported = (Boolean) shortcutManagerClass.getDeclaredMethod("isRequestPinShortcutSupported")

                        .invoke(shortcutManager);
                if (!isSupported) {
                    return;
                }

                // The action is set on the caller's Intent object itself, which replaces whatever
                // buildLaunchIntent chose.
                intent.setAction("android.intent.action.VIEW");

                Class<?> shortcutInfoBuilderClass = Class.forName("android.content.pm.ShortcutInfo$Builder");
                Object shortcutInfoBuilder = shortcutInfoBuilderClass.getConstructor(Context.class, String.class).newInstance(context, getShortcutId(shortcutType));
                Class<?> iconClass = Class.forName("android.graphics.drawable.Icon");
                Object androidIcon = iconClass.getMethod("createWithBitmap", Bitmap.class).invoke(null, iconBitmap);
                shortcutInfoBuilderClass.getMethod("setIcon", iconClass).invoke(shortcutInfoBuilder, androidIcon);
                shortcutInfoBuilderClass.getMethod("setShortLabel", CharSequence.class).invoke(shortcutInfoBuilder, shortcutName);
                shortcutInfoBuilderClass.getMethod("setIntent", Intent.class).invoke(shortcutInfoBuilder, intent);
                Object shortcutInfo = shortcutInfoBuilderClass.getMethod("build").invoke(shortcutInfoBuilder);

                // Callback goes to ShortCutReceiver with request code 0 and FLAG_UPDATE_CURRENT,
                // so repeated requests reuse one PendingIntent.
                Intent pinIntent = new Intent(context, ShortCutReceiver.class);
                PendingIntent pinnedShortcutCallback = PendingIntent.getBroadcast
                        (context, 0, pinIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Method requestPinShortcut = shortcutManagerClass.getMethod("requestPinShortcut",

                        Class.forName("android.content.pm.ShortcutInfo"), IntentSender.class);
                requestPinShortcut.invoke(shortcutManager, shortcutInfo, pinnedShortcutCallback.getIntentSender());

            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns quietly when the launcher does not support pin requests.
     */
    private static void requestPinShortcutDirect(Context context, Intent intent, String shortcutName, Bitmap iconBitmap, int shortcutType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService("shortcut");
        if (shortcutManager.isRequestPinShortcutSupported()) {
            intent.setAction("android.intent.action.VIEW");
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, getShortcutId(shortcutType))
                    .setIcon(Icon.createWithBitmap(iconBitmap))
                    .setShortLabel(shortcutName)
                    .setIntent(intent)
                    .build();
            Intent pinIntent = new Intent(context, ShortCutReceiver.class);
            PendingIntent pinnedShortcutCallback = PendingIntent.getBroadcast
                    (context, 0, pinIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            shortcutManager.requestPinShortcut(shortcutInfo, pinnedShortcutCallback.getIntentSender());
        }

    }

    /**
     * onReceive is empty; the class only serves as the target of the pin callback's PendingIntent.
     */
    public static class ShortCutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Matches by the id from getShortcutId, not by title. Shortcuts with a null or empty id are
     * skipped.
     */
    private static boolean isPinnedShortcutExists(Context context, int shortcutType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        List<ShortcutInfo> shortcuts = shortcutManager.getPinnedShortcuts();
        for (ShortcutInfo info : shortcuts) {
            String id = info.getId();
            if (id == null || "".equals(id)) {
                continue;
            }
            String shortcutId = getShortcutId(shortcutType);
            if (shortcutId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reflective form of isPinnedShortcutExists. On a match it also passes pendingShortcutName to
     * ScanServiceProxy.setOption. Any reflection failure ends in false.
     */
    private static boolean isPinnedShortcutReflect(Context context, int shortcutType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        } else {
            try {
                Class<?> shortcutManagerClass = Class.forName("android.content.pm.ShortcutManager");
                Object shortcutManager = context.getSystemService("shortcut");

                Class<?> shortcutInfoBuilderClass = Class.forName("android.content.pm.ShortcutInfo$Builder");
                Object shortcutInfoBuilder = shortcutInfoBuilderClass.getConstructor(Context.class, String.class).newInstance(context, getShortcutId(shortcutType));
                Method shortcutInfoBuilder$buildMethod = shortcutInfoBuilderClass.getMethod("build");
                Object shortcutInfo = shortcutInfoBuilder$buildMethod.invoke(shortcutInfoBuilder);
                Method getPinnedShortcutsMethod = shortcutManagerClass.getMethod("getPinnedShortcuts");
                ArrayList<Object> shortcuts = (ArrayList<Object>) getPinnedShortcutsMethod.invoke(shortcutManager);
                if (shortcuts != null && shortcuts.size() > 0) {
                    Method methodGetId;
                    for (Object shortcut : shortcuts) {
                        methodGetId = shortcut.getClass().getMethod("getId");
                        String shortcutId = new String();
                        shortcutId = (String) methodGetId.invoke(shortcut);
                        if (getShortcutId(shortcutType).equals(shortcutId)) {
                            ScanServiceProxy.setOption(pendingShortcutName, false);
                            return true;
                        }
                    }
                }


            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }


    /**
     * True when the cached home package starts with a known launcher prefix or is listed in
     * launcherPackages. An empty package gives false. For example, "com.sec.android.app.launcher"
     * matches by prefix.
     */
    private static boolean isDefaultLauncher() {
        String launcherPackage = HomeLauncherCache.getInstance(ContextHolder.getContext()).getHomePackage(false);

        if (TextUtils.isEmpty(launcherPackage)) {
            return false;
        } else {
            if (isKnownLauncherPackage(launcherPackage)) {
                return true;
            }

            for (String s : launcherPackages) {
                if (s.equals(launcherPackage)) {
                    return true;
                }
            }

            return false;
        }
    }

    private static boolean isKnownLauncherPackage(String launcherPackage) {
        // The "com.android.launcher" prefix also covers launcher2 and launcher3 packages.
        return !TextUtils.isEmpty(launcherPackage)
                && (launcherPackage.startsWith("com.sec.android.app.") || launcherPackage.startsWith("com.android.launcher2")
                || launcherPackage.startsWith("com.android.launcher") || launcherPackage.startsWith("com.miui.home")
                || launcherPackage.startsWith("com.motorola.blur.") || launcherPackage.startsWith("com.lge.launcher2")
                || launcherPackage.startsWith("com.miui.mihome2"));


    }

    private static String getDeviceModelProperty(String propertyName, String sanitizedModel) {
        // Fallback order: the system property, then Build.MODEL, then sanitizedModel.
        String deviceModel = SystemProperties2.get(propertyName, "");
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = Build.MODEL;
        }

        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = sanitizedModel;
        }

        return deviceModel;
    }

    private static String getDeviceModel() {
        // "&" becomes "_", so "A&B" gives "A_B".
        return getDeviceModelProperty("ro.product.model", "").replace("&", "_");
    }



    private static boolean isShortcutOnHomeScreen(String shortcutName, int shortcutType) {
        // Starts true, but any exception while querying sets it to false so the pinned-shortcut
        // check still runs.
        boolean visibleOnHomeScreen = true;
        Context context = ContextHolder.getContext();
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();

            StringBuilder uriSb = new StringBuilder();
            String authority = getLauncherSettingsAuthority(context);
            // Authority lookup order: a provider guarded by the com.android.launcher READ_SETTINGS
            // permission, then one guarded by the resolved home package's own READ_SETTINGS
            // permission, then a fixed name chosen by SDK level.
            if (authority == null || authority.trim().equals("")) {
                String packageName = LauncherPackageResolver.getInstance().resolveHomePackage(context);
                authority = findProviderAuthority(context, packageName + ".permission.READ_SETTINGS");
            }
            uriSb.append("content://");
            if (TextUtils.isEmpty(authority)) {
                // Below 8 the URI uses launcher.settings, below 19 launcher2.settings, and
                // otherwise launcher3.settings.
                if (Build.VERSION.SDK_INT < 8) {
                    uriSb.append("com.android.launcher.settings");
                } else if (Build.VERSION.SDK_INT < 19) {
                    uriSb.append("com.android.launcher2.settings");
                } else {
                    uriSb.append("com.android.launcher3.settings");
                }
            } else {
                uriSb.append(authority);
            }
            uriSb.append("/favorites?notify=true");
            // Matches on the title only, so any favorite with the same title counts as present.
            cursor = cr.query(Uri.parse(uriSb.toString()), new String[]{"title"}, "title=?", new String[]{shortcutName}, null);
            visibleOnHomeScreen = cursor != null && cursor.getCount() > 0;
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            visibleOnHomeScreen = false;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (visibleOnHomeScreen) {
            return true;
        }
        // not in the launcher database, so look for a pinned shortcut instead
        boolean pinned;
        // Targets of SDK 25 or higher use the typed check; lower targets use the reflective one.
        if (context.getApplicationInfo().targetSdkVersion >= 25) {
            pinned = isPinnedShortcutExists(context, shortcutType);
        } else {
            pinned = isPinnedShortcutReflect(context, shortcutType);
        }
        return pinned;
    }

    private static String getLauncherSettingsAuthority(Context context) {
        return findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
    }


    /**
     * When the home package is known, only its providers are considered. A readPermission matches
     * when it equals permissionString or the fixed pattern covers it whole. Returns the first
     * match, or "" (never null).
     */
    private static String findProviderAuthority(Context context, String permissionString) {

        try {
            if (TextUtils.isEmpty(permissionString)) {
                return "";
            }
            // An empty home package disables the package filter, so providers of every installed
            // package are scanned.
            String homePackage = LauncherPackageResolver.getInstance().resolveHomePackage(context);
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfosList = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packageInfosList == null) {
                return "";
            }
            for (PackageInfo packageInfo : packageInfosList) {
                ProviderInfo[] providers = packageInfo.providers;
                if (providers != null) {
                    for (ProviderInfo providerInfo : providers) {
                        String readPermission = providerInfo.readPermission;
                        if (readPermission != null && (TextUtils.isEmpty(homePackage)
                                || homePackage.equals(providerInfo.packageName))) {
                            // Pattern.matches needs the whole string to fit.
                            // "com.android.launcher3.permission.READ_SETTINGS" matches, but one
                            // ending "READ_SETTINGS2" does not.
                            String pattern = ".*launcher.*READ_SETTINGS";
                            if (readPermission.equals(permissionString) || Pattern.matches(pattern, readPermission)) {
                                return providerInfo.authority;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Maps types 1, 2 and 3 to fixed ids; any other type yields null.
     */
    private static String getShortcutId(int shortcutType) {
        String id = null;
        if (shortcutType == 1) {
            id = "cmsecurity";
        } else if (shortcutType == 2) {
            id = "barcode_safe";
        } else if (shortcutType == 3) {
            id = "wifi_safe";
        }
        return id;
    }


}
