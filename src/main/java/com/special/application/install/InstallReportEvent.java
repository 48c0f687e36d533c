/*
 * Builds the "cm_cn_install" record. Its constructor fills in action = 1, a process code and an
 * update flag, after which the caller calls report().
 */
package com.special.application.install;

import com.special.base.process.AppFlags;
import com.special.kinfoc.InfocRecord;

public class InstallReportEvent extends InfocRecord {

    public InstallReportEvent() {
        super("cm_cn_install");
        setImmediate();
        setActionType();
        setProcessType();
        setUpdateFlag();
    }

    private InstallReportEvent setActionType() {
        putByte("action", (byte) 1);
        return this;
    }

    public InstallReportEvent setProcessType() {
        boolean isLite = AppFlags.isMainProcess();
        boolean isCool = AppFlags.isServiceProcess();
        byte value = 0;
        // The main process is checked first: it gets 1, the service process gets 2, and any other
        // process gets 0.
        if (isLite) {
            value = 1;
        } else if (isCool) {
            value = 2;
        }
        putByte("process", value);
        return this;
    }

    public InstallReportEvent setUpdateFlag() {
        // isupdate is always sent as 0.
        int value = 0;
        putInt("isupdate", value);
        return this;
    }
}
