/*
 * Static accessor for a stored string that maps null, empty or "null" in any case to empty.
 */
package com.cmcm.ad.data.view;

import android.text.TextUtils;

public class SafeString  {
    private static String value = null;

    public static String getValue() {
        return (TextUtils.isEmpty(value) || value.equalsIgnoreCase("null")) ? "" : value;
    }
}
