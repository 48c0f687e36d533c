/*
 * Holds the ssid_bssid_mapping name with enums for its one index and its SSID, CAPABILITIES and
 * BSSID columns.
 */
package com.special.wifi.lib.antivirus.scan.network.table;

public class SsidBssidKeys {
    public static String bssidKey = "ssid_bssid_mapping";
    public enum SsidBssidIndex {
        INDEX_SSID_BSSID_MAP_SSID_CAP //SSID and capabilities key
    }
    public enum SsidBssidField {
        SSID, CAPABILITIES, BSSID
    }
}
