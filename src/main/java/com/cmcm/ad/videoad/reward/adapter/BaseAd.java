/*
 * Holds the identity and timing state shared by reward-video ad wrappers: two id strings, a type
 * clamped to 1 or 2, the creation time, the first display time and a shown flag. Subclasses supply
 * the three show methods and read the timestamps through the protected getters to decide whether
 * the ad may still be used.
 */
package com.cmcm.ad.videoad.reward.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoMarker;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAd implements RewardVideoAdItem {

    private String adId;// 广告位id
    private String placeId;// 广告位id
    private int adType;

    private long createTime;
    private long displayTime;
    private boolean ready;
    /**
     * Atomic, so markShown and isShown can run on different threads without extra locking.
     */
    private AtomicBoolean shown = new AtomicBoolean(false);

    public abstract void show(Activity activity);

    public abstract void showWithCallback(RewardVideoErrorHandler errorHandler);

    public abstract void showWithOptions(RewardVideoMarker marker);

    public BaseAd(String adId, String placeId, int adType) {
        this.adId = adId;
        this.adType = adType;
        this.placeId = placeId;
        createTime = System.currentTimeMillis();

        // 只支持类型 1 和 2，其余按 1 处理
        if (adType != 1
                && adType != 2) {
            this.adType = 1;
        }
    }

    @Override
    public final String getPlacement() {
        // Null and empty ids both come back as an empty string, so callers never receive null.
        return TextUtils.isEmpty(adId) ? "" : adId;
    }

    @Override
    public final String getSource() {
        return TextUtils.isEmpty(placeId) ? "" : placeId;
    }

    public final void markDisplayed() {
        // Only the first call records a time and later calls keep it; zero means the ad has not
        // been displayed yet.
        if (displayTime != 0) {
            return;
        }
        displayTime = System.currentTimeMillis();
    }

    protected long getCreateTime() {
        return createTime;
    }

    protected long getDisplayTime() {
        return displayTime;
    }


    @Override
    public final boolean isExpired() {
        return ready;
    }

    public boolean isShown() {
        return shown.get();
    }

    public void markShown() {
        shown.set(true);
    }
}
