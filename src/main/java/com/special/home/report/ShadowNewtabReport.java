/*
 * Fills a new-tab record through private chained setters that only the static report() calls. That
 * method sets the action, the current network type, the tab type, the stay time and the reason. It
 * always sends from_ as 0, then sends the record.
 */
package com.special.home.report;

import com.special.base.application.BaseApplication;
import com.special.kinfoc.InfocRecord;
import com.special.utils.NetworkUtils;

/**
 * 新标签页信息上报
 */

public class ShadowNewtabReport extends InfocRecord {
    public ShadowNewtabReport() {
        super("cm_cn_shadow_newtab_info");
    }

    private ShadowNewtabReport setAction(byte value) {
        putByte("action", value);
        return this;
    }
    private ShadowNewtabReport setNetwork() {
        // The network type is read at report time and narrowed to a byte, which keeps its low 8
        // bits, so 200 would become -56.
        putByte("network", (byte) NetworkUtils.getNetworkType(BaseApplication.getAppContext()));
        return this;
    }

    private ShadowNewtabReport setTabType(byte value) {
        putByte("tab_type", value);
        return this;
    }
    private ShadowNewtabReport setStayTime(int value) {
        putInt("stay_time", value);
        return this;
    }
    private ShadowNewtabReport setReason(byte value) {
        putByte("reason", value);
        return this;
    }
    private ShadowNewtabReport setFrom(byte value) {
        putByte("from_", value);
        return this;
    }

    public static void report(byte action,byte tab_type,int stay_time,byte reason){
        new ShadowNewtabReport()
                .setAction(action)
                .setNetwork()
                .setTabType(tab_type)
                .setStayTime(stay_time)
                .setReason(reason)
                .setFrom((byte) 0)
                .report();
    }
}
