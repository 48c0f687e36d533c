package com.special.wifi.common.service.remote;

import android.util.Log;

import com.special.wifi.common.callback.WifiCallback;
import com.special.wifi.common.invoke.Invoker;
import com.special.wifi.common.wifi.state.WifiListeners;
import com.special.wifi.common.wifi.state.WifiStatus;
import com.special.wifi.config.WifiPrefs;

import java.util.HashMap;

/**
 * The Wi-Fi real-time protection service that ScanServiceProxy reaches through InvokerDispatcher. It
 * is not an Android Service: one object per process, handed to the dispatcher by AntivirusBootstrap
 * as the Wi-Fi screens start. It keeps what the screens report to it: the protection switch, the
 * options, the levels and intervals the settings configure, the last Wi-Fi status a check registered,
 * and whether it is started and whether a Wi-Fi screen has suspended it.
 */
public class ScanService implements WifiCallback, Invoker {

    /**
     * The method number under which ScanServiceProxy asks the dispatcher for the service.
     */
    public static final int GET_SERVICE = 5837799;
    /**
     * Level 3 is the highest ScanServiceProxy checks, so every proxy call reaches this service.
     */
    private static final int VERSION = 3;
    private static final String TAG = "ScanService";

    private static final ScanService INSTANCE = new ScanService();

    private final State state = new State();

    public static ScanService getInstance() {
        return INSTANCE;
    }

    /**
     * Any other method number gives null, as the dispatcher's default invoker does.
     */
    @Override
    public Object invoke(int method, Object... args) {
        return method == GET_SERVICE ? this : null;
    }

    @Override
    public int getStatus() {
        return VERSION;
    }

    /**
     * ScanServiceProxy.log: the value (the id of a notification just cancelled) goes to the log.
     */
    @Override
    public void setStatus(int status) {
        Log.i(TAG, "log " + status);
    }

    @Override
    public void onError(Throwable e, String error) {
        Log.e(TAG, error, e);
    }

    @Override
    public WifiListeners.StateListener getStateListener() {
        return state;
    }

    @Override
    public WifiListeners.Callback getCallback() {
        return state;
    }

    /**
     * ScanServiceProxy.flush, as a Wi-Fi screen starts: the switch is read again from the settings.
     */
    @Override
    public void onStart() {
        state.sync();
    }

    /**
     * ScanServiceProxy.resume, as a Wi-Fi screen stops.
     */
    @Override
    public void onStop() {
        state.setSuspended(false);
    }

    /**
     * ScanServiceProxy.suspend, as a Wi-Fi screen is created.
     */
    @Override
    public void release() {
        state.setSuspended(true);
    }

    /**
     * The protection's state. Its switch is the speed-optimize switch: RealTimeProtection stores it in
     * WifiPrefs and then hands it here.
     */
    private static class State implements WifiListeners.StateListener, WifiListeners.Callback {
        private boolean enabled;
        private boolean started;
        private boolean suspended;
        private final HashMap<String, Boolean> options = new HashMap<>();
        private final int[] config = new int[7];
        private WifiStatus status;
        private int statusCode;

        synchronized void setSuspended(boolean suspended) {
            this.suspended = suspended;
        }

        /**
         * ScanServiceProxy.initialize: once set up, the service runs.
         */
        @Override
        public void onDone() {
            start();
        }

        @Override
        public synchronized void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public synchronized boolean isEnabled() {
            return enabled;
        }

        /**
         * The status a finished check registers (ScanForwarder), with its check type.
         */
        @Override
        public synchronized void update(WifiStatus status, int code) {
            this.status = status;
            this.statusCode = code;
        }

        @Override
        public synchronized void setOption(String option, boolean flag) {
            options.put(option, flag);
        }

        @Override
        public synchronized void configure(int level, int pri1, int pri2, int intervalMs, int delayMs, int threshold, int maxVerify) {
            int[] values = {level, pri1, pri2, intervalMs, delayMs, threshold, maxVerify};
            System.arraycopy(values, 0, config, 0, values.length);
        }

        @Override
        public synchronized void sync() {
            enabled = WifiPrefs.getInstance().isWifiOptimizeSwitchOn();
        }

        @Override
        public synchronized void start() {
            started = true;
            sync();
        }

        @Override
        public synchronized void stop() {
            started = false;
        }

        /**
         * A new check begins: the status the last one registered is dropped.
         */
        @Override
        public synchronized void reset() {
            status = null;
            statusCode = 0;
        }

        @Override
        public synchronized boolean isActive() {
            return started && !suspended && enabled;
        }

        @Override
        public void onStatusChanged(WifiStatus wifiStatus, int statusCode) {
            update(wifiStatus, statusCode);
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
            setEnabled(enabled);
        }

        // The protection keeps no connection readings of its own, and nothing sends these.
        @Override
        public void onSsidChanged(String ssid, boolean connected) {
        }

        @Override
        public void onSignalChanged(int consistency, int bars, int level, int linkSpeed, int frequency, int qualityLevel, int netId) {
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onScanned() {
        }
    }
}
