package com.cmcm.ad.data.report.brand;

import com.cmcm.ad.report.ReportBase;

/**
 * Reports how a clicked landing-page or browser ad matched its brand ("mtch" of the click message).
 */
public class BrandChmtReport extends ReportBase {

    public BrandChmtReport() {
        super();
        setEventName("cm_cn_adsdk_brand_chmt");
        enable();
    }

    public void reportMatch(String adId, int match, int clickType, String extra) {
        putParam("adid", adId == null ? "" : adId);
        putParam("mtch", match);
        putParam("click_type", clickType);
        putParam("extra", extra == null ? "" : extra);
        report();
    }
}
