/*
 * Load event for full-screen ads, named cm_cn_full_screen_load. Its constructor writes a default
 * for every field before callers overwrite them. It is not enabled and keeps the base
 * shouldReport.
 */
package com.cmcm.ad.report;

/**
 * 全屏广告load上报
 */
public class FullScreenLoadReport extends AdEventReport {

    /**
     * 构造函数，初始化事件名称和各项上报信息字段的默认值
     */
    public FullScreenLoadReport() {
        super();
        setEventName("cm_cn_full_screen_load");
        initDefaults();
    }

    /**
     * 初始化默认值
     */
    private void initDefaults() {
        // These are separate statements because the inherited setters return AdEventReport, which
        // has no setAdType, setFbPos or setVersion to chain onto.
        setAdSource((byte) 0);
        setAction((byte) 0);
        setAdType((byte)0);
        setPosId("");
        setFbPos("");
        setVideoAdType((byte) 0);

        setErrCode(0);
        setAdVersion((byte) 1);
        setVersion((byte) 1);
        setNetworkAd();
    }


    public FullScreenLoadReport setVersion(byte version) {
        putParam("version", version);
        return this;
    }

    public FullScreenLoadReport setAdType(byte type) {
        putParam("ad_type", type);
        return this;
    }

    /**
     * fbpos:广告位信息
     */
    public FullScreenLoadReport setFbPos(String fbpos) {
        putParam("fbpos", fbpos);
        return this;
    }
}
