/*
 * Callback through which a network check reports its task type, a flag and a result bundle.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import com.special.wifi.lib.antivirus.scan.network.ping.NetworkTask.TaskType;
import com.special.wifi.lib.antivirus.scan.network.ping.ResultBundle;

public interface CheckCallback {

    public void onCheckDone(TaskType type, int flag, ResultBundle bundle);

}
