/*
 * Abstract native ad for UI code. It keeps display fields (title, images, icon, rank, click count,
 * priority) behind getters, and leaves view registration and the platform checks to subclasses.
 */
package com.cmcm.ad.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告UI相关
 */
public abstract class NativeAd {
    private int clickCount;

    private int rank;

    private String title;

    private String imgUrl;

    private String iconUrl;

    private String description;

    private List<String> images;


    private boolean video;

    private String typeName;

    private boolean downloadable;

    private int priority;

    public abstract void registerView(View adView);

    public abstract void registerContainer(ViewGroup adContainer);

    /**
     * The four platform checks (isGdt, isBaidu, isPddAd, isKsAd) are abstract. toString calls
     * every one, so a subclass must answer all four before it can be logged.
     */
    public abstract boolean isGdt();

    /**
     * 取消注册事件
     * 业务方按需使用
     *
     * @param adView
     */
    public abstract void unregisterView(View adView);

    public abstract boolean isBaidu();

    public abstract boolean isPddAd();

    public abstract boolean isKsAd();

    public int getClickCount() {
        return clickCount;
    }

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }

    public boolean isVideo() {
        return video;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * The context is not read; the stored downloadable flag is returned as is.
     */
    public boolean isDownloadable(Context context) {
        return downloadable;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        // Builds a one-line debug string of the platform flags, the title and both image URLs
        // through the getters, so any overrides of those getters show up here.
        return "isGDT:" + isGdt() + ",isBaidu:" + isBaidu() + ",isPDDAd:" + isPddAd() + ",isKSAd:" + isKsAd() + "adTitle:" + getTitle() + ",imgUrl:" + getImgUrl() + ",iconUrl:" + getIconUrl();
    }
}
