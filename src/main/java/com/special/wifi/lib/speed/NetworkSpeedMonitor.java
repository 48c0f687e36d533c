/*
 * Measures receive throughput from the device-wide received-byte counter, sampled about once a
 * second by a background thread. startMonitoring stops and joins any previous sampler, takes a new
 * baseline, clears the statistics and starts a new thread. Each sample turns the bytes since the
 * last accepted sample into a rate and updates the peak and totals. stopMonitoring asks the thread
 * to end, and waitComplete blocks until it has. The statistics are static and shared by every
 * instance, while the baseline and the thread belong to each instance.
 */
package com.special.wifi.lib.speed;

import com.special.utils.LogUtils;
import com.special.wifi.lib.antivirus.scan.network.TrafficCounter;

import java.util.Date;

public class NetworkSpeedMonitor implements TrafficCounter {
    private static NetworkSpeedMonitor instance;
    private static long maxSpeed;
    private static long totalBytes;
    private static long totalTimeMs;
    private static long currentSpeed = 0;
    private final String tag = "KNetworkSpeed";
    private long lastTime = 0;
    private long lastBytes = 0;
    private SpeedSamplingThread speedThread = null;

    class SpeedSamplingThread extends Thread {
        /**
         * Cleared by requestStop; the loop checks it once per sample.
         */
        boolean running = true;

        public SpeedSamplingThread() {
        }

        public void requestStop() {
            this.running = false;
            // The interrupt cuts the one-second sleep short, so the loop sees running as false
            // without waiting a full period.
            interrupt();
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public synchronized void run() {
            LogUtils.debug("KNetworkSpeed", "SpeedThread>>");
            while (this.running) {
                long rxBytes = TrafficReader.getRxBytes();
                NetworkSpeedMonitor.this.updateSpeed(new Date().getTime(), rxBytes);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException unused) {
                }
            }
            LogUtils.debug("KNetworkSpeed", "SpeedThread<<");
        }
    }

    public NetworkSpeedMonitor() {
    }

    /**
     * Lazily creates one shared instance. The public constructor still allows other instances, and
     * they share the static statistics.
     */
    public static synchronized NetworkSpeedMonitor getInstance() {
        NetworkSpeedMonitor networkSpeedMonitor;
        synchronized (NetworkSpeedMonitor.class) {
            if (instance == null) {
                instance = new NetworkSpeedMonitor();
            }
            networkSpeedMonitor = instance;
        }
        return networkSpeedMonitor;
    }

    public void startMonitoring() {
        // The old sampler is stopped and joined first, so two threads do not update the statistics
        // at once. If the join is interrupted, the flag is restored and the old thread may still
        // be running.
        if (this.speedThread != null) {
            this.speedThread.requestStop();
            try {
                this.speedThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            this.speedThread = null;
        }
        // The baseline is taken before the thread starts, so the first sample measures from this
        // moment.
        this.lastTime = new Date().getTime();
        this.lastBytes = TrafficReader.getRxBytes();
        maxSpeed = 0L;
        currentSpeed = 0L;
        totalTimeMs = 0L;
        totalBytes = 0L;
        this.speedThread = new SpeedSamplingThread();
        this.speedThread.start();
        LogUtils.debug("KNetworkSpeed", "start KNetworkSpeed");
    }

    public void stopMonitoring() {
        if (this.speedThread != null) {
            this.speedThread.requestStop();
        }
        LogUtils.debug("KNetworkSpeed", "stop KNetworkSpeed");
    }

    public static boolean isTrafficSupported() {
        // True only when TrafficStats or the /proc/net/dev fallback yields a positive count.
        return TrafficReader.getRxBytes() > 0;
    }

    public void waitComplete() {
        LogUtils.debug("KNetworkSpeed", "KNetworkSpeed.waitComplete>>");
        SpeedSamplingThread samplingThread = this.speedThread;
        if (samplingThread != null && samplingThread.running) {
            // the sampling thread holds its own monitor while running, so this blocks until it ends
            synchronized (this.speedThread) {
            }
        }
        LogUtils.debug("KNetworkSpeed", "KNetworkSpeed.waitComplete<<");
    }

    @Override // com.special.wifi.lib.antivirus.scan.network.TrafficCounter
    public int getDownload() {
        return (int) maxSpeed;
    }

    @Override // com.special.wifi.lib.antivirus.scan.network.TrafficCounter
    public int getUpload() {
        // Average over all accepted samples; zero before the first one.
        long elapsedMs = totalTimeMs;
        if (elapsedMs != 0) {
            return (int) ((totalBytes * 1000) / elapsedMs);
        }
        return 0;
    }

    private void updateSpeed(long now, long rxBytes) {
        long elapsedMs = now - this.lastTime;
        long receivedBytes = rxBytes - this.lastBytes;
        // A sample less than 50 ms after the baseline, or one where the counter went down, is
        // dropped without moving the baseline.
        if (elapsedMs < 50 || receivedBytes < 0) {
            LogUtils.debug("KNetworkSpeed", "time or data is zero");
            return;
        }
        LogUtils.debug("KNetworkSpeed", String.format("current time: %d (ms), data: %d (bytes)", Long.valueOf(elapsedMs), Long.valueOf(receivedBytes)));
        this.lastTime = now;
        this.lastBytes = rxBytes;
        // For example, 1,200,000 bytes over 1,000 ms gives 1,200,000 bytes per second.
        long speed = (1000 * receivedBytes) / elapsedMs;
        totalTimeMs += elapsedMs;
        totalBytes += receivedBytes;
        if (speed > maxSpeed) {
            maxSpeed = speed;
        }
        currentSpeed = speed;
        LogUtils.debug("KNetworkSpeed", String.format("total time: %d (ms), total data: %d (bytes)", Long.valueOf(totalTimeMs), Long.valueOf(totalBytes)));
        LogUtils.debug("KNetworkSpeed", String.format("caculate:%d-%d-%d", Long.valueOf(maxSpeed), Long.valueOf(currentSpeed), Integer.valueOf(getUpload())));
    }
}
