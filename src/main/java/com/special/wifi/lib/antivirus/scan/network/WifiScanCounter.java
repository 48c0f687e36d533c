/*
 * Keeps a single network discovery task running per connected network and counts the hosts of type
 * 0 or 1 it reports. start restarts the scan when the connected SSID has changed, and otherwise
 * launches one only if none is running. The listener clears the task when its scan finishes, which
 * is what isRunning reports. Each listener carries the start time of the scan it belongs to, so
 * callbacks from a stopped scan leave the count and the task alone.
 */
package com.special.wifi.lib.antivirus.scan.network;

import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.lib.antivirus.scan.network.wifi.DiscoveryListener;
import com.special.wifi.lib.antivirus.scan.network.wifi.HostBean;
import com.special.wifi.lib.antivirus.scan.network.wifi.NetworkDiscoveryTask;

public class WifiScanCounter {
    private int linkCount = 0;
    private NetworkDiscoveryTask task;
    private long startTime = 0;
    private String lastSsid = "";

    private static WifiScanCounter instance;

    public static synchronized WifiScanCounter getInstance() {
        if (null == instance) {
            instance = new WifiScanCounter();
        }

        return instance;
    }

    private boolean ssidChanged() {
        String ssid = WifiUtils.getConnectedSsid(ContextHolder.getContext());
        // Records the new SSID on a change so the next call compares against it.
        boolean changed = !lastSsid.equals(ssid);
        if (changed) {
            lastSsid = ssid;
        }
        return changed;
    }

    public void start() {
        if (ssidChanged()) {
            // Stopping first forces a fresh scan, and so a fresh count, for the new network.
            stop();
        }

        if (null == task) {
            startTime = System.currentTimeMillis();
            CountingListener listener = new CountingListener();
            listener.setStartTime(startTime);
            task = new NetworkDiscoveryTask(listener);
            task.execute(new Void[]{});
        }
    }

    public void stop() {
        if (null != task) {
            task.cancel();
            // Escalates to cancel(true) only when the plain cancel is not reported as cancelled;
            // nulling task lets the next start launch a new scan.
            if (!task.isCancelled()) {
                task.cancel(true);
            }
            task = null;
        }
    }

    public int getLinkCount() {
        return linkCount;
    }

    public boolean isRunning() {
        return task != null;
    }

    private class CountingListener implements DiscoveryListener {
        private long startTime = -1;

        public void setStartTime(long time) {
            startTime = time;
        }

        @Override
        public void onProgress(int progress, long elapsedTime) {
        }

        @Override
        public void onHostFound(HostBean hostBean) {
            synchronized (this) {
                // Only count hosts reported by the scan that is currently running
                if (startTime == WifiScanCounter.this.startTime) {
                    int type = hostBean.type;
                    if (0 == type) {
                        ++linkCount;
                    } else if (1 == type) {
                        ++linkCount;
                    }
                }
            }
        }

        @Override
        public void onScanStarted(long id) {
            synchronized (this) {
                if (startTime == WifiScanCounter.this.startTime) {
                    // The count restarts at 0 for each scan of the current task; until then
                    // getLinkCount keeps returning the previous scan's total.
                    linkCount = 0;
                }
            }
        }

        @Override
        public void onScanFinished(boolean finished) {
            synchronized (this) {
                if (startTime == WifiScanCounter.this.startTime) {
                    // Clearing the task makes isRunning read false and lets the next start launch
                    // a new scan, while a stale listener cannot clear a newer task.
                    task = null;
                }
            }
        }
    }
}
