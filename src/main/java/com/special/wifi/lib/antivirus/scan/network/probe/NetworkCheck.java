/*
 * Gathers status flags for the connected access point from the probe tasks, loads that network's
 * saved configuration, and turns the flags into one SafetyLevel. The flag constructor and merge
 * combine flags with bitwise OR. loadCurrentNetwork has to run before uploadCheck, because
 * uploadCheck does nothing while configuration is unset; otherwise it stores the evaluated level
 * through WifiRecordDao.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.special.utils.LogUtils;
import com.special.wifi.common.wifi.state.WifiStatus;
import com.special.wifi.common.wifi.state.WifiStatus.WifiFlag;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.table.ApLinkKeys.SafetyLevel;
import com.special.wifi.lib.antivirus.scan.network.table.WifiRecordDao;

import java.net.URLEncoder;

/**
 * Holds the WiFi operating status and network
 * capacity of currently connect Access Point.
 *
 */
public class NetworkCheck extends WifiStatus {

    public void loadCurrentNetwork() {
        Context context = ContextHolder.getContext();
        WifiConfiguration currentWifi = WifiUtils.findConfiguredNetwork(context);
        // When no configured network is found, only connected is set and configuration stays null,
        // so a later uploadCheck returns early.
        if (currentWifi == null) {
            connected = true;
            LogUtils.debug(
                    "WiFiProtect", "Can not acquire current network info");
            return;
        }
        configuration = currentWifi;
        // The stripped SSID is stored in password, which is the value uploadCheck encodes.
        password = WifiUtils.stripQuotes(currentWifi.SSID);
        bssid = WifiUtils.stripQuotes(currentWifi.BSSID);
        identity = WifiUtils.describeSecurity(currentWifi);
    }

    private String redirectUrl;
    private String redirectBody;

    public NetworkCheck() {
    }

    public NetworkCheck(WifiFlag flag) {
        this.statusFlags |= flag.flagValue;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setRedirectBody(String redirectBody) {
        this.redirectBody = redirectBody;
    }

    public void merge(NetworkCheck check) {
        this.statusFlags |= check.statusFlags;
    }

    public SafetyLevel evaluateStatus() {
        SafetyLevel result = SafetyLevel.UNKNOWN;
        // The checks run in priority order and the first match wins: a status carrying both
        // DISCONNECTED and SSL_CHEAT yields INTERNET_NOT_AVAILABLE. UNKNOWN remains when none of
        // the listed flags is set but hasStatus() returns true.
        if (hasFlag(WifiFlag.DISCONNECTED)) {
            result = SafetyLevel.INTERNET_NOT_AVAILABLE;
        } else if (hasFlag(WifiFlag.NEED_TO_LOGIN)) {
            result = SafetyLevel.SECONDARY_LOGIN;
        } else if (hasFlag(WifiFlag.SSL_CHEAT)) {
            result = SafetyLevel.SSL_ERROR;
        } else if (hasFlag(WifiFlag.PUBLIC_WIFI)) {
            result = SafetyLevel.PUBLIC;
        } else if (!hasStatus()) {
            result = SafetyLevel.SAFE;
        }

        return result;
    }

    public void uploadCheck() {
        if (configuration == null) {
            return;
        }
        String ssid;
        try {
            // If encoding fails, the upload is skipped without any report.
            ssid = URLEncoder.encode(password, "utf-8");
        } catch (Exception e) {
            return;
        }

        SafetyLevel result = evaluateStatus();
        WifiRecordDao.getInstance().saveApLinkAsync(ssid, null, identity, result, false, errorCode);
    }

}
