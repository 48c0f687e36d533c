/*
 * Builds cm_cn_shadow_intersitital_common records for interstitial-like events. The constructor
 * sets ad type, page id, reason, scene and action to 0 and version to 3, and callers override
 * these through chained setters. The network type is looked up from the app context in
 * onPreReport.
 */
package com.special.commerce.stats;

import com.special.base.application.BaseApplication;
import com.special.kinfoc.InfocRecord;
import com.special.utils.NetworkUtils;

/**
 * 仿插屏通用统计
 */
public class ShadowInterstitialReport extends InfocRecord {

    public ShadowInterstitialReport() {
        super("cm_cn_shadow_intersitital_common");
        setAdType(0);
        setPageId(0);
        setReason(0);
        setScene(0);
        setAction(0);
        setVersion(3);
    }

    /**
     * This setter is private, so callers never set network themselves. Only onPreReport below
     * sets it.
     */
    private ShadowInterstitialReport setNetwork(int networkType) {
        putInt("network" ,networkType);
        return this;
    }

    public ShadowInterstitialReport setAction(int action) {
        putInt("action" ,action);
        return this;
    }

    public ShadowInterstitialReport setAdType(int adType) {
        putInt("adtype" ,adType);
        return this;
    }

    public ShadowInterstitialReport setPageId(int pageId) {
        putInt("pageid" ,pageId);
        return this;
    }

    public ShadowInterstitialReport setReason(int reason) {
        putInt("reason" ,reason);
        return this;
    }

    public ShadowInterstitialReport setScene(int scene) {
        putInt("scene" ,scene);
        return this;
    }

    public ShadowInterstitialReport setVersion(int version) {
        putInt("version" ,version);
        return this;
    }


    @Override
    protected void onPreReport() {
        super.onPreReport();
        // The superclass hook runs first; network is then overwritten with the current type, so it
        // reflects the moment of this hook rather than the moment of construction.
        setNetwork(getNetworkType());
    }

    private int getNetworkType() {
        return NetworkUtils.getNetworkType(BaseApplication.getAppContext());
    }
}
