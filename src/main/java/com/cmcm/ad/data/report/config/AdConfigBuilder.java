package com.cmcm.ad.data.report.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON config of one ad slot, with the flat keys that AdMainLogic reads when the slot
 * is set up. Keys that are never set are left out, so the slot keeps its defaults for them.
 */
public class AdConfigBuilder {
    private final JSONObject json = new JSONObject();

    public AdConfigBuilder(String posId) {
        put("posid", posId);
    }

    private AdConfigBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public AdConfigBuilder setNeedToLoadImg(boolean needToLoadImg) {
        return put("isNeedToLoadImg", needToLoadImg);
    }

    public AdConfigBuilder setAdRequestCnt(int count) {
        return put("adRequestCnt", count);
    }

    public AdConfigBuilder setPicksAdRequestVersion(int version) {
        return put("picksAdRequestVersion", version);
    }

    public AdConfigBuilder setAdReqType(int type) {
        return put("adReqType", type);
    }

    public AdConfigBuilder setAdIsLoadFromJuhe(boolean fromJuhe) {
        return put("adIsLoadFromJuhe", fromJuhe);
    }

    public AdConfigBuilder setAdCacheSize(int minSize, int maxSize) {
        put("adCacheMinSize", minSize);
        return put("adCacheMaxSize", maxSize);
    }

    public AdConfigBuilder setAdShowedCacheSize(int size) {
        return put("adShowedCacheSize", size);
    }

    public AdConfigBuilder setTtAdLoaderType(int type) {
        return put("ttAdLoaderType", type);
    }

    public AdConfigBuilder setShowClickDownloadTip(boolean show) {
        return put("isShowClickDownloadTip", show);
    }

    public String toJsonString() {
        return json.toString();
    }
}
