/*
 * A plain holder, filled through setters and read through the AdConstants getters; fields that
 * were never set stay null or 0. Several getters map to differently named fields: getPkgUrl
 * returns the click URL, getPicUrl the image URL, getState the ad status, and getDes repeats the
 * title. getCustomData and getThirdImpUrl always return null, and getShowRatingFlag and
 * getMtTypeCode always return 0, whatever was set.
 */
package com.cmcm.ad;

import com.cmcm.ad.interfaces.AdConstants;

/**
 * The app and report data of one clicked ad, as AdActionHandler hands it to DownloadHelper: the
 * package, its download (click) URL, title and images, and where the ad was shown.
 */
public class AdData implements AdConstants {
    private String pkgName, clickUrl, title, imageUrl, iconUrl, sceneName, trackUrls;
    private int count, index, adStatus;

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public void setTrackUrls(String trackUrls) {
        this.trackUrls = trackUrls;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    @Override
    public String getCustomData() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPicUrl() {
        return imageUrl;
    }

    @Override
    public String getPkg() {
        return pkgName;
    }

    @Override
    public String getPkgUrl() {
        return clickUrl;
    }

    /**
     * The description is the title itself; the class has no separate description field.
     */
    @Override
    public String getDes() {
        return title;
    }

    @Override
    public String getClickTrackingUrl() {
        // Returns trackUrls as the single string it was set to, without splitting it.
        return trackUrls;
    }

    @Override
    public String getThirdImpUrl() {
        return null;
    }

    @Override
    public int getState() {
        return adStatus;
    }

    @Override
    public int getShowRatingFlag() {
        return 0;
    }

    @Override
    public int getMtTypeCode() {
        return 0;
    }

    @Override
    public boolean isMarked() {
        return false;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getSceneName() {
        return sceneName;
    }

    /**
     * index and count are stored as given, with no check of one against the other.
     */
    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getCount() {
        return count;
    }
}
