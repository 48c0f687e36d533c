/*
 * Scan options read by ProcessScanner: the mode and result cap, which applies only in mode 0,
 * which extra rules run, whether process memory is measured, and whether results are cached.
 */
package com.special.wifi.common.boost.scan;

import com.special.wifi.common.scan.boost.engine.ScanState;

import java.util.ArrayList;

public class ScanConfig extends ScanState {
    public int scanMode = 1;
    public int maxCount = 0;

    public boolean scanCache = false;
    public boolean scanAccounts = true;
    public boolean checkServices = true;
    /**
     * 是否检查进程内存状态
     */
    public boolean checkSocial = true;
    public boolean persistent = true;
    public ArrayList<String> whitelist = new ArrayList<>();

}
