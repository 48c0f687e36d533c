/*
 * Supplies the device and app fields used as analytics common values. Only getVersion, getXaid,
 * getSdkInt, getBrand and getModel read anything from the app or device. Every other method
 * returns a fixed value: zero, an empty string, or one constant id string.
 */
package com.special.kinfoc;

import android.content.Context;
import android.os.Build;

import com.special.utils.BuildProps;
import com.special.utils.PackageUtils;
import com.special.utils.SystemUtils;

public class DeviceInfo {

    public static int getVersion(Context context) {
        // Version code of this app's own package, as PackageUtils reports it.
        return PackageUtils.getOwnVersionCode(context);
    }

    public static short getMcc() {
        return 0;
    }

    public static short getMnc() {
        return 0;
    }

    public static String getCarrier() {
        return "";
    }

    public static String getXaid(Context context) {
        // Android ID read through SystemUtils, reported under "xaid".
        return SystemUtils.getAndroidId(context);
    }

    public static byte getRoot() {
        return 0;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return BuildProps.getBrand();
    }

    public static String getModel() {
        return BuildProps.getModel();
    }

    public static String getSerial() {
        return "";
    }

    public static String getRom() {
        return "";
    }

    public static String getRomVersion() {
        return "";
    }

    public static byte getRootFlag() {
        return 0;
    }

    public static int getHostVersion() {
        return 0;
    }

    public static String getPluginVersions() {
        return "";
    }

    /**
     * The same constant string is returned on every call, so every report carries one identical
     * iid.
     */
    public static String getIid() {
        return "20210926145647";
    }

    public static String getUuid() {
        return "";
    }

    public static String getAccountId() {
        return "";
    }

    public static String getBuiltChannel() {
        return "";
    }
}
