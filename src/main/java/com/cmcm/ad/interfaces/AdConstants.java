/*
 * Read-only view of one ad's fields. Implementors supply the string, number and flag getters. The
 * default methods expose those values again under other names, or fall back to fixed values. The
 * defaults that return 0, null or false hold until an implementor overrides them.
 */
package com.cmcm.ad.interfaces;

public interface AdConstants {
    /*字符常量*/
    String getCustomData();
    String getTitle();
    String getPicUrl();
    String getPkg();
    String getPkgUrl();
    String getDes();
    String getClickTrackingUrl();
    String getThirdImpUrl();

    /*数字常量*/
    int getState();
    int getShowRatingFlag();
    int getMtTypeCode();

    /*布尔常量*/
    boolean isMarked();

    /* app info read by DownloadHelper */
    default String getPackageName() { return getPkg(); }
    default String getDownloadUrl() { return getPkgUrl(); }
    default String getIconUrl() { return getPicUrl(); }
    default String getDesc() { return getDes(); }
    default int getSugType() { return 0; }
    default int getResType() { return 0; }
    default int getAdFlag() { return 0; }
    default String getFbPos() { return null; }
    default boolean isHot() { return false; }

    /* report source read by AdEventSender */
    default boolean isReportDisabled() { return false; }
    default String getSceneName() { return null; }
    default String getPageKey() { return null; }
    default int getIndex() { return 0; }
    default int getCount() { return 0; }
    default String getPlacement() { return null; }
    /**
     * Track URLs are the single click-tracking string, so overriding getClickTrackingUrl changes
     * both.
     */
    default String getTrackUrls() { return getClickTrackingUrl(); }
}
