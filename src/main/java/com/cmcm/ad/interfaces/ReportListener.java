package com.cmcm.ad.interfaces;

/**
 * 上报事件监听
 */
public interface ReportListener {

    /**
     * 上报事件
     *
     * @param adType
     * @param eventData
     * @param isKeyReport 是否是重点上报
     */
    void onReport(String adType, String eventData, boolean isKeyReport);

    default void reportJson(String adType, String eventData, boolean isKeyReport) {
        onReport(adType, eventData, isKeyReport);
    }
}
