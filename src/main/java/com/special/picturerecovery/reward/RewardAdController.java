/*
 * Loads and plays a rewarded video ad for an activity, showing a waiting view only when no ad is
 * already ready. showRewardVideo checks preconditions, starts a five-second timer, reports the
 * start and asks the SDK to load; the load callbacks cancel the timer, show the ad and hide the
 * view, while the timer hides it if loading runs long. The timer and view are shared across calls,
 * and release drops the view so later callbacks leave the screen untouched.
 */
package com.special.picturerecovery.reward;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.ad.AdPlacements;
import com.cmcm.ad.AdSdk;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.reward.api.RewardVideoErrorHandler;
import com.cmcm.ad.reward.api.RewardVideoLoadListener;
import com.cmcm.ad.reward.api.RewardVideoShowCallback;
import com.special.base.application.BaseApplication;
import com.special.common.stats.IncentiveVideoReport;
import com.special.utils.LogUtils;
import com.special.utils.NetworkUtils;

/**
 * 激励视频广告控制器
 */

public class RewardAdController {
    private static final String rewardPlacementId = AdPlacements.RewardVideo.getPlacementId();

    private CountDownTimer countDownTimer;
    private View rewardView;

    public RewardAdController(View rewardView) {
        this.rewardView = rewardView;

        //计时超时动作，
        countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideView();
            }
        };
    }

    public void showRewardVideo(final Activity activity) {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getAppContext())) return;

        //Activity防空处理
        if (activity == null || activity.isFinishing()) return;

        if (TextUtils.isEmpty(rewardPlacementId)) {
            return;
        }
        RewardVideoShowCallback rewardVideoShowCallback = AdSdk.getRewardVideoApi();
        if (rewardVideoShowCallback == null) {
            LogUtils.debug("RewardAd", "激励视频错误初始化失败");
            return;
        }
        // If an ad is already ready the waiting view is never shown, though the timer still
        // starts; hiding it later then changes nothing visible.
        boolean isReady = rewardVideoShowCallback.isAdReady(rewardPlacementId, true);
        if (!isReady) {
            showView();
        }
        countDownTimer.start();
        // Event 1 marks the request, 2 a loaded ad and 3 a failed load, each sent with operation
        // type 14 from getOperationType(5).
        IncentiveVideoReport.reportIncentiveVideo((byte) 1, getOperationType(5));
        final byte finalOpt = getOperationType(5);
        AdSdk.getRewardVideoApi().loadAd(rewardPlacementId, 1, new RewardVideoLoadListener() {
            @Override
            public void onLoadFailed(int code, String message) {
                cancelTimer();
                hideView();
                LogUtils.debug("RewardAd", "激励视频错误 code：" + code + "  message:" + message);
                IncentiveVideoReport.reportIncentiveVideo((byte) 3, finalOpt);
            }

            @Override
            public void onAdLoaded(RewardVideoAdItem rewardVideoAdItem) {
                IncentiveVideoReport.reportIncentiveVideo((byte) 2, finalOpt);
                // Cancelled before showing, so the timeout cannot hide the view while the ad
                // opens; onAdShown or onError hides it instead.
                cancelTimer();
                AdSdk.getRewardVideoApi().showAd(activity, rewardVideoAdItem, new RewardVideoErrorHandler() {
                    @Override
                    public void onError(int code, String message) {
                        hideView();
                        LogUtils.debug("RewardAd", "激励视频错误 code：" + code + "  message:" + message);
                    }
                });
            }

            @Override
            public void onAdShown(RewardVideoAdItem rewardVideoAdItem) {
                hideView();
            }
        });
    }

    private void showView() {
        if (rewardView == null)
            return;
        rewardView.setVisibility(View.VISIBLE);
    }

    private void hideView() {
        if (rewardView == null)
            return;
        rewardView.setVisibility(View.GONE);
    }

    public void release() {
        // With the view null, showView and hideView return early, so callbacks arriving after
        // release do nothing to the screen.
        rewardView = null;
        cancelTimer();
    }

    /**
     * Repeat calls are harmless; the timer is kept so it can be started again.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 根据广告类型获得广告操作对应的类型
     *
     * @param type 广告类型
     * @return 操作对应的类型
     */
    private byte getOperationType(int type) {
        // Only type 5 maps to a value (14); any other type yields 0.
        switch (type) {
            case 5:
                return 14;
        }
        return 0;
    }
}
