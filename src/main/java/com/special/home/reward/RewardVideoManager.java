/*
 * Checks that a reward video can be played, requests one for the scene and shows it once loaded,
 * then reports the outcome to the RewardCallback with the scene number as text. The singleton
 * keeps no state between calls, and each call builds its own listener chain over the ad API it
 * fetches.
 */
package com.special.home.reward;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;
import com.cmcm.ad.reward.api.RewardVideoShowCallback;
import com.special.base.application.BaseApplication;
import com.special.home.reward.callback.RewardCallback;
import com.special.utils.LogUtils;
import com.special.utils.NetworkUtils;

/**
 * Plays a reward video before a home feature opens. Every way the video cannot be played ends in
 * RewardCallback.onRewardFailed, so the caller's action still runs. The clicked view is the
 * card's row; it stays as it is.
 */
public class RewardVideoManager {

    private static final String TAG = "RewardVideoManager";

    private static final RewardVideoManager INSTANCE = new RewardVideoManager();

    private RewardVideoManager() {
    }

    public static RewardVideoManager getInstance() {
        return INSTANCE;
    }

    public void showRewardVideo(final Activity activity, final int scene, final View clickedView,
                                final RewardCallback callback) {
        // The scene as decimal text, so scene 3 gives "3"; whichever callback method runs receives
        // this value.
        final String from = String.valueOf(scene);
        final String placementId = ErrorCodes.KeywordCodes.resolveIntCode();
        final RewardVideoShowCallback videoApi = AdDelegate.getAdViewCache();
        // Each of these ends the call before any request goes out: no live activity, an empty
        // placement id, no ad API, or no network.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(placementId) || videoApi == null
                || !NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext())) {
            callback.onRewardFailed(from);
            return;
        }
        videoApi.requestAd(placementId, scene, new RewardVideoLoadListener() {
            @Override
            public void onLoaded(RewardVideoAdItem item) {
                // The loaded item is shown right away on the same activity, and an error while
                // showing it reports failure as well.
                videoApi.showAd(activity, item, new RewardVideoErrorHandler() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        callback.onRewardFailed(from);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String msg) {
                LogUtils.error(TAG, "reward video error code:" + errorCode + " message:" + msg);
                callback.onRewardFailed(from);
            }

            // The reward is reported as soon as the load listener hears that the item was shown,
            // with no separate completion event waited for here.
            @Override
            public void onShown(RewardVideoAdItem item) {
                callback.onRewarded(from);
            }
        });
    }
}
