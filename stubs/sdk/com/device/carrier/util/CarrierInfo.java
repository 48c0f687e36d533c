package com.device.carrier.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the carrier-info SDK (com.device.carrier.util), which is not served: only the member
 * the app calls. The carrier name is the SIM operator name, or "" when there is none.
 */
public class CarrierInfo {

    public static String getCarrierName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
