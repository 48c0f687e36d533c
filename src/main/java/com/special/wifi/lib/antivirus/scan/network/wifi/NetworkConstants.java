package com.special.wifi.lib.antivirus.scan.network.wifi;

public class NetworkConstants {
    /**
     * This is always null.
     */
    public static final String DEFAULT_VALUE = null;
}
