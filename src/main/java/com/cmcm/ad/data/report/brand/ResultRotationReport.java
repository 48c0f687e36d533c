package com.cmcm.ad.data.report.brand;

import com.cmcm.ad.report.ReportBase;

/**
 * Reports what happens to the result page's rotating picks card: shown, viewed, a page tapped.
 */
public class ResultRotationReport extends ReportBase {

    private ResultRotationReport(int action) {
        super();
        setEventName("cm_cn_adsdk_result_rotation");
        enable();
        putParam("action", action);
    }

    public static void reportAction(int action) {
        new ResultRotationReport(action).report();
    }
}
