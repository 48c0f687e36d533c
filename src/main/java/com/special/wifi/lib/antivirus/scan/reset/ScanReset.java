/*
 * Exposes a single static call that stops the scan service through its proxy.
 */
package com.special.wifi.lib.antivirus.scan.reset;

import com.special.wifi.common.service.remote.proxy.ScanServiceProxy;

public class ScanReset {

    public static void resetScan() {
        ScanServiceProxy.stop();
    }

}
