/*
 * Read and write access to one Wi-Fi network entry: names, visibility, security, password, network
 * id and its platform WifiConfiguration.
 */
package com.special.wifi.common.wifi.state;

import android.net.wifi.WifiConfiguration;

/**
 * Abstraction of a Wi-Fi network entry
 */
public interface WifiInfo2 {

    String getSsid();

    String getBssid();

    long getTimestamp();

    boolean isHidden();

    boolean isConnected();

    void setNetworkId(int netId);

    int getNetworkId();

    void setEnabled(boolean enable);

    boolean isSecure();

    String getPassword();

    WifiConfiguration getConfiguration();

}
