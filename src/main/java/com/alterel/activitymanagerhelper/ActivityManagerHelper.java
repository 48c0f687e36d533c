/*
 * Builds a list of RunningAppProcessInfo from one of two sources. If a runtime API client has been
 * set and reports itself available, its process list is copied. Otherwise, or when that client
 * returns null, the system ActivityManager is asked. Each entry keeps the process name, pid,
 * package list, uid and importance.
 */
package com.alterel.activitymanagerhelper;

import android.app.ActivityManager;
import android.content.Context;

import com.cmcm.rtstub.RTApiManager;
import com.cmcm.rtstub.RTRunningAppProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running app processes. When a runtime API client is set and available, its list is
 * used; otherwise the system ActivityManager's.
 */
public class ActivityManagerHelper {
    /**
     * Null until setSkeyclient is called; after that the runtime client is tried first on every
     * call.
     */
    private RTApiManager skeyClient;

    public void setSkeyclient(RTApiManager client) {
        this.skeyClient = client;
    }

    public List<RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        List<RunningAppProcessInfo> result = new ArrayList<RunningAppProcessInfo>();
        if (skeyClient != null && skeyClient.isAvailable()) {
            List<RTRunningAppProcessInfo> rtList = skeyClient.getRunningProcesses();
            if (rtList != null) {
                for (RTRunningAppProcessInfo rt : rtList) {
                    RunningAppProcessInfo info = new RunningAppProcessInfo(rt.processName, rt.pid, rt.pkgList);
                    info.uid = rt.uid;
                    info.importance = rt.importance;
                    result.add(info);
                }
                // A non-null runtime list ends the call even when it is empty, so the system list
                // is not read then.
                return result;
            }
        }
        if (context == null) {
            return result;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return result;
        }
        List<ActivityManager.RunningAppProcessInfo> list = null;
        // A failure from getRunningAppProcesses is printed and leaves list null, so the caller
        // gets an empty list instead of an exception.
        try {
            list = am.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo sys : list) {
            RunningAppProcessInfo info = new RunningAppProcessInfo(sys.processName, sys.pid, sys.pkgList);
            info.uid = sys.uid;
            info.importance = sys.importance;
            result.add(info);
        }
        return result;
    }
}
