package com.cmcm.rtstub;

import com.cmcm.rtstub.RTBatteryStats;
import com.cmcm.rtstub.RTRunningAppProcessInfo;

/**
 * Binder interface of the runtime API service (action com.alterel.api.RT_ACCESS).
 */
interface ICMRTApi {
    boolean isMonitoring();
    List<RTRunningAppProcessInfo> getRunningProcesses();
    RTBatteryStats getBatteryStats();
}
