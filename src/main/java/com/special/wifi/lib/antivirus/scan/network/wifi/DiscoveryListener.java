package com.special.wifi.lib.antivirus.scan.network.wifi;

public interface DiscoveryListener {
    /**
     * Only called with a non-null host.
     */
    void onHostFound(HostBean hostBean);

    /**
     * scanned counts finished probes plus ARP entries and can exceed total.
     */
    void onProgress(int scanned, long total);

    void onScanFinished(boolean cancelled);

    void onScanStarted(long total);
}
