/*
 * Provider contract to set an integer Wi-Fi state and to connect using an id and a type.
 */
package com.special.connector.wifi;

import com.special.connector.ICommon;

public interface IWifiProvider extends ICommon {
    public void setWifiState(int state);
    public void connectWifi(int nid, int type);
}
