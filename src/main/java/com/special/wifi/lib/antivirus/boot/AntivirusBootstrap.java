package com.special.wifi.lib.antivirus.boot;

import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;

public class AntivirusBootstrap {
    /**
     * Holds no state; call the static start instead of constructing this.
     */
    public AntivirusBootstrap() {
    }

    /** 启动扫描服务。 */
    public static void start() {
        ScanServiceProxy.start();
    }
}
