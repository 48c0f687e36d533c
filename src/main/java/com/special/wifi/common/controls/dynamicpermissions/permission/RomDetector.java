/*
 * Identifies the device vendor from Build fields so PermissionSettingsLauncher can pick a settings
 * screen. Meizu, Samsung and Huawei need an exact case-insensitive manufacturer match, Oppo and
 * Vivo accept the name anywhere in the lowercased manufacturer, and MIUI is recognised from the
 * build fingerprint or model.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.os.Build;
import android.text.TextUtils;

/**
 * @desp rom 检测
 */
public class RomDetector {

    public static boolean isMeizu() {
        return isManufacturer("meizu");
    }

    public static boolean isSamsung() {
        return isManufacturer("samsung");
    }

    public static boolean isOppo() {
        return (android.os.Build.MANUFACTURER.toLowerCase()).contains("oppo");
    }

    public static boolean isVivo() {
        return (android.os.Build.MANUFACTURER.toLowerCase()).contains("vivo");
    }

    public static boolean isMiui() {
        return (Build.FINGERPRINT.toLowerCase()).contains("miui") || isXiaomi();
    }

    public static boolean isXiaomi() {
        // && binds tighter than ||, so this is true when the model starts with "mi" and the
        // fingerprint contains "xiaomi", or when the fingerprint starts with "xiaomi" whatever the
        // model.
        return (Build.MODEL.toLowerCase()).startsWith("mi") && (Build.FINGERPRINT.toLowerCase()).contains("xiaomi") || (Build.FINGERPRINT.toLowerCase()).startsWith("xiaomi");
    }

    public static boolean isManufacturer(String manufacturer) {
        // An empty argument or an empty Build.MANUFACTURER gives false rather than a match.
        if (TextUtils.isEmpty(manufacturer)) {
            return false;
        }
        if (TextUtils.isEmpty(android.os.Build.MANUFACTURER)) {
            return false;
        }
        return android.os.Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
    }

    public static boolean isHuawei() {
        return isManufacturer("huawei");
    }

}
