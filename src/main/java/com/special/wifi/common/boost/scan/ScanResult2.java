/*
 * Result holder for a process scan: status starts as FLAG_PROCESS, count at zero and finished as
 * false, while items stays null until it is assigned.
 */
package com.special.wifi.common.boost.scan;

import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.common.boost.ScanFlags;

import java.util.List;

public class ScanResult2 {
    public int status = ScanFlags.FLAG_PROCESS;

    public int count;

    public boolean finished;

    public List<ProcessRecord> items;

    public ScanResult2() {
        count = 0;
        finished = false;
    }
}
