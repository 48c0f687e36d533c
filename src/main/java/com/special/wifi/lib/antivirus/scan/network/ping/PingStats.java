/*
 * Holds the counts and latency sum of one ping run and derives the reported figures from them: the
 * average latency over answered pings and the share of pings lost.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import com.special.utils.NetworkUtils;

class PingStats implements LatencyMetrics {
    private int testCount; // total ping tests
    private int lostCount;
    private double latencyTotal;
    private double maxLatency;

    PingStats(int count, int lostCount, double latencyTotal, double maxLatency) {
        this.testCount = count;
        this.lostCount = lostCount;
        this.latencyTotal = latencyTotal;
        this.maxLatency = maxLatency;
    }

    public double getLatencyTotal() {
        return latencyTotal;
    }

    /**
     * Averages only over answered pings. With 10 tests, 2 lost and a total of 400, it returns 400
     * / 8 = 50. When every ping is lost it returns NetworkUtils.defaultSignal instead of dividing
     * by zero.
     */
    @Override
    public double getLatency() {
        if (lostCount < testCount) {
            return latencyTotal / (testCount - lostCount);
        } else {
            return NetworkUtils.defaultSignal;
        }
    }

    /**
     * Returns 0 when no ping was started; 2 lost out of 10 gives 0.2.
     */
    @Override
    public double getLossRate() {
        if (testCount != 0) {
            return (double) lostCount / testCount;
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "testCount:" + testCount + ", lostCount:" + lostCount +
                ", latency total:" + latencyTotal + ", avg latency:" + getLatency()
                + ", max latency:" + maxLatency
                + ", packet loss:" + getLossRate();
    }
}
