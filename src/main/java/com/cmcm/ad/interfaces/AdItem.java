package com.cmcm.ad.interfaces;

import android.view.View;

import com.cmcm.ad.data.view.ViewSource;
import com.cmcm.ad.download.DownloadProgress;

import java.util.List;

/**
 * 广告的基础数据
 */
public interface AdItem {
    /**
     * 获取描述
     *
     * @return
     */
    String getDescription();

    /**
     * 获取标题
     *
     * @return
     */
    String getTitle();

    /**
     * 获取图片链接
     *
     * @return
     */
    String getImageUrl();

    /**
     * 获取跳转地址
     *
     * @return
     */
    String getLandingUrl();

    /**
     * 获取图标链接
     *
     * @return
     */
    String getIconUrl();

    /**
     * 获取操作按钮文案
     *
     * @return
     */
    String getButtonText();

    int getDownloadType();

    /**
     * 获取广告ID
     *
     * @return
     */
    String getAdId();

    DownloadProgress getDownloadProgress();

    void registerView(View view);

    String getAppName();

    /**
     * The view type is writable through setViewType, so it can differ from the value the item
     * started with.
     */
    int getViewType();

    void setViewType(int viewType);

    /**
     * 设置下载状态
     *
     * @param progress
     */
    void setDownloadProgress(DownloadProgress progress);

    /**
     * 获取图片列表
     *
     * @return
     */
    List<String> getImageList();

    int getScreenType();

    /**
     * true adstyle自己去处理
     * false 使用adengine中的处理
     *
     * @return
     */
    boolean isHandledByStyle();

    boolean isReady();

    /**
     * 获取原生广告对象
     *
     * @return
     */
    Object getAdObject(String key);

    /**
     * 下传透传的参数
     *
     * @param args 透传的参数
     */
    Object passThrough(Object... args);

    String getDeepLink();

    String getPackageName();

    String getSource();

    int getEcpm();

    ViewSource getViewSource();

    int getProviderId();

    int getStyleId();

    /**
     * 设置UI对象
     *
     * @param object
     */
    void setUiObject(Object object);

    /**
     * Impression and click recording live on the item itself, separate from the string-based
     * Tracker interface.
     */
    void recordImpression();

    void recordClick();
}
