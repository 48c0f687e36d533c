/*
 * Wraps the news SDK's network helpers, passing availability straight through and returning the
 * network name lower-cased, or a default.
 */
package com.special.news.channel;

import android.content.Context;
import android.text.TextUtils;

import com.cm.content.onews.network.NetworkType;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return com.cm.content.onews.icon.NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * "wifi", "2g", "3g", "4g" or "mobile"; def when nothing is connected.
     */
    public static String getNetworkName(Context context, String def) {
        // A null or empty name gives def; otherwise a name such as "4G" comes back as "4g".
        String name = NetworkType.getNetworkName(context);
        return TextUtils.isEmpty(name) ? def : name.toLowerCase();
    }
}
