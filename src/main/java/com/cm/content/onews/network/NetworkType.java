/*
 * Classifies the current connection as none, mobile or Wi-Fi, and classifies mobile connections
 * further by generation. getCurrentType takes the first connected entry from getAllNetworkInfo and
 * treats connection type 0 as MOBILE and 1 as WIFI. For MOBILE it lets classifyGeneration store
 * the generation on the MOBILE constant. Enum constants are single shared instances, so that
 * generation is process-wide state, which getNetworkName reads right after refreshing it.
 */
package com.cm.content.onews.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {

    NO(0), MOBILE(1), WIFI(2);
    private final int value;
    /**
     * Mutable per constant; within this enum only classifyGeneration calls setGeneration, and
     * always on MOBILE.
     */
    private NetworkGeneration generation = NetworkGeneration.NO;

    private NetworkType(int value) {
        this.value = value;
    }

    public void setGeneration(NetworkGeneration generation) {
        this.generation = generation;
    }

    private static NetworkType cachedType = NO;

    public static enum NetworkGeneration {
        UNKNOW(-1), NO(0), _2G(3), _3G(4), _4G(5);

        private final int code;

        private NetworkGeneration(int code) {
            this.code = code;
        }
    }

    public static NetworkType getCurrentType(Context context) {
        NetworkInfo activeNetworkInfo;
        NetworkType currentType = NetworkType.NO;
        // Entries of any other connection type leave the result NO, and so does having no
        // connected entry.
        activeNetworkInfo = NetworkType.getActiveNetworkInfo(context);
        if (activeNetworkInfo != null) {
            int connectionType = activeNetworkInfo.getType();
            if (connectionType == 0) {
                activeNetworkInfo.getSubtype();
                // Refreshes the shared generation before returning MOBILE, so getNetworkName sees
                // the current subtype.
                NetworkType.classifyGeneration(NetworkType.MOBILE, activeNetworkInfo);
                currentType = NetworkType.MOBILE;
            } else if (connectionType == 1) {
                currentType = NetworkType.WIFI;
            }
        }
        return currentType;
    }

    /**
     * Returns the first connected entry in array order instead of asking ConnectivityManager for
     * its active network; a failing query, an empty array or no connected entry all give null.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {

        NetworkInfo[] allNetworkInfo = null;
        NetworkInfo activeNetworkInfo;
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            allNetworkInfo = cManager.getAllNetworkInfo();
        } catch (Exception e) {
        }
        if ((allNetworkInfo != null) && (allNetworkInfo.length > 0)) {
            int i = allNetworkInfo.length;
            for (int j = 0; j < i; j++) {
                activeNetworkInfo = allNetworkInfo[j];
                if (activeNetworkInfo.isConnected()) {
                    return activeNetworkInfo;
                }
            }
        }
        return null;
    }

    /**
     * Groups subtype codes: 1, 2, 4, 7, 11 and 16 become _2G; 3, 5, 6, 8, 9, 10, 12, 14, 15 and 17
     * become _3G; 13 becomes _4G. A null info or any other code becomes UNKNOW. The result is
     * stored on MOBILE whatever constant is passed.
     */
    public static void classifyGeneration(NetworkType networkType, NetworkInfo networkInfo) {
        if (networkInfo == null) {
            NetworkType.MOBILE.setGeneration(NetworkGeneration.UNKNOW);
            return;
        }
        int subtype = networkInfo.getSubtype();
        switch (subtype) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                NetworkType.MOBILE.setGeneration(NetworkGeneration._2G);
                return;
            case 8:
            case 9:
            case 10:
            case 3:
            case 5:
            case 6:
            case 12:
            case 14:
            case 15:
                NetworkType.MOBILE.setGeneration(NetworkGeneration._3G);
                return;
            case 13:
                NetworkType.MOBILE.setGeneration(NetworkGeneration._4G);
                return;
            default:
                break;
        }
        if (subtype == 16) {
            NetworkType.MOBILE.setGeneration(NetworkGeneration._2G);
            return;
        }
        if (subtype == 17) {
            NetworkType.MOBILE.setGeneration(NetworkGeneration._3G);
            return;
        }
        NetworkType.MOBILE.setGeneration(NetworkGeneration.UNKNOW);
    }

    /**
     * Example: a connected entry of type 0 with subtype 13 gives "4G", an unlisted subtype gives
     * "mobile", and no connection gives an empty string.
     */
    public static String getNetworkName(Context context) {
        NetworkType nt = getCurrentType(context);
        if (nt == NetworkType.WIFI) {
            return "wifi";
        } else if (nt == NetworkType.MOBILE) {
            if (nt.generation == NetworkGeneration._2G) {
                return "2G";
            }
            if (nt.generation == NetworkGeneration._3G) {
                return "3G";
            }
            if (nt.generation == NetworkGeneration._4G) {
                return "4G";
            }
            if (nt.generation == NetworkGeneration.UNKNOW) {
                return "mobile";
            }
            return "";
        } else {
            return "";
        }
    }
}
