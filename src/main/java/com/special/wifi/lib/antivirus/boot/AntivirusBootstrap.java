package com.special.wifi.lib.antivirus.boot;

import com.special.wifi.common.service.remote.ScanService;
import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;
import com.special.wifi.common.wifi.state.InvokerDispatcher;

public class AntivirusBootstrap {
    /**
     * Holds no state; call the static start instead of constructing this.
     */
    public AntivirusBootstrap() {
    }

    /** 启动扫描服务。 */
    public static void start() {
        // the proxy reaches the service through the dispatcher, under caller 0
        InvokerDispatcher.register(0, ScanService.getInstance());
        ScanServiceProxy.start();
    }
}
