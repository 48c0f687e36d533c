/*
 * Builds a cm_cn_incentivevideo_ad record with byte action and scene fields. The setters return
 * this, so reportIncentiveVideo can chain them and send with report().
 */
package com.special.common.stats;

import com.special.kinfoc.InfocRecord;

public class IncentiveVideoReport extends InfocRecord {

    public IncentiveVideoReport() {
        super("cm_cn_incentivevideo_ad");
    }

    public IncentiveVideoReport setAction(byte action) {
        this.putByte("action", action);
        return this;
    }

    public IncentiveVideoReport setScene(byte scene) {
        this.putByte("scene", scene);
        return this;
    }

    public static void reportIncentiveVideo(byte action, byte scene) {
        IncentiveVideoReport report = new IncentiveVideoReport();
        // Each call creates a new record, so no fields carry over between reports.
        report.setAction(action).setScene(scene).report();
    }
}
