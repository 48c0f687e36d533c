/*
 * Flags the current network as PUBLIC_WIFI when its saved configuration is not secured, and
 * reports the outcome through the progress callback.
 */
package com.special.wifi.lib.antivirus.scan.network.ping;

import android.net.wifi.WifiConfiguration;

import com.special.wifi.common.safe.bridge.ContextHolder;
import com.special.wifi.common.wifi.state.WifiStatus.WifiFlag;
import com.special.wifi.lib.antivirus.scan.network.WifiUtils;
import com.special.wifi.lib.antivirus.scan.network.probe.NetworkCheck;

public class EncryptionTask extends NetworkTask {
    public EncryptionTask() {
        super("wifi_protect_secure_connection", 1);
    }

    protected TaskType getTaskType(int subtaskId) {
        return TaskType.ENCRYPTION;
    }

    public NetworkCheck runTask(TaskProgress progress) {
        progress.reportProgress(0, null);
        WifiConfiguration configuration = WifiUtils.findConfiguredNetwork(ContextHolder.getContext().getApplicationContext());
        NetworkCheck check = new NetworkCheck();
        // A missing configuration counts as passing, just like a secured one, so no flag is added
        // when none is found.
        if (configuration == null || WifiUtils.isSecured(configuration)) {
            progress.reportResult(0, 2, null);
        } else {
            check.addFlag(WifiFlag.PUBLIC_WIFI);
            progress.reportResult(0, 3, null);
        }
        return check;
    }
}
