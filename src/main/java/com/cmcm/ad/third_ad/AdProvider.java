/*
 * Common setup contract for a third-party ad source. BaiduAdProvider and GdtAdProvider both throw
 * AdException from init unless setContext and setListener were called first with non-null values.
 * The remaining setters tune timing, playback and request count, and isReady reports whether an ad
 * can be used.
 */
package com.cmcm.ad.third_ad;

import android.content.Context;

import com.cmcm.ad.interfaces.DataCallback;

public interface AdProvider {

    void setContext(Context ctx);

    /**
     * 初始化sdk
     * @param appId 第三方appId
     * @param posId 第三方posId
     */
    void init(String appId, String posId);

    /**
     * 设置debug模式
     */
    void setDebugMode(boolean isDebug);

    /**
     * 超时时间
     */
    void setTimeout(int mills);

    /**
     * 展示间隔
     */
    void setInterval(int mills);

    /**
     * 自动播放，默认false
     */
    void setAutoPlay(boolean autoPlay);

    void setPreload(boolean preload);

    void setRequestCount(int requestCount);

    /**
     * 设置监听
     */
    void setListener(DataCallback dataCallback);

    /**
     * 广告是否就绪
     */
    boolean isReady();

    /**
     * 同一个广告获取的最大重试次数
     */
    void setMaxRetry(int maxRetry);
}
