package com.cmcm.ad.loader.listener;

/**
 * 广告对象
 */
public interface AdObject {
    /**
     * 获取广告来源
     */
    String getSource();

    /**
     * 展示广告
     */
    boolean show(boolean isDay);
}
