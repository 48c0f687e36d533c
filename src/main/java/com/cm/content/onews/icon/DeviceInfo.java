/*
 * Collects device and app identification strings: Android ID, country and network codes from both
 * the serving network and the SIM, OS release, brand, model, locale and app version name. Each
 * method reads the platform afresh on every call, and the methods that catch exceptions fall back
 * to an empty string.
 */
package com.cm.content.onews.icon;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceInfo {

    /**
     * Starts from an empty string, so a failing lookup returns ""; on success, whatever
     * Settings.Secure.getString returns is passed through unchanged.
     */
    public static String getAndroidId(Context context) {

        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return androidId;
    }

    /**
     * The operator string is MCC followed by MNC, and the first three characters are the MCC. A
     * null string or one shorter than five characters gives an empty string. Example: "12345"
     * gives "123".
     */
    public static String getNetworkMcc(Context context) {
        TelephonyManager telephonemanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String mcc = null;

        final String networkOperator = telephonemanager.getNetworkOperator();
        if (networkOperator != null && networkOperator.length() >= 5) {
            mcc = networkOperator.substring(0, 3);
        } else {
            mcc = "";
        }

        return mcc;
    }

    /**
     * Returns everything after the first three characters, so two- and three-digit MNCs are both
     * kept whole: "12345" gives "45" and "123456" gives "456".
     */
    public static String getNetworkMnc(Context context) {
        TelephonyManager telephonemanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String mnc = null;

        final String networkOperator = telephonemanager.getNetworkOperator();
        if (networkOperator != null && networkOperator.length() >= 5) {
            mnc = networkOperator.substring(3);
        } else {
            mnc = "";
        }
        return mnc;
    }

    /**
     * Same split as getNetworkMcc, applied to the SIM's home operator rather than the network
     * currently serving the device.
     */
    public static String getSimMcc(Context context) {
        TelephonyManager telephonemanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String mcc = null;

        final String simOperator = telephonemanager.getSimOperator();
        if (simOperator != null && simOperator.length() >= 5) {
            mcc = simOperator.substring(0, 3);
        } else {
            mcc = "";
        }

        return mcc;
    }

    public static String getSimMnc(Context context) {
        TelephonyManager telephonemanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String mnc = null;

        final String simOperator = telephonemanager.getSimOperator();
        if (simOperator != null && simOperator.length() >= 5) {
            mnc = simOperator.substring(3);
        } else {
            mnc = "";
        }

        return mnc;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Uses Locale.toString, which joins language and country with an underscore, for example
     * "en_US".
     */
    public static String getLocale(Context context) {

        Locale locale;
        String s = "";
        try {
            locale = context.getResources().getConfiguration().locale;
            s = locale.toString();
            return s;
        } catch (Exception exception) {
            return s;
        }
    }

    /**
     * Reads versionName for this app's own package; a null or empty name and any lookup failure
     * both yield an empty string.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            String packageName = context.getPackageName();
            PackageManager packagemanager = context.getPackageManager();
            versionName = packagemanager.getPackageInfo(packageName, 0).versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return versionName;
    }
}
