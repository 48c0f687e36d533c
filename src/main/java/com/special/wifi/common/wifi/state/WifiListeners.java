/*
 * Groups two callback types handed out by WifiCallback. Callback is a single completion signal.
 * StateListener receives Wi-Fi events: SSID, status with a WifiStatus and code, signal metrics,
 * connection phases, enabling and scans. It also exposes control methods to enable, configure,
 * sync, start, stop and reset it.
 */
package com.special.wifi.common.wifi.state;

public class WifiListeners {

    public interface Callback {
        void onDone();
    }

    public interface StateListener {

        void onSsidChanged(String ssid, boolean connected);

        void onStatusChanged(WifiStatus wifiStatus, final int statusCode);

        void onSignalChanged(int consistency, int bars, int level, int linkSpeed,
                             int frequency, int qualityLevel, int netId);

        void onConnecting();

        void onConnected();

        void onDisconnected();

        void onEnabledChanged(boolean enabled);

        void onScanned();

        boolean isActive();

        void setEnabled(boolean enabled);

        boolean isEnabled();

        void update(WifiStatus status, int code);

        void setOption(String option, boolean flag);

        void configure(int level, int pri1, int pri2, int intervalMs, int delayMs, int threshold, int maxVerify);

        void sync();

        void start();

        void stop();

        void reset();

    }

}
