/*
 * A constant-only holder for eighteen broadcast action strings, written exactly as they appear in
 * intent filters.
 */
package com.cmcm.boostsdk.scan.model.task.info;

/**
 * The broadcasts whose receivers make an app start itself (the actions behind
 * ScanConstants.BROADCAST_ACTIONS).
 */
public final class ActionConstants {
    /**
     * Entries are full action names matched as exact strings. The array is one shared public
     * instance, so its order and contents are what every reader sees.
     */
    public static final String[] DEFAULT_ACTIONS = {
            "android.intent.action.BOOT_COMPLETED",
            "android.net.conn.CONNECTIVITY_CHANGE",
            "android.intent.action.MEDIA_EJECT",
            "android.intent.action.MEDIA_MOUNTED",
            "android.intent.action.PACKAGE_CHANGED",
            "android.intent.action.PACKAGE_ADDED",
            "android.intent.action.PACKAGE_REMOVED",
            "android.intent.action.PACKAGE_REPLACED",
            "android.intent.action.ANY_DATA_STATE",
            "android.intent.action.NEW_OUTGOING_CALL",
            "android.intent.action.PHONE_STATE",
            "android.intent.action.USER_PRESENT",
            "android.net.wifi.STATE_CHANGE",
            "android.net.wifi.WIFI_STATE_CHANGED",
            "android.intent.action.TIME_SET",
            "android.bluetooth.adapter.action.STATE_CHANGED",
            "android.intent.action.ACTION_POWER_CONNECTED",
            "android.intent.action.ACTION_POWER_DISCONNECTED",
    };

    /**
     * Private so the class cannot be instantiated.
     */
    private ActionConstants() {
    }
}
