package com.special.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.special.base.application.BaseApplication;
import com.special.utils.rom.HuaweiUtils;
import com.special.utils.rom.MiuiUtils;

/**
 * What the device tells about its ROM (vendor UI and its version) and its screen.
 */
public class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * The build's display string, e.g. "Flyme OS 5.1.3.0A".
     */
    public String getRomInfo() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    public String getRomName() {
        return getInfo().getUiType();
    }

    public String getRomVersion() {
        return getInfo().getUiVersion();
    }

    /**
     * The vendor UI: "miui", "emui", "vivo", "flyme" or, for any other ROM, "android" with the
     * Android release as its version.
     */
    public static Info getInfo() {
        if (MiuiUtils.isMiui()) {
            return new Info("miui", SystemProperties2.get("ro.miui.ui.version.name", ""));
        }
        if (HuaweiUtils.isEmui()) {
            return new Info("emui", SystemProperties2.get("ro.build.version.emui", ""));
        }
        String vivo = SystemProperties2.get("ro.vivo.os.build.display.id", "");
        if (vivo != null && vivo.length() > 0) {
            return new Info("vivo", vivo);
        }
        String display = instance.getRomInfo();
        if (display.toLowerCase().contains("flyme")) {
            return new Info("flyme", display);
        }
        return new Info("android", Build.VERSION.RELEASE);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Whether a window may be laid over other apps: always before Android 6, then only with the
     * user's overlay permission.
     */
    public static boolean isOverlayAllowed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Context context = BaseApplication.getAppContext();
        return context != null && Settings.canDrawOverlays(context);
    }

    /**
     * From Android 7.1 a toast window no longer stays up as an overlay.
     */
    public static boolean isSpecialDevice() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    public static class Info {
        private final String uiType;
        private final String uiVersion;

        Info(String uiType, String uiVersion) {
            this.uiType = uiType;
            this.uiVersion = uiVersion == null ? "" : uiVersion;
        }

        public String getUiType() {
            return uiType;
        }

        public String getUiVersion() {
            return uiVersion;
        }
    }
}
