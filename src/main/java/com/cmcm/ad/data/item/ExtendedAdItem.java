package com.cmcm.ad.data.item;

import com.cmcm.ad.data.preload2.AdMainLogic.AdConfig;

/**
 * AdItem的扩展接口
 */
public interface ExtendedAdItem extends com.cmcm.ad.interfaces.AdItem {

    /** 设置视图类型 */
    void setViewType(int viewType);

    /** 设置广告位配置 */
    void setSlotInfo(AdConfig slotInfo);

    /** 额外参数 */
    void putExtra(String key, String value);

    /** 上报状态判断 */
    boolean isReported(boolean isClick);

    /** 标记已上报 */
    void markReported(boolean isClick);

    /** 是否需要重置上报状态 */
    boolean needsReset();

    /** 重置展现次数 */
    void resetShowCount();

    /** 标记adIem 为已销毁状态 */
    void destroy();

    /** 获取开始时间 */
    long getStartTime();

    /**
     * 广告 是否已被销毁
     */
    boolean isDestroyed();

    /**
     * 广告是否被缓存并预加载好
     */
    boolean isPreload();

    /**
     * 开屏广告条目
     */
    boolean isSplash();

    /**
     * 全屏广告条目
     */
    boolean isFullScreen();

    /**
     * 判断ad广告 自己渲染的返回true
     */
    boolean isCustomRender();

    /* 默认值 */
    int getDefault();

    /* 获取展现次数 */
    int getShowCount();

    /* 重置上报状态 */
    void resetReported();

    /* 获取显示样式 */
    int getAdStyle();

    /* 记录开始时间 */
    void recordStartTime();

    /* 加载完毕标记 */
    boolean isLoaded();

    /* 设置位置 */
    void setPosition(int position);

    /* 获取位置 */
    int getPosition();

    /**
     * BaseAdItem answers false, so only overriding subclasses ever report expiry.
     */
    boolean isExpired();
}
