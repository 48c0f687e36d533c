/*
 * Shared types and constants for receiver scanning: the status enum and callback interface that
 * AppScanInfo reports through, plus action lists. WIDGET_ACTIONS marks receivers that are skipped
 * during scanning, and PACKAGE_ACTIONS marks actions whose query intent needs package data
 * attached.
 */
package com.cmcm.boostsdk.scan.model.task;

import android.content.Intent;

import com.cmcm.boostsdk.app.util.AppScanState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ScanConstants {

    public static final List<String> pendingPackages = new ArrayList<>();

    // 状态枚举
    public enum ScanStatus {
        STATUS_UNKNOWN,
        STATUS_SUCCEED,
        STATUS_ERROR,
        STATUS_INTERRUPT,
        STATUS_SCANNING
    }

    // 扫描回调
    public interface ScanCallback {
        /**
         * finish false carries a partial, cumulative snapshot; finish true is the last call of a
         * run. records may be null on an error and is only valid during the call.
         */
        void onScanFinished(Collection<AppScanState> records, boolean finish, ScanStatus stat);
    }

    public static final String[] WIDGET_ACTIONS = {"android.appwidget.action.APPWIDGET_UPDATE", };
    public static final String[] PACKAGE_ACTIONS = {
            Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_ADDED,
            Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_REPLACED,
    };

    public static final String[] BROADCAST_ACTIONS = {
            "BOOT_C",
            "CONN_CHANGE",
            "MEDIA_EJECT",
            "MEDIA_MOUNTED",
            "PKG_CHANGED",
            "PKG_ADDD",
            "PKG_REMOVED",
            "PKG_REPLACED",
            "ANY_DATA_STATE",
            "NEW_OUTGOING_CALL",
            "PHONE_STATE",
            "USER_PRESENT",
            "wifi.STATE_CHANGE",
            "wifi.WIFI_STATE_CHANGED",
            "TIME_SET",
            "bluetooth.STATE_CHANGED",
            "POWER_CONNECTED",
            "POWER_DISCONNECTED",
            "HOME_RESUME",
            "MEMO_VERIFY_SAMSUNGACCOUNT"
    };
}
