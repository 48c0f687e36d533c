/*
 * Sends full-screen view events for splash and reward-video ads, each built as one
 * FullScreenViewReport with video_ad_type 1 or 2. When an ad object is given, action 3 sets the
 * click flag and action 2 sets the show flag. Source, priority and position are then copied from
 * that object. A null ad leaves those fields at their defaults.
 */
package com.cmcm.ad.report;

import com.cmcm.ad.videoad.load.callback.AdResult;
import com.cmcm.ad.reward.api.RewardVideoAdItem;
import com.cmcm.ad.request.listener.AdEventSender;

public class FullScreenViewReporter implements AdEventSender {

    @Override
    public void sendSplash(String id, byte action, int errCode, AdResult restult) {
        FullScreenViewReport report = new FullScreenViewReport();
        report.setPosId(id).setAction(action).setErrCode(errCode);
        report.setVideoAdType((byte) 1);
        if (restult != null) {
            // action为3时记录点击，为2时记录展示
            if (action == 3) {
                // 2 when the result reports isLoaded, otherwise 1; any other action, such as 1,
                // leaves both flags at 0.
                report.setAdClick(restult.isLoaded() ? (byte) 2 : (byte) 1);
            }
            if (action == 2) {
                report.setAdShow(restult.isLoaded() ? (byte) 2 : (byte) 1);
            }
            report.setAdSource(restult.getAdType());
            int code = restult.getPriority();
            report.setAdType((byte)code);
            report.setFbPos(restult.getAdId());
        }
        report.report();
    }


    @Override
    public void sendRewardVideo(String id, byte action, int errCode, RewardVideoAdItem result) {
        FullScreenViewReport report = new FullScreenViewReport();
        report.setPosId(id).setAction(action).setErrCode(errCode);
        report.setVideoAdType((byte) 2);
        if (result != null) {
            if (action == 3) {
               // For reward video the flag comes from isExpired instead: 2 when expired, 1
               // otherwise.
               report.setAdClick(result.isExpired() ? (byte) 2 : (byte) 1);
            }
            if (action == 2) {
                report.setAdShow(result.isExpired() ? (byte) 2 : (byte) 1);
            }
            report.setAdSource(result.getType());
            // As with splash, the cast keeps only the low byte of the priority.
            report.setAdType((byte)result.getPriority());
            report.setFbPos(result.getSource());
        }
        report.report();
    }
}
