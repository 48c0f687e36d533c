package com.special.wifi.common.safe.bridge;

import com.special.kinfoc.InfocRecord;

/**
 * Reports a URL that a dialog showed to the user, with the kind of page it came from.
 */
public class UrlReporter extends InfocRecord {

    private UrlReporter() {
        super("cm_cn_majia_wifi_url_show");
    }

    public static void report(String url, int type) {
        UrlReporter instance = new UrlReporter();
        instance.putString("url", url);
        instance.putByte("type", (byte) type);
        instance.report();
    }
}
