/*
 * Contract for one loaded ad. It covers the content getters (text, images, package, download
 * state), view registration, and the impression, click and show hooks that the item classes
 * implement. Only getAppSize, getVideoAd and getTypeName among the defaults hold logic of their
 * own. Each other default returns or calls one abstract member, so the alias names agree with it.
 */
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

    void recordImpression();

    void recordClick();
    /* Members the item classes (BaseAdItem and its subclasses) implement. */
    void setPriority(int priority);

    int getPriority();

    String getPosId();

    int getAdType();

    int getActionType();

    String getPicUrl();

    String getDesc();

    List<String> getUrls();

    String getClickUrl();

    void onShowReported(View adView);

    void onAdUnShow();

    void onAdClick();

    void onClickEvent(Object event);

    String getFirstExtra();

    Object invoke(Object... param);

    Object getExtraValue(String key);

    boolean hasClickGuide();

    int getSubStyle();

    String getSubTitle();

    String getAdSourceName();

    int getPlatformId();

    int getMediaType();

    int getAdFormat();

    int getCategory();

    Object getExtra(String key);

    List<String> getImageUrls();

    void onShown(View view);

    void setStyle(int style);

    int getAdStyle();

    void setShowScene(int scene);

    void setPkgUrl(String url);

    void destroy();

    /* The same members under the names the views, reports and other screens call them by. */
    default String getTypeName() {
        // Gives the simple name of the concrete implementing class, so the value changes if that
        // class is renamed.
        return getClass().getSimpleName();
    }

    /**
     * getAdSource, getAdSourceType and getSourceType all return getAdType. To change the ad type,
     * override getAdType, not these aliases.
     */
    default int getAdSource() {
        return getAdType();
    }

    default int getAdSourceType() {
        return getAdType();
    }

    default int getSourceType() {
        return getAdType();
    }

    default int getCaseCount() {
        return getMediaType();
    }

    default int getCharCount() {
        return getPlatformId();
    }

    default int getOpenType() {
        return getActionType();
    }

    /** The headline the ad views show for the ad. */
    default String getDeclareText() {
        return getTitle();
    }

    default String getAppSize() {
        // The size comes from the app_size extra, in whatever type it is stored. String.valueOf
        // renders it, so an Integer 2048 becomes "2048". A missing entry returns null rather than
        // the text "null".
        Object size = getExtraValue("app_size");
        return size == null ? null : String.valueOf(size);
    }

    default DownloadProgress getDownloadInfo() {
        return getDownloadProgress();
    }

    default String getDownloadName() {
        return getImageUrl();
    }

    default String getGifUrl() {
        return getImageUrl();
    }

    default String getExtra() {
        return getFirstExtra();
    }

    default String getExtraJson() {
        return getFirstExtra();
    }

    default String getPkg() {
        return getPackageName();
    }

    default String getPkgName() {
        return getPackageName();
    }

    default String getPlacementId() {
        return getPosId();
    }

    default int getScreenMode() {
        return getScreenType();
    }

    default int getShowType() {
        return getViewType();
    }

    /**
     * Writes through setViewType, so getShowType then reads the value back through getViewType.
     */
    default void setShowType(int showType) {
        setViewType(showType);
    }

    default String getSourceId() {
        return getSource();
    }

    default String getTipText() {
        return getButtonText();
    }

    default ViewSource getViewProvider() {
        return getViewSource();
    }

    default VideoAd getVideoAd() {
        // The ViewSource is read once here. The returned VideoAd keeps that instance and calls its
        // getView on every getAdView, so a different ViewSource returned by the item later is not
        // seen by this wrapper.
        final ViewSource source = getViewSource();
        // With no ViewSource there is no video ad, and null is returned instead of a wrapper.
        return source == null ? null : new VideoAd() {
            @Override
            public View getAdView() {
                return source.getView();
            }
        };
    }

    default void handleClick(Object event) {
        onClickEvent(event);
    }

    default Object handleOperation(Object... param) {
        // The param array is passed on as the varargs array itself, not wrapped as a single
        // element, so invoke sees the same arguments.
        return invoke(param);
    }

    default boolean isHandled() {
        return isHandledByStyle();
    }

    default void unregisterView() {
        // Unregistering takes no view and maps straight to onAdUnShow.
        onAdUnShow();
    }

    /** The video view of a video ad. */
    interface VideoAd {
        /**
         * Only the view is exposed. getVideoAd builds instances of this from the item's
         * ViewSource.
         */
        View getAdView();
    }
}
