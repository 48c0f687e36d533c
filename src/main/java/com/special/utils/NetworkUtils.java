/*
 * Reports the active connection and Wi-Fi details through ConnectivityManager, TelephonyManager
 * and WifiManager, and reads a latency out of ping text. getActiveInfo is the shared lookup of the
 * active network for getNetworkType and isNetworkAvailable; the is*Type helpers then test the
 * codes getNetworkType returns. Failed lookups give a neutral value (0, false, "" or the caller's
 * default) instead of throwing.
 */
package com.special.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network type codes: 0 none, 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 5 5G, 8 mobile of unknown generation,
 * 9 other (e.g. ethernet).
 */
public class NetworkUtils {
    /**
     * The reading given when a ping gives no usable answer.
     */
    public static float defaultSignal = -1f;

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that is present but still connecting counts as none, so no type is reported
        // for a link that cannot carry traffic yet.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Only mobile networks are split by generation; ethernet or Bluetooth all fall into 9.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 9;
        }
        // The subtype is the radio technology, e.g. NETWORK_TYPE_LTE gives 4 and NETWORK_TYPE_HSPA
        // gives 3.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            // Subtypes not listed, such as NETWORK_TYPE_UNKNOWN or NETWORK_TYPE_GSM, give 8.
            default:
                return 8;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Both checks are needed: a network can be available yet not connected, for instance while
        // it is still associating.
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isWifiType(int type) {
        return type == 1;
    }

    /**
     * Any mobile connection (2G up to 5G, or of unknown generation).
     */
    public static boolean isSlowMobileType(int type) {
        // For example 4 gives true, while 0, 1 and 9 give false.
        return (type >= 2 && type <= 5) || type == 8;
    }

    public static boolean isNetworkTypeEight(int type) {
        return type == 8;
    }

    public static String getOperatorName(Context context, String def) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            // A missing service, an empty name or any exception falls back to def.
            return TextUtils.isEmpty(name) ? def : name;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The SSID of the connected Wi-Fi without its quotes, or "" when there is none.
     */
    public static String getWifiSsid(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // "<unknown ssid>" is the placeholder the platform reports when no SSID can be read,
            // so it is treated like no Wi-Fi.
            if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid)) {
                return "";
            }
            // The platform wraps an SSID that decodes as UTF-8 in double quotes, so "\"HomeNet\""
            // becomes HomeNet; the length check keeps a lone quote character from being cut to an
            // invalid range.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The round-trip time of ping output ("time=12.3 ms"), or defaultSignal when it has none.
     */
    public static float parseSignalStrength(String pingOutput) {
        if (pingOutput != null) {
            // Matches both the "time=12.3 ms" and the "time<1 ms" forms, giving 12.3 and 1.
            Matcher m = Pattern.compile("time[=<]\\s*([0-9.]+)\\s*ms").matcher(pingOutput);
            if (m.find()) {
                try {
                    // The captured text can still fail to parse, e.g. "1.2.3" or ".", which then
                    // falls back to defaultSignal.
                    return Float.parseFloat(m.group(1));
                } catch (NumberFormatException e) {
                    // falls through
                }
            }
        }
        return defaultSignal;
    }

    /**
     * A null context, a missing service or any exception from the lookup gives null, which the
     * callers above read as no network.
     */
    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
