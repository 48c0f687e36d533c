/*
 * Runs a timed speed measurement shared through a singleton. startMonitor starts
 * NetworkSpeedMonitor and a DownloadSpeedTester together and schedules a stop on the main looper
 * after the given delay. stopMonitor or that timer stops both, and waitComplete blocks until each
 * has finished. The state field makes a second start while running, or a second stop, do nothing,
 * and rates come from whichever counter startMonitor chose.
 */
package com.special.wifi.lib.antivirus.scan.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.special.utils.LogUtils;
import com.special.wifi.lib.speed.DownloadSpeedTester;
import com.special.wifi.lib.speed.NetworkSpeedMonitor;

/**
 * Monitors the wifi speed for a limited time.
 */
public class WifiSpeedMonitor {

    public enum State {
        START, STOP
    }

    private static WifiSpeedMonitor instance;

    /**
     * The peak download rate; reads 0 unless both monitors exist and the tester reports it is
     * downloading.
     */
    public int getDownSpeed() {
        if (activeMonitor != null && trafficMonitor != null && trafficMonitor.isDownloading())
            return activeMonitor.getDownload();

        return 0;
    }

    /**
     * The average download rate (the counters' getUpload).
     */
    public int getUpSpeed() {
        if (activeMonitor != null && trafficMonitor != null && trafficMonitor.isDownloading())
            return activeMonitor.getUpload();

        return 0;
    }

    private DownloadSpeedTester trafficMonitor;
    private TrafficCounter activeMonitor;
    private State state;

    private WifiSpeedMonitor(Context context) {
        state = State.STOP;
        trafficMonitor = new DownloadSpeedTester(context);
    }

    public static synchronized WifiSpeedMonitor getInstance(Context context) {
        if (null == instance)
            instance = new WifiSpeedMonitor(context);
        return instance;
    }

    /**
     * Bound to the main looper, so the timed stop runs there whichever thread called startMonitor.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void startMonitor(int time) {
        if (state == State.STOP) {
            // time is the delay in milliseconds after which stopTask ends the run.
            handler.postDelayed(stopTask, time);
            NetworkSpeedMonitor.getInstance().startMonitoring();
            // The tester runs its own download only when traffic counting is unsupported, and in
            // that case it is also the counter the rates are read from.
            trafficMonitor.startSpeedCheck(!NetworkSpeedMonitor.isTrafficSupported());
            activeMonitor = NetworkSpeedMonitor.isTrafficSupported() ? NetworkSpeedMonitor.getInstance() : trafficMonitor;
            state = State.START;
        }
    }

    private Runnable stopTask = new Runnable() {

        @Override
        public void run() {
            stopInternal();
        }
    };

    private synchronized void stopInternal() {
        if (state == State.START) {
            // Removing the pending stopTask keeps a timer from an earlier run from ending a later
            // run early.
            handler.removeCallbacks(stopTask);
            trafficMonitor.stopSpeedCheck();
            NetworkSpeedMonitor.getInstance().stopMonitoring();
            state = State.STOP;
        }
    }

    public void waitComplete() {
        LogUtils.debug("WifiSpeedMonitor", "waitComplete>>");
        NetworkSpeedMonitor.getInstance().waitComplete();
        trafficMonitor.waitComplete();
        LogUtils.debug("WifiSpeedMonitor", "waitComplete<<");
    }

    public synchronized void stopMonitor() {
        LogUtils.debug("WifiSpeedMonitor", "stopMonitor");
        stopInternal();
        // Stops first, then blocks until both monitors report completion.
        waitComplete();
    }
}
