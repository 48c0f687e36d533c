/*
 * Requester built with a place id and a parameter id; its background load reports
 * ERR_LOAD_NO_ENABLE_TIAN_MA when the parameter id is null or empty.
 */
package com.cmcm.ad.reward.loader;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.loader.listener.AdLoadListener;

/**
 * 管理器请求广告
 */
public class ConfigAdLoader extends BaseAdLoader {
    private String placeId;
    private String paramId;
    private Activity activity;

    /**
     * @param activity 请求视频activity
     * @param placeId 广告位id
     * @param paramId 参数ID
     */
    public ConfigAdLoader(Activity activity, String placeId, String paramId) {
        this.activity = activity;
        this.placeId = placeId;
        this.paramId = paramId;
    }

    @Override
    protected void doLoad(boolean isPreload, AdLoadListener listener) {
        // doLoad runs on a pool thread from BaseAdLoader, so this error callback arrives off the
        // main thread.
        if (TextUtils.isEmpty(paramId)) {
            listener.onError(ERR_LOAD_NO_ENABLE_TIAN_MA, "parameter id is empty in tian ma config");
            return;
        }

    }

    public static final int ERR_LOAD_NO_ENABLE_TIAN_MA = 10009;
}
