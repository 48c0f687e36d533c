package com.cmcm.ad.interfaces;

/**
 * 事件追踪
 */
public interface Tracker {
    /**
     * 追踪浏览
     *
     * @param nativeAd
     * @param adPos
     */
    void trackImpression(String nativeAd, String adPos);

    /**
     * 追踪点击
     *
     * @param nativeAd
     * @param adPos
     */
    void trackClick(String nativeAd, String adPos);

    /**
     * 追踪关闭按钮
     *
     * @param nativeAd
     * @param adPos
     */
    void trackClose(String nativeAd, String adPos);

    /**
     * 追踪下载
     *
     * @param nativeAd
     * @param adPos
     */
    void trackDownload(String nativeAd, String adPos);
}
