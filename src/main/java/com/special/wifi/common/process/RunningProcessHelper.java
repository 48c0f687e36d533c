/*
 * Lists running app processes through ActivityManagerHelper, making a new helper on each call; a
 * null context is only logged, then passed on.
 */
package com.special.wifi.common.process;

import android.content.Context;

import com.alterel.activitymanagerhelper.ActivityManagerHelper;
import com.alterel.activitymanagerhelper.RunningAppProcessInfo;

import java.util.List;

public class RunningProcessHelper {
    /**
     * Get all running app processes
     */
    public static List<RunningAppProcessInfo> getRunningProcesses(Context ctx) {
        LogUtil.logNullError(ctx, "ctx");
        ActivityManagerHelper amh = new ActivityManagerHelper();
        return amh.getRunningAppProcesses(ctx);
    }

}
