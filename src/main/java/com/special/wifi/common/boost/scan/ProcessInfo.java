/*
 * Per-process record built during a scan: identity, owning packages, OOM adj score, rule tags, and
 * the priority and level that the rules assign.
 */
package com.special.wifi.common.boost.scan;

import java.util.ArrayList;

public class ProcessInfo {
    /**
     * 进程名
     */
    public String processName = null;

    /**
     * 应用包名
     */
    public ArrayList<String> packages = new ArrayList<>();

    public int pid = 0;

    /**
     * OOM adj 值
     */
    public int score = 20;

    /**
     * 进程所属的UID
     */
    public int uid = 0;

    public ArrayList<AppTag> tags = new ArrayList<>();

    /**
     * 清理优先级
     */
    public int priority = 0;

    public int level = 0;

}
