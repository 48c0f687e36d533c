/*
 * View event for full-screen ads, named cm_cn_full_screen_view, carrying the load fields plus
 * click, show and show-time. The constructor fills every field with a default: click, show and
 * show-time start at 0. A report where no flag is set therefore still carries every key. It is not
 * enabled.
 */
package com.cmcm.ad.report;

/**
 * 全屏广告展示上报
 */
public class FullScreenViewReport extends AdEventReport {
    /**
     * 构造函数，初始化事件名称和各项上报信息字段的默认值
     */
    public FullScreenViewReport() {
        super();
        setEventName("cm_cn_full_screen_view");
        initDefaults();
    }

    /**
     * 初始化各个字段的默认值
     */
    private void initDefaults() {
        // The inherited setters chain only among themselves, since they return AdEventReport, so
        // the subclass setters below start new statements.
        setAdSource((byte) 0).setAction((byte) 0);
        setAdType((byte)0);
        setPosId("");
        setFbPos("");
        setVideoAdType((byte) 0).setAdVersion((byte) 1);
        setErrCode(0).setNetworkAd();
        // Chaining works here because these three setters return FullScreenViewReport.
        setAdClick((byte) 0).setAdShow((byte) 0).setAdShowTime(0);
    }

    /**
     * 广告位信息
     */
    public FullScreenViewReport setFbPos(String fbpos) {
        putParam("fbpos", fbpos);
        return this;
    }

    /**
     * 广告类型
     */
    public FullScreenViewReport setAdType(byte type) {
        putParam("ad_type", type);
        return this;
    }

    /**
     * 表示是否点击广告
     */
    public FullScreenViewReport setAdClick(byte click) {
        putParam("ad_click", click);
        return this;
    }

    /**
     * 广告是否展示
     */
    public FullScreenViewReport setAdShow(byte show) {
        putParam("ad_show", show);
        return this;
    }

    /**
     * 广告展示时间
     */
    public FullScreenViewReport setAdShowTime(int showTime) {
        putParam("ad_show_time", showTime);
        return this;
    }

}
