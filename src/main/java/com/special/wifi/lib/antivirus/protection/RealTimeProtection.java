/*
 * Static switches for Wi-Fi speed testing and network optimization. Each setter writes WifiPrefs,
 * and turning a switch on clears its matching ignore counter.
 */
package com.special.wifi.lib.antivirus.protection;

import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;
import com.special.wifi.config.WifiCloudConfig;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.network.ui.ScanController;

/** Wi-Fi 测速与网络优化开关。 */
public class RealTimeProtection {

    public static void setEnabled(boolean enabled) {
        if (enabled) {
            WifiPrefs.getInstance().setWifiSpeedTestIgnoreCount(0);
        } else {
            ScanController.cancelNotifications();
        }
        WifiPrefs.getInstance().setWifiSafeSpeedTestSwitch(enabled);
    }

    public static boolean isEnabled() {
        try {
            // A cloud-disabled switch forces false. If the cloud lookup throws, the error is
            // printed and the local preference decides.
            if (!WifiCloudConfig.isWifiOptimizeEnabled()) return false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return WifiPrefs.getInstance().isWifiOptimizeSwitchOn();
    }

    /** 设置网络优化开关。 */
    public static void applyProtection(boolean on) {
        WifiPrefs.getInstance().setWifiOptimizeSwitch(on);
        if (on) {
            WifiPrefs.getInstance().setWifiOptimizeNotifyIgnoreCount(0);
        }
        // The scan service is notified only after the preference is written.
        ScanServiceProxy.setEnabled(on);
    }
}
