/*
 * Abstract reward ad that subclasses complete with show and setShowListener; getSource is final
 * and turns a null source into an empty string, so callers never get null.
 */
package com.cmcm.ad.reward.base;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.loader.listener.AdErrorListener;
import com.cmcm.ad.loader.listener.AdObject;

/**
 * 对外抽象类
 */
public abstract class BaseRewardAd implements AdObject {
    private String placeId;

    public BaseRewardAd() {
    }


    @Override
    public final String getSource() {
        if (TextUtils.isEmpty(placeId)) {
            placeId = "";
        }
        return placeId;
    }

    /**
     * show激励视频
     */
    public abstract void show(Activity activity);

    public abstract void setShowListener(AdErrorListener listener);
}
