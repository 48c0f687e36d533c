/*
 * A field-backed AdParams whose defaults are empty strings, zero counts, page size 21 and both
 * flags true. The extras live as a single JSON string: putExtra parses it, adds the key and writes
 * it back, and getExtra parses it again. Values therefore come back as whatever the JSON parser
 * makes of them, not as the original objects.
 */
package com.cmcm.ad.provider.params;

import android.text.TextUtils;

import com.cmcm.ad.provider.api.AdParams;

import org.json.JSONObject;

public class AdParamsImpl implements AdParams {

    private String posId = "";
    private String sceneName = "";
    private String pageKey = "";
    private String requestId = "";
    private int count = 0;
    private int index = 0;
    private String placement = "";
    private String trackUrls = "";
    /**
     * The same default of 21 is restored by reset(), so the two must be kept in step.
     */
    private int pageSize = 21;
    private boolean autoLoad = true;
    private boolean showAd = true;
    /**
     * JSON object text; an empty string means no extras have been stored yet.
     */
    private String extras = "";

    @Override
    public void reset() {
        posId = "";
        sceneName = "";
        pageKey = "";
        requestId = "";
        count = 0;
        index = 0;
        placement = "";
        trackUrls = "";
        pageSize = 21;
        autoLoad = true;
        showAd = true;
        extras = "";
    }

    @Override
    public void setPosId(String posId) {
        this.posId = posId;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    @Override
    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    @Override
    public String getSceneName() {
        return sceneName;
    }

    @Override
    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    @Override
    public String getPageKey() {
        return pageKey;
    }

    @Override
    public void setRequestId(String id) {
        this.requestId = id;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public void setTrackUrls(String urls){
        this.trackUrls = urls;
    }

    @Override
    public String getTrackUrls(){
        return trackUrls;
    }

    @Override
    public void setPageSize(int pagesize) {
        this.pageSize = pagesize;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    @Override
    public boolean getAutoLoad() {
        return autoLoad;
    }

    @Override
    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    @Override
    public boolean getShowAd() {
        return showAd;
    }

    @Override
    public void putExtra(String key, Object value) {
        JSONObject json = null;
        try {
            if(TextUtils.isEmpty(extras)){
                json = new JSONObject();
            } else {
                json = new JSONObject(extras);
            }
            // putOpt does nothing when the key or the value is null, so putting null never removes
            // an earlier value. A value the JSON writer rejects, such as NaN, throws, is caught,
            // and leaves extras unchanged.
            json.putOpt(key, value);
            // After putExtra("lp", 1), extras is {"lp":1}. Reading it back parses 1 as an Integer,
            // which the Integer checks in the report classes rely on.
            extras = json.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getExtra(String key) {
        // This skips parsing when nothing was ever stored.
        if(TextUtils.isEmpty(extras)){
            return null;
        } else {
            try {
                JSONObject json = new JSONObject(extras);
                // opt gives null for a missing key, the same result as having no extras.
                return json.opt(key);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }


}
