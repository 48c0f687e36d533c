/*
 * Builds the enabled cm_cn_adsdk_func_active event with version 3 and a funcid that defaults to
 * empty. It keeps the base shouldReport, so each report call reaches the reporter.
 */
package com.cmcm.ad.report;

/**
 * func激活上报
 */
public class FuncActiveReport extends ReportBase {

    public FuncActiveReport() {
        super();
        String eventName = "cm_cn_adsdk_func_active";
        setEventName(eventName);
        enable();
        initDefaults();
    }

    /**
     * 初始设置默认值
     */
    private void initDefaults() {
        setVersion(3);
        setFuncId("");
    }

    /**
     * 广告被调用的方法名/函数名
     * @param id:函数名
     */
    public FuncActiveReport setFuncId(String id) {
        putParam("funcid", id);
        return this;
    }

    /**
     * 版本号
     * @param version 版本号
     */
    private void setVersion(int version) {
        putParam("version", version);
    }

}
