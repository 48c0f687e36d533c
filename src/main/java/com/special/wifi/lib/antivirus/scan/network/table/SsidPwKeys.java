/*
 * Holds the ssid_pw name with enums for its one index and its SSID, CAPABILITIES and PW columns.
 */
package com.special.wifi.lib.antivirus.scan.network.table;

public class SsidPwKeys {
    public static String ssidPwKey = "ssid_pw";
    public enum SsidPwIndex {
        INDEX_SSID_CAPABILITIES_MAP_SSID_CAP,
    }
    public enum SsidPwField {
        SSID, CAPABILITIES, PW
    }
}
