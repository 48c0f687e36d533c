/*
 * Builds the enabled cm_cn_adsdk_load_tracer event for load progress, with defaults for every
 * field, protocol version 3 and a cloud-config control version. Unlike the resource and
 * full-screen reports, it is sampled. report sends only when the app channel matches the
 * ad_main_load_cn config or a 1-in-20 random draw hits.
 */
package com.cmcm.ad.report;

import com.special.base.application.BaseApplication;
import com.cmcm.ad.data.util.NetworkUtils;

/**
 * 加载跟踪上报
 */
public class LoadTracerReport extends ReportBase {

    /**
     * 构造函数
     */
    public LoadTracerReport() {
        String eventName = "cm_cn_adsdk_load_tracer";
        setEventName(eventName);
        enable();
        initDefaults();
    }
    /**
     * 初始化各字段默认值
     */
    private void initDefaults() {
        // src defaults to 1 rather than 0; callers that pass a source overwrite it.
        this.setSource((byte) 1).setPosId("").setLoadedCount(0);
        this.setStatusCode(0).setDetailErrCode(0).setExtra("").setNetwork().setVersion().setCtrlVersion();
    }

    /**
     * 设置广告源
     * @param source:广告源
     */
    public LoadTracerReport setSource(byte source) {
        putParam("src", source);
        return this;
    }

    /**
     * 设置对应的posid,也即广告位ID
     * @param posId：广告位ID
     */
    public LoadTracerReport setPosId(String posId) {
        putParam("posid", posId);
        return this;
    }


    public LoadTracerReport setLoadedCount(int loadedCount) {
        putParam("loaded_count", loadedCount);
        return this;
    }
    /**
     * 加载状态码
     */
    public LoadTracerReport setStatusCode(int statusCode) {
        putParam("status_code", statusCode);
        return this;
    }

    /**
     * 与statusCode结合使用的详细错误代码
     */
    public LoadTracerReport setDetailErrCode(int detailErrCode) {
        putParam("detail_err_code", detailErrCode);
        return this;
    }

    /**
     * 获取网络状态
     */
    public LoadTracerReport setNetwork() {
        int networkType = NetworkUtils.getNetworkType(BaseApplication.getAppContext());
        putParam("network", networkType);
        return this;
    }

    /**
     * 附加信息
     */
    public LoadTracerReport setExtra(String extra) {
        putParam("extra", extra);
        return this;
    }

    /**
     * 表示上报协议结构版本号
     */
    public LoadTracerReport setVersion() {
        putParam("version", (byte) 3);
        return this;
    }

    /**
     * 上报控制版本
     */
    public LoadTracerReport setCtrlVersion() {
        // Falls back to 1 when the config lacks the key and to 0 when no config provider exists.
        int version = getConfigInt("ad_main_load_ver");
        putParam("ctrl_ver", version);
        return this;
    }


    @Override
    protected boolean shouldReport() {
        // Without a config provider this is null, which isChannelMatch treats as empty and
        // replaces with its built-in default channel.
        String config = getConfigString("ad_main_load_cn");
        if (isChannelMatch(config)) {
            return true;
        }
        // About 5% of reports from channels that do not match get through.
        return randomHit(20);
    }
}
