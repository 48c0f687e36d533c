/*
 * Reads a signal strength in dBm and reports it in a ResultBundle under the SIGNAL_STRENGTH key,
 * using Integer.MIN_VALUE internally to mean no reading. The type chosen at construction picks the
 * source: 2 forces the Wi-Fi connection RSSI, 3 forces the cached mobile value from preferences,
 * and anything else picks by the current network type. The returned check never carries flags; the
 * reading travels only through the progress callback.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.special.utils.LogUtils;
import com.special.utils.NetworkUtils;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;

public class SignalStrengthTask extends NetworkTask {
    private int type;

    public SignalStrengthTask(int type) {
        super("wifi_protect_signal_strength", 1);
        this.type = type;
    }

    protected TaskType getTaskType(int subtaskId) {
        return TaskType.SIGNAL_STRENGTH;
    }

    protected NetworkCheck runTask(TaskProgress progress) {
        NetworkCheck check = new NetworkCheck();
        ResultBundle bundle = new ResultBundle();
        progress.reportProgress(0, null);
        int signalRssi;
        switch (this.type) {
            case 2:
                signalRssi = getWifiRssi();
                break;

            case 3:
                signalRssi = getCachedRssi();
                break;
            default:
                signalRssi = getSignalRssi();
                break;
        }
        // Success is judged only against the sentinel, so any other value is reported as a reading
        // with code 2.
        boolean success = signalRssi != Integer.MIN_VALUE;
        LogUtils.debug("WiFiProtect", "Type:" + this.type + ", success:" + success + ", rssi:" + signalRssi);
        if (success) {
            // The key is the enum constant's name, "SIGNAL_STRENGTH".
            bundle.putInt(TaskType.SIGNAL_STRENGTH.toString(), signalRssi);
            progress.reportResult(0, 2, bundle);
        } else {
            // On failure the bundle is still passed to the callback, but it is empty.
            progress.reportResult(0, 3, bundle);
        }
        return check;
    }

    public int getCachedRssi() {
        return WifiPrefs.getInstance().getMobileSignalStrengthDbm();
    }

    @SuppressLint({"WifiManagerLeak"})
    public int getWifiRssi() {
        WifiManager wifiManager = (WifiManager) ContextHolder.getContext().getSystemService("wifi");
        // A Wi-Fi scan helper runs before the connection info is read.
        WifiUtils.scanWifi(wifiManager, 5L);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null ? info.getRssi() : Integer.MIN_VALUE;
    }

    public int getSignalRssi() {
        Context context = ContextHolder.getContext().getApplicationContext();
        int nType = NetworkUtils.getNetworkType(context);
        // Network types 0 and 9 yield no reading, type 1 reads Wi-Fi, and every other type falls
        // back to the cached mobile value.
        if (nType == 0 || nType == 9) {
            return Integer.MIN_VALUE;
        }
        if (nType == 1) {
            return getWifiRssi();
        }
        return getCachedRssi();
    }
}
