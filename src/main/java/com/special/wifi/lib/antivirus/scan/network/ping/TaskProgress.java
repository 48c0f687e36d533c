/*
 * Forwards a task's progress and results to a callback, mapping each subtask id to the task's
 * TaskType.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import com.special.wifi.lib.antivirus.scan.network.probe.CheckCallback;

import java.util.HashSet;

class TaskProgress {
    private NetworkTask task;
    private CheckCallback listener;
    private int capacity = 1;
    private HashSet<Integer> seenValues;

    TaskProgress(NetworkTask task, CheckCallback listener, int capacity) {
        this.task = task;
        this.listener = listener;
        this.capacity = capacity;
        this.seenValues = new HashSet<>(capacity);
    }

    public void reportProgress(int scanSubProcessItem, ResultBundle resultBundle) {
        if (this.listener != null) {
            // Progress is always sent with status code 1, and with no listener the report is
            // dropped.
            this.listener.onCheckDone(this.task.getTaskType(scanSubProcessItem), 1, resultBundle);
        }
    }

    /**
     * The result code is passed through unchanged, together with the optional bundle.
     */
    public void reportResult(int scanSubProcessItem, int result, ResultBundle resultBundle) {
        if (this.listener != null) {
            this.listener.onCheckDone(this.task.getTaskType(scanSubProcessItem), result, resultBundle);
        }
    }
}
