/*
 * Sends one remote-load event per callback, mapping arguments onto report keys: strategyId to
 * platform_id, cacheTime to db_time, fillTime to http_time and attemptTime to req_number.
 */
package com.cmcm.ad.report;

import com.cmcm.ad.request.listener.AdSlotListener;

/**
 * 广告远程加载上报回调
 */
public class RemoteAdLoadReporter implements AdSlotListener {

    @Override
    public void reportRemoteLoad(String posId, String strategyId, byte platform, int costTime, int cacheTime
            , int fillTime, int retCode, int detailErrCode, String detailErrMsg, int attemptTime) {
        // The final setNetwork rereads the network type at send time, overwriting the value taken
        // at construction.
        new RemoteAdLoadReport().setPosId(posId).setPlatformId(strategyId).setPlatform(platform)
                .setCostTime(costTime).setDbTime(cacheTime).setHttpTime(fillTime).setRetCode(retCode)
                .setDetailErrCode(detailErrCode).setDetailErrMsg(detailErrMsg)
                .setReqNumber(attemptTime).setNetwork().report();
    }
}
