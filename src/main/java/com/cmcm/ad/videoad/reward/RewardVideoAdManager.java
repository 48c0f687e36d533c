/*
 * Process-wide entry point for reward video ads. It checks the place id, then hands the request to
 * a per-placement object kept in a map. The single instance is built lazily from the application
 * context, using double-checked locking on the volatile field. Slots are created on first use for
 * a place id and kept for the life of the instance, so later calls for the same id reach the same
 * slot.
 */
package com.cmcm.ad.videoad.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;
import com.cmcm.ad.reward.api.RewardVideoMarker;
import com.cmcm.ad.reward.api.RewardVideoRequest;
import com.cmcm.ad.reward.api.RewardVideoShowCallback;
import com.special.base.application.BaseApplication;

import java.util.HashMap;

public class RewardVideoAdManager implements RewardVideoShowCallback {

    private static volatile RewardVideoAdManager instance;

    private Context context;
    /**
     * Keyed by place id and accessed only through the synchronized getSlot.
     */
    private HashMap<String, RewardVideoRequest> slots = new HashMap<>();

    private RewardVideoAdManager(Context context) {
        this.context = context;
    }

    public static RewardVideoAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardVideoAdManager.class) {
                if (instance == null) {
                    instance = new RewardVideoAdManager(BaseApplication.getAppContext());
                }
            }
        }
        return instance;
    }



    @Override
    public boolean isReady(String placeId, boolean fromCache) {
        // An empty or null id returns false without creating a slot.
        if (TextUtils.isEmpty(placeId)) {
            AdLogger.logErrorTagged("RewardVideoAd", placeId + ":RewardVideoAdManager [isRewardVideoAdValid] placeId is empty ");
            return false;
        }
        return getSlot(placeId).shouldShow(fromCache);

    }

    @Override
    public void requestAd(String placeId, int loadType, RewardVideoLoadListener listener) {

        // A null listener throws, and it is checked before the id, so the empty-id error below
        // always has a listener to reach.
        if (listener == null) {
            AdLogger.logErrorTagged("RewardVideoAd", placeId + ":RewardVideoAdManager [fetchRewardVideoAd] listener is null ");
            throw new RuntimeException(placeId + "RewardVideoAdManager [fetchRewardVideoAd] listener is null");
        }

        if (TextUtils.isEmpty(placeId)) {
            listener.onError(10000, "place id is empty");
            AdLogger.logErrorTagged("RewardVideoAd", placeId + ":RewardVideoAdManager [fetchRewardVideoAd] placeId is empty ");
            return;
        }

        getSlot(placeId).requestAd(loadType, listener);
    }

    @Override
    public void showAd(Activity activity, RewardVideoAdItem item, RewardVideoErrorHandler handler) {
        // Same as showAdWithOptions with null options.
        showAdWithOptions(activity, item, handler, null);
    }

    public void showAdWithOptions(Activity activity, RewardVideoAdItem ad, RewardVideoErrorHandler handler, RewardVideoMarker options) {
        // The handler is optional, and when it is null these failures are only logged: 10001 for a
        // null item, 10000 for an empty placement.
        if (ad == null) {
            AdLogger.logErrorTagged("RewardVideoAd", "RewardVideoAdManager [showRewardVideoAd] IRewardVideoAd is null ");
            if (handler != null) {
                handler.onError(10001, "IRewardVideoAd is null");
            }
            return;
        }

        String placeId = ad.getPlacement();
        if (TextUtils.isEmpty(placeId)) {
            AdLogger.logErrorTagged("RewardVideoAd", placeId + ":RewardVideoAdManager [showRewardVideoAd] placeId is empty ");
            if (handler != null) {
                handler.onError(10000, "place id is empty");
            }
            return;
        }
        getSlot(placeId).showAd(activity, ad, handler, options);
    }


    /**
     * Synchronized so two threads asking for a new id share one slot instead of each creating
     * their own.
     */
    private synchronized RewardVideoRequest getSlot(String placeId) {
        RewardVideoRequest slot = slots.get(placeId);
        if (slot == null) {
            slot = new RewardVideoAdSlot(context, placeId);
            slots.put(placeId, slot);
        }
        return slot;
    }
}
