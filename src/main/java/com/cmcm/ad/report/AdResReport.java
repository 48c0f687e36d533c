/*
 * Builds the cm_cn_adsdk_load_ad_res event. The constructor sets the event name, then writes a
 * default for every key, so later setters only overwrite existing keys. It never calls enable, so
 * the enabled flag handed to the reporter stays false. It keeps the base shouldReport, so every
 * report call reaches the reporter.
 */
package com.cmcm.ad.report;

import com.special.base.application.BaseApplication;
import com.cmcm.ad.data.util.NetworkUtils;

/**
 * 广告位资源载入上报
 */
public class AdResReport extends ReportBase {


    /**
     * 构造函数，并初始化各个字段的默认值
     */
    public AdResReport() {
        setEventName("cm_cn_adsdk_load_ad_res");
        initDefaults();
    }

    /**
     * 初始化默认值
     */
    private void initDefaults() {
        // setNetwork and setCtrlVersion read live values here: the current network type, and the
        // control version under ad_res_tab_ver. That version is 1 when the config lacks the key
        // and 0 when no config provider exists.
        setPosId("").setRetCode(0).setUrl("").setNetwork()
                .setVersion((byte) 1).setCtrlVersion()
                .setResType(0).setResTime(0).setMethod((byte)0);
    }


    /**
     * 设置广告位ID
     * @param posId：posid广告位
     */
    public AdResReport setPosId(String posId) {
        putParam("posid", posId);
        return this;
    }

    /**
     * 返回码
     */
    public AdResReport setRetCode(int retCode) {
        putParam("ret_code", retCode);
        return this;
    }

    /**
     * 下载的详细路径
     * @param path：下载的详细路径
     */
    public AdResReport setUrl(String path) {
        // Null is written as an empty string, so the url key always holds a string.
        if (path == null) {
            path = "";
        }
        putParam("url", path);
        return this;
    }

    /**
     * 网络状态
     */
    public AdResReport setNetwork() {
        int network = NetworkUtils.getNetworkType(BaseApplication.getAppContext());
        putParam("network", network);
        return this;
    }

    /**
     * 上报协议结构版本号，固定上报1
     */
    public AdResReport setVersion(byte version) {
        putParam("version", (byte) 1);
        return this;
    }

    /**
     * 云控的上报版本号
     */
    public AdResReport setCtrlVersion() {
        // Same fallbacks as at construction: 1 for a missing key, 0 without a config provider.
        int version = getConfigInt("ad_res_tab_ver");
        putParam("ctrl_ver", version);
        return this;
    }

    /**
     * 资源耗时
     * @param costTime：耗时
     */
    public AdResReport setResTime(int costTime) {
        putParam("res_time", costTime);
        return this;
    }

    /**
     * 资源类型
     */
    public AdResReport setResType(int type) {
        putParam("res_type", type);
        return this;
    }

    /**
     * 方式
     */
    public AdResReport setMethod(byte method) {
        putParam("method", method);
        return this;
    }
}
