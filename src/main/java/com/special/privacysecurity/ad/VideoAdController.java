/*
 * Requests and shows a rewarded video ad for an activity, showing a loading container while the ad
 * is not yet cached. showRewardVideo checks the network, the activity state, the unit id and the
 * ad cache, then starts a 5-second timer and requests the ad. The load listener cancels the timer
 * and shows the ad, and it hides the container on show or on error; the timer hides the container
 * if neither arrives in time. Each stage is reported as request, loaded or error, and release
 * drops the container and stops the timer so later callbacks do nothing.
 */
package com.special.privacysecurity.ad;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;
import com.cmcm.ad.reward.api.RewardVideoShowCallback;
import com.special.base.application.BaseApplication;
import com.special.common.stats.IncentiveVideoReport;
import com.special.utils.LogUtils;
import com.special.utils.NetworkUtils;

public class VideoAdController {

    /**
     * Resolved once when the class loads; if it comes back empty, showRewardVideo returns before
     * requesting anything.
     */
    private static final String adUnitId = ErrorCodes.KeywordCodes.resolveIntCode();
    private final CountDownTimer hideTimer;
    private View container;

    public VideoAdController(View container) {
        this.container = container;
        // Fires once after 5000 ms and its 1000 ms ticks do nothing, so it only acts as a timeout
        // that hides the loading container if neither load nor error arrives first.
        hideTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideContainer();
            }
        };
    }

    public void showRewardVideo(final Activity activity) {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext())) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        RewardVideoShowCallback adViewCache = AdDelegate.getAdViewCache();
        if (adViewCache == null) {
            LogUtils.error("sxy", "激励视频错误初始化失败");
            return;
        }
        // The container is made visible only when the ad is not already ready; the timer starts in
        // both cases, and hiding a container that is already gone changes nothing.
        boolean isReady = adViewCache.isReady(adUnitId, true);
        if (!isReady) {
            //显示LoadingView
            showContainer();
        }
        hideTimer.start();
        // report codes: 1 request, 2 loaded, 3 error
        IncentiveVideoReport.reportIncentiveVideo((byte) 1, getActionCode(4));
        AdDelegate.getAdViewCache().requestAd(adUnitId, 1, new RewardVideoLoadListener() {
            @Override
            public void onLoaded(RewardVideoAdItem item) {
                IncentiveVideoReport.reportIncentiveVideo((byte) 2, getActionCode(4));
                // Cancels the timeout before showing so it cannot hide the view midway; the
                // container is hidden later by onShown or by a show error.
                cancelTimer();
                AdDelegate.getAdViewCache().showAd(activity, item, new RewardVideoErrorHandler() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        hideContainer();
                    }
                });
            }

            @Override
            public void onShown(RewardVideoAdItem item) {
                hideContainer();
            }

            @Override
            public void onError(int errorCode, String msg) {
                cancelTimer();
                hideContainer();
                LogUtils.error("sxy", "激励视频错误 code：" + errorCode + "  message:" + msg);
                IncentiveVideoReport.reportIncentiveVideo((byte) 3, getActionCode(4));
            }
        });
    }

    private void showContainer() {
        if (container == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
    }

    private void hideContainer() {
        if (container == null) {
            return;
        }
        container.setVisibility(View.GONE);
    }

    public void release() {
        // With the container null, showContainer and hideContainer return at once for any timer or
        // ad callback that still arrives after release.
        container = null;
        cancelTimer();
    }

    private void cancelTimer() {
        hideTimer.cancel();
    }

    // Maps the ad scene type to its report action code
    private byte getActionCode(int type) {
        return type == 4 ? (byte) 15 : 0;
    }
}
