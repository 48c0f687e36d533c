/*
 * Holds the ap_linking_freq table name with enums for its one index, its eleven columns and six
 * safety levels, from UNKNOWN to SAFE.
 */
package com.special.wifi.lib.antivirus.scan.network.table;

public class ApLinkKeys {
    public static String TABLE_NAME = "ap_linking_freq";
    public enum ApLinkIndex {
        IDX_APLINK_SSID_CAP,// Index of ssid+capabilities
    }
    public enum ApLinkField {
        SSID, CAPABILITIES, START_TIME, LAST_TIME, LINK_COUNT, LINK_STATE, IS_WHILTE, LAST_SPEED_TEST_TIME, IS_POWER_SAVING, MAX_SPEED, COND_LINK
    }
    public enum SafetyLevel {
        UNKNOWN, INTERNET_NOT_AVAILABLE, SECONDARY_LOGIN, SSL_ERROR, PUBLIC, SAFE
    }
}
