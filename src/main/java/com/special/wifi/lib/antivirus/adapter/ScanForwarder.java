/*
 * Passes a Wi-Fi status and type number straight to ScanServiceProxy.register, adding no logic.
 */
package com.special.wifi.lib.antivirus.adapter;

import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;
import com.special.wifi.common.wifi.state.WifiStatus;

/** 将 Wi-Fi 状态转发给扫描服务。 */
public class ScanForwarder {

    public static void forward(WifiStatus status, int type) {
        ScanServiceProxy.register(status, type);
    }
}
