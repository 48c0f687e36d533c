/*
 * Base for scan tasks that each run on their own thread, report progress through a callback, and
 * merge their flags into one shared check. Every task is handed the same latch and check. Each
 * task counts the latch down after it finishes, or at once when it is disabled.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import android.text.TextUtils;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.wifi.lib.antivirus.scan.network.probe.CheckCallback;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;

import java.util.concurrent.CountDownLatch;

public abstract class NetworkTask {
    private int capacity = 1;
    private boolean enabled = true;

    public enum TaskType {
        CONNECTIVITY,
        WITHOUT_LOGIN,
        ENCRYPTION,
        SSL,
        SIGNAL_STRENGTH,
        PING_LATENCY,
        PACKET_LOSS,
        WIFI_CONNECTION,
        DEVICES
    }

    protected abstract TaskType getTaskType(int subtaskId);

    protected abstract NetworkCheck runTask(TaskProgress taskProgress);

    /**
     * A task with a non-empty config name can be switched off remotely through a cloud boolean
     * that defaults to true. An empty name leaves the task enabled.
     */
    protected NetworkTask(String configName, int capacity) {
        boolean enabled = true;
        if (!TextUtils.isEmpty(configName)) {
            enabled = CloudConfig.getBooleanValue(9, "cloud_recommend_config", configName, true);
        }
        this.enabled = enabled;
        this.capacity = capacity;
    }

    public void execute(final CountDownLatch latch, final NetworkCheck check, final CheckCallback callback) {
        if (this.enabled) {
            new Thread(new Runnable() {
                public void run() {
                    TaskProgress progress = new TaskProgress(NetworkTask.this, callback, NetworkTask.this.capacity);
                    NetworkCheck result = NetworkTask.this.runTask(progress);
                    // Merging is synchronized on the shared check because several task threads
                    // write to it.
                    synchronized (check) {
                        check.merge(result);
                    }
                    latch.countDown();
                }
            }).start();
        } else {
            // A disabled task still counts down, so the latch is not left waiting on it.
            latch.countDown();
        }
    }
}
