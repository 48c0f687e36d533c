/*
 * Requester whose parameter id is cut down at construction to its second underscore-separated
 * field; its background load reports an error code when that id is empty or the activity is null.
 */
package com.cmcm.ad.reward.loader;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.loader.listener.AdLoadListener;
import com.special.utils.Logger;

/**
 * 参数请求
 */
public class ParameterAdLoader extends BaseAdLoader {
    private String placeId;
    private String paramId;
    private Activity activity;

    /**
     * @param activity 请求视频activity
     * @param placeId 广告位id
     * @param paramId 参数ID
     */
    public ParameterAdLoader(Activity activity, String placeId, String paramId) {
        this.activity = activity;
        this.placeId = placeId;
        this.paramId = parseParameterId(paramId);
    }

    private String parseParameterId(String paramId) {
        if (paramId != null && paramId.contains("_")) {
            // Example: "a_b_c" splits into [a, b, c] and keeps "b"; "a_" gives [a, ""] because the
            // -1 limit keeps trailing empty fields, so the id becomes empty and doLoad reports it.
            // An id with no underscore is kept as it is.
            String[] split = paramId.split("_", -1);
            paramId = split[1];
        }
        Logger.error("parameterId:" + paramId);
        return paramId;
    }

    @Override
    protected void doLoad(boolean isPreload, AdLoadListener listener) {
        if (TextUtils.isEmpty(paramId)) {
            listener.onError(ERR_LOAD_NO_ENABLE_TIAN_MA, "parameter id is empty in tian ma config");
            return;
        }
        if(activity == null){
            listener.onError(ERR_LOAD_AC_IS_NULL, "load activity is null");
            return;
        }
    }

    public static final int ERR_LOAD_NO_ENABLE_TIAN_MA = 10009;
    public static final int ERR_LOAD_AC_IS_NULL = 10015;
}
