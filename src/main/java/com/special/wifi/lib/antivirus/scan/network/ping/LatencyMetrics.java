/*
 * Read access to a measured latency and a packet loss rate.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

public interface LatencyMetrics {
    double getLatency();

    double getLossRate();
}
