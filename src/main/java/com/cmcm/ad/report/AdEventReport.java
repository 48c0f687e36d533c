/*
 * Shared base for the full-screen load and view reports: each setter writes one field into the
 * report JSON and returns this so calls can chain. The chain's static type stays AdEventReport, so
 * a setter declared only in a subclass needs its own statement. It sets no event name; subclasses
 * do.
 */
package com.cmcm.ad.report;

import com.special.base.application.BaseApplication;
import com.cmcm.ad.data.util.NetworkUtils;

public class AdEventReport extends ReportBase {


    /**
     * 广告位ID
     */
    public AdEventReport setPosId(String id) {
        putParam("posid", id);
        return this;
    }



    public AdEventReport setVideoAdType(byte type) {
        putParam("video_ad_type", type);
        return this;
    }

    public AdEventReport setAdVersion(byte version) {
        putParam("ad_version", version);
        return this;
    }

    public AdEventReport setAdSource(byte source) {
        putParam("ad_source", source);
        return this;
    }

    public AdEventReport setAction(byte inst) {
        putParam("action", inst);
        return this;
    }

    public AdEventReport setErrCode(int code) {
        putParam("err_code", code);
        return this;
    }

    protected AdEventReport setNetworkAd() {
        // Reads the current network type from the application context on every call.
        int network = NetworkUtils.getNetworkType(BaseApplication.getAppContext());
        putParam("network_ad", network);
        return this;
    }
}
