/*
 * Builds the payload for the cm_cn_adsdk_view event. The constructor names the event, turns the
 * report switch on and writes a default for every key. Chained setters then replace keys one at a
 * time, each returning the same report, before report() sends the JSON. The network type is read
 * once, when the defaults are written.
 */
package com.cmcm.ad.report;

import com.special.base.application.BaseApplication;
import com.cmcm.ad.data.util.NetworkUtils;

/**
 * 广告显示上报
 */
public class AdViewReport extends ReportBase {


    public AdViewReport() {
        super();
        String eventName = "cm_cn_adsdk_view";
        setEventName(eventName);
        // The switch is on, and shouldReport() is not overridden here, so every view event is sent
        // with enabled true and none is sampled away.
        enable();
        reportDefaults();
    }

    /**
     * 广告被调用的方法名/函数名
     */
    public AdViewReport setFuncId(String name) {
        putParam("funcid", name);
        return this;
    }


    /**
     * 广告位ID
     */
    public AdViewReport setPosId(String id) {
        putParam("posid", id);
        return this;
    }

    /**
     * 广告类型
     */
    public AdViewReport setAdType(int adType) {
        putParam("adtype", adType);
        return this;
    }

    /**
     * 广告详情
     */
    public AdViewReport setAdDetail(int addetail) {
        putParam("addetail", addetail);
        return this;
    }

    /**
     * 上报协议结构版本号，默认为9
     */
    public AdViewReport setVersion(int version) {
        putParam("version", version);
        return this;
    }

    /**
     * 广告行为
     */
    public AdViewReport setAction(int action) {
        putParam("action", action);
        return this;
    }

    /**
     * 网络类型
     */
    public AdViewReport setNetwork(int network) {
        putParam("network", network);
        return this;
    }

    /**
     * 广告来源
     */
    public AdViewReport setAdSource(int adSource) {
        putParam("ad_source", adSource);
        return this;
    }

    /**
     * 广告是否展现过
     */
    public AdViewReport setAdRepeatShow(int adRepeatShow) {
        putParam("ad_repeat_show", adRepeatShow);
        return this;
    }

    /**
     * 广告是否被销毁
     */
    public AdViewReport setAdDisplayed(int diaplayed) {
        // The value goes under ad_displayed, though AdLoadReporter passes the item's destroyed
        // state here.
        putParam("ad_displayed", diaplayed);
        return this;
    }

    /**
     * 资源类型
     */
    public AdViewReport setResType(int resType) {
        putParam("res_type", resType);
        return this;
    }


    /**
     * This is public, so calling it again resets every key to its default, including a fresh read
     * of the network type.
     */
    public void reportDefaults() {
        //默认上报
        this.setPosId("").setAdType(0)
                .setAdDetail(0).setAction(0)
                .setVersion(9).setNetwork(NetworkUtils.getNetworkType(BaseApplication
                .getAppContext())).setAdSource(0)
                .setAdRepeatShow(0)
                .setAdDisplayed(0)
                .setResType(0)
                .setFuncId("");
    }

}
