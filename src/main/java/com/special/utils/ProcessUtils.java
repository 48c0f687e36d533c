package com.special.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.cmcm.download.framework.ProcessUtil;

import java.util.List;

public class ProcessUtils {

    /**
     * The name of the process this runs in, e.g. "com.alterel.lite_cn:service". From Android 9 the
     * platform gives it; earlier ones read it as the download framework does.
     */
    public static String getCurrentProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        return ProcessUtil.currentProcessName(context);
    }

    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
