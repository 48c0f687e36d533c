/*
 * Turns the current network, as reported by NetworkType, into the integer codes the report tables
 * use: a coarse status from the connection type and a finer code from the network name.
 */
package com.cm.content.newsplugin.network;

import android.content.Context;

import com.cm.content.onews.network.NetworkType;

/**
 * Network codes for the report tables.
 */
public class NewsPluginUtils {

    /**
     * 0 no network, 1 mobile, 2 wifi.
     */
    public static int getNetworkStatus(Context context) {
        switch (NetworkType.getCurrentType(context)) {
            case WIFI:
                return 2;
            case MOBILE:
                return 1;
            // Any type other than WIFI or MOBILE, including no network, maps to 0.
            default:
                return 0;
        }
    }

    /**
     * 0 no network, 1 wifi, 2 2G, 3 3G, 4 4G, 5 other mobile.
     */
    public static int getNetworkType(Context context) {
        String name = NetworkType.getNetworkName(context);
        // Names are matched exactly and with case, so a name such as "WIFI" or "5G" falls through
        // to 0.
        if ("wifi".equals(name)) {
            return 1;
        } else if ("2G".equals(name)) {
            return 2;
        } else if ("3G".equals(name)) {
            return 3;
        } else if ("4G".equals(name)) {
            return 4;
        } else if ("mobile".equals(name)) {
            return 5;
        }
        return 0;
    }
}
