/*
 * Reports whether the device has a network connection through four independent static checks, each
 * reading a different platform source. These are the per-type mobile and Wi-Fi state, a scan over
 * all networks, the active network, and the Wi-Fi manager's enabled flag plus IP address. They
 * share no state, and each turns exceptions into false rather than throwing.
 */
package com.cm.content.onews.icon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.special.news.channel.AppEnvUtils;

public class NetworkUtils {
    
    /**
     * A null context falls back to the application context. Mobile is checked before Wi-Fi, each
     * in its own try, so a failure on one still lets the other be checked. CONNECTING counts as
     * available, so this can return true before traffic can flow.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) (context == null ? AppEnvUtils.getAppContext() : context)
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }

        try {
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobNetInfo != null) {
                final NetworkInfo.State state = mobNetInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        try {
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetInfo != null) {
                final NetworkInfo.State state = wifiNetInfo.getState();
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isAnyNetworkConnected(Context context) {
        try {
            // A null context or a missing service throws here and is caught, so the method returns
            // false.
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length != 0) {
                for (int i = 0; i < info.length; i++) {
                    // Type names are compared ignoring case. Any network that is neither Wi-Fi nor
                    // mobile is skipped, even if it is connected.
                    if (info[i].getTypeName().equalsIgnoreCase("WIFI")) {
                        if (info[i].isConnected()) {
                            return true;
                        }
                    } else if (info[i].getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (info[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }
    
    /**
     * 返回是否连网。
     * 
     * @return true 为有网， false为没网。
     */
    public static boolean isActiveNetworkConnected(final Context context) {
        if (null == context) {
            return false;
        }

        ConnectivityManager connManger = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = null;
        try {
            // If the service is null this call throws; the exception is caught and info stays
            // null, so the result is false.
            info = connManger.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null != info && info.isConnected();
    }
    
    /**
     * 判断wifi是不是可用
     */
    public static boolean isWifiConnected(Context context) {
        if (null == context) {
            return false;
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }
        // An IP address of 0 means Wi-Fi has no assigned address, and 0 is also used when the
        // connection info is unavailable.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();

        try {
            // Wi-Fi counts only when the radio is enabled and has a nonzero address. An exception
            // here, including one from a null manager, yields false.
            if (wifiManager.isWifiEnabled() && ipAddress != 0) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }
    
    private static String cachedName;
}
