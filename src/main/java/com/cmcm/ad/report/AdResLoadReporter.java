/*
 * Sends one ad-resource load event per failure callback: errCode goes to ret_code, path to url,
 * resType to method and costTime to res_time.
 */
package com.cmcm.ad.report;

import com.cmcm.ad.request.listener.AdFailureListener;

/**
 * 广告位资源载入情况上报
 */
public class AdResLoadReporter implements AdFailureListener {
    @Override
    public void onAdFailed(String posId, int errCode, String path, byte resType, int costTime) {
        new AdResReport().setNetwork().setPosId(posId).setRetCode(errCode).setUrl(path)
                .setMethod(resType).setResTime(costTime).report();
    }
}
