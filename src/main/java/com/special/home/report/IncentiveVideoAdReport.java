/*
 * Records an action and a scene byte for the incentive-video table. report(action, scene) builds a
 * fresh record, sets both fields and sends it in one call.
 */
package com.special.home.report;

import com.special.kinfoc.InfocRecord;

/**
 * 激励视频广告上报
 */

public class IncentiveVideoAdReport extends InfocRecord {
    public IncentiveVideoAdReport() {
        super("cm_cn_incentivevideo_ad");
    }

    public IncentiveVideoAdReport setAction(byte value) {
        putByte("action", value);
        return this;
    }
    public IncentiveVideoAdReport setScene(byte value) {
        putByte("scene", value);
        return this;
    }
    public static void report(byte action,byte scene){
        new IncentiveVideoAdReport()
                .setAction(action)
                .setScene(scene)
                .report();
    }
}
