/*
 * Reports internet reachability through the retry probe: the first run on an instance is kept
 * short, and later runs retry longer and then wait out their window.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import com.special.wifi.common.wifi.state.WifiStatus.WifiFlag;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;

public class ConnectivityTask extends NetworkTask {
    /**
     * Per-instance state: only the first runTask call on this object uses the quick single-try
     * check.
     */
    private boolean firstAttempt = true;

    public ConnectivityTask() {
        super("ConnectivityScanTask", 1);
    }

    /**
     * Subtask 2 is reported as WITHOUT_LOGIN and every other id as CONNECTIVITY.
     */
    protected TaskType getTaskType(int subtaskId) {
        if (subtaskId != 2) {
            return TaskType.CONNECTIVITY;
        }
        return TaskType.WITHOUT_LOGIN;
    }

    protected NetworkCheck runTask(TaskProgress progress) {
        progress.reportProgress(1, null);
        progress.reportProgress(2, null);
        NetworkCheck result;
        try {
            if (this.firstAttempt) {
                // First run: no delay, one try, a 10 s budget and no final check. Later runs: a 1
                // ms delay, up to 10 tries within 15 s, then a final check at the deadline.
                result = ConnectionProbe.checkWithRetry(0, 10000, 1, false);
                this.firstAttempt = false;
            } else {
                result = ConnectionProbe.checkWithRetry(1, 15000, 10, true);
            }
            // A check without a status reports code 2 for both subtasks; otherwise subtask 1 gets
            // 3 and subtask 2 gets 4.
            if (!result.hasStatus()) {
                progress.reportResult(1, 2, null);
                progress.reportResult(2, 2, null);
            } else {
                progress.reportResult(1, 3, null);
                progress.reportResult(2, 4, null);
            }
            return result;
        } catch (InterruptedException e) {
            NetworkCheck stoppedCheck = new NetworkCheck();
            stoppedCheck.addFlag(WifiFlag.TEST_STOP);
            progress.reportResult(1, 4, null);
            progress.reportResult(2, 4, null);
            return stoppedCheck;
        }
    }
}
