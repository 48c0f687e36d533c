/*
 * Reports full-screen ad loads. Splash and feed calls delegate to the interstitial and
 * reward-video methods with source fixed at 5. Each builds one FullScreenLoadReport with
 * video_ad_type 1 for interstitial or 2 for reward video, and copies priority and id from the
 * result when one is given.
 */
package com.cmcm.ad.report;

import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.request.listener.AdRequestSender;

/**
 * 全屏广告的load上报
 */
public class FullScreenLoadReporter implements AdRequestSender {

    @Override
    public void loadSplash(String id, byte action, int errCode, AdResult result) {
        loadInterstitial(id, action, (byte) 5, errCode, result);
    }

    @Override
    public void loadInterstitial(String id, byte action, byte source, int errCode, AdResult result) {
        FullScreenLoadReport report = new FullScreenLoadReport();
        report.setPosId(id).setAction(action).setErrCode(errCode);
        // Needed as a separate statement because setErrCode returns AdEventReport; the same holds
        // for the setAdType calls below.
        report.setVideoAdType((byte) 1);
        report.setAdSource(source);
        // With a null result, ad_type stays 0 and fbpos stays empty from the defaults.
        if (result != null) {
            // The cast keeps only the low 8 bits of the priority, so a priority of 300 would be
            // sent as 44.
            report.setAdType((byte)result.getPriority());
            report.setFbPos(result.getAdId());
        }
        report.report();
    }


    @Override
    public void loadFeed(String id, byte action, int errCode, RewardVideoAdItem result) {
        loadRewardVideo(id, action, (byte) 5, errCode, result);
    }

    @Override
    public void loadRewardVideo(String id, byte action, byte source, int errCode, RewardVideoAdItem result) {
        FullScreenLoadReport report = new FullScreenLoadReport();
        report.setPosId(id).setAction(action).setErrCode(errCode);
        report.setVideoAdType((byte) 2);
        report.setAdSource(source);
        if (result != null) {
            report.setAdType((byte)result.getPriority());
            // For reward video, fbpos comes from getSource rather than an ad id.
            report.setFbPos(result.getSource());
        }
        report.report();
    }
}
