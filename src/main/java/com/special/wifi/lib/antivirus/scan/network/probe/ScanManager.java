/*
 * Keeps at most one background scan thread per process. startScan cancels any running scan and
 * starts a new ScanThread; stopScan cancels the current one and forgets it. Each thread runs the
 * CheckRunner checks, loads the current network, uploads only while it is still the active,
 * uncancelled scan on a connected WiFi, and then passes the NetworkCheck to the result callback on
 * that same thread. When a thread ends, it clears the shared reference only if that reference
 * still points to itself.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import android.content.Context;

import com.special.utils.LogUtils;
import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;

import java.util.ArrayList;

public class ScanManager {

    private static ScanManager instance = new ScanManager();

    private ScanThread thread;

    private ScanManager() {
    }

    public static ScanManager getInstance() {
        return instance;
    }

    public static interface ResultCallback {
        void onResult(NetworkCheck info);
    }

    public void startScan(final int level, ResultCallback callback, CheckCallback checkCallback) {
        if (thread != null) {
            thread.cancel();
        }
        thread = new ScanThread(level, callback, checkCallback);
        thread.start();
    }

    public void stopScan() {
        if (thread != null) {
            thread.cancel();
            thread = null;
        }
    }

    private class ScanThread extends Thread {

        private CheckRunner runner;
        private ResultCallback callback;
        private CheckCallback checkCallback;
        private boolean isStop = false;

        ScanThread(int level, ResultCallback callback, CheckCallback checkCallback) {
            this.checkCallback = checkCallback;

            runner = new CheckRunner(level);
            if (callback != null) {
                this.callback = callback;
            }
        }

        public void cancel() {
            // Clearing the callback stops a cancelled scan from delivering, and isStop also blocks
            // its upload.
            callback = null;
            isStop = true;
        }

        /**
         * The callback is read once, as cancel may clear it from another thread.
         */
        private void deliver(NetworkCheck masterStatus) {
            ResultCallback resultCallback = callback;
            if (resultCallback != null) {
                resultCallback.onResult(masterStatus);
            }
        }

        private void doScan() {
            LogUtils.debug("WiFiProtect", "do scan");
            ArrayList<NetworkCheck> results = new ArrayList<NetworkCheck>();
            NetworkCheck masterStatus = new NetworkCheck();

            try {
                masterStatus = runner.runChecks(checkCallback);
            } catch (InterruptedException e) {
                // An interrupted wait still delivers, using the empty NetworkCheck created above.
                deliver(masterStatus);
                return;
            }
            masterStatus.loadCurrentNetwork();
            Context context = ContextHolder.getContext();

            // discard late new results
            if (this != thread || !WifiUtils.isWifiConnected(context) || isStop) {
                deliver(masterStatus);
                return;
            }

            // Upload happens only when all three conditions pass. Every path still delivers the
            // status, including a cancelled or replaced scan, unless cancel has already cleared
            // the callback.
            masterStatus.uploadCheck();
            deliver(masterStatus);
        }

        @Override
        public void run() {
            doScan();
            clearThread(this);
            callback = null;
        }

    }

    /**
     * Compares against the current reference so that an old thread finishing late cannot clear a
     * newer scan started by startScan.
     */
    private synchronized void clearThread(Thread oldThread) {
        if (thread == oldThread) {
            thread = null;
        }
    }

}
