/*
 * A mutable bundle of ad-report fields plus string-keyed extras, filled by callers and read by the
 * report builders.
 */
package com.cmcm.ad.provider.api;

public interface AdParams {

    /**
     * Returns every field to its default so one instance can be reused for another report.
     */
    void reset();

    void setPosId(String posId);

    String getPosId();

    void setSceneName(String scene);

    String getSceneName();

    void setPageKey(String pageKey);

    String getPageKey();

    void setRequestId(String id);

    String getRequestId();

    void setCount(int count);

    int getCount();

    void setIndex(int index);

    int getIndex();

    void setPlacement(String placement);

    String getPlacement();

    void setTrackUrls(String urls);

    String getTrackUrls();

    void setPageSize(int pagesize);

    int getPageSize() ;

    void setAutoLoad(boolean autoLoad);

    boolean getAutoLoad();

    void setShowAd(boolean showAd);

    boolean getShowAd();

    /**
     * The extras are read back through getExtra. The type a value comes back as depends on the
     * implementation's storage.
     */
    void putExtra(String key, Object value);

    Object getExtra(String key);

}
