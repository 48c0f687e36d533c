package com.alterel.activitymanagerhelper;

/**
 * One running process, as listed by ActivityManagerHelper from the system or from the runtime
 * API service.
 */
public class RunningAppProcessInfo {
    public String processName;
    public int pid;
    public int uid;
    public String[] pkgList;
    public int importance;

    public RunningAppProcessInfo() {
    }

    public RunningAppProcessInfo(String processName, int pid, String[] pkgList) {
        this.processName = processName;
        this.pid = pid;
        this.pkgList = pkgList;
    }
}
