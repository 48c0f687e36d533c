/*
 * Adapts load-progress and loaded callbacks to LoadTracerReport events, each subject to that
 * report's channel-or-sampling check.
 */
package com.cmcm.ad.report;

import com.cmcm.ad.request.listener.AdEventListener;

/**
 * 加载跟踪上报
 */
public class TracerReporter implements AdEventListener {

    /**
     * @param posId 广告位值
     * @param source 广告源
     * @param eventType 事件类型
     * @param detailErrCode 详细错误码
     * @param totalCount  已加载数
     */
    @Override
    public void onAdProgress(String posId, byte source, int eventType, int detailErrCode, int totalCount) {
        // eventType is sent as status_code and totalCount as loaded_count.
        new LoadTracerReport().setNetwork().setPosId(posId).setSource(source)
                .setStatusCode(eventType).setDetailErrCode(detailErrCode).setLoadedCount(totalCount).report();
    }

    @Override
    public void onAdLoaded(String posId, byte source, int eventType) {
        // A loaded event sends detail_err_code and loaded_count as 0.
        new LoadTracerReport().setNetwork().setPosId(posId).setSource(source).setStatusCode(eventType)
                .setDetailErrCode(0).setLoadedCount(0).report();
    }


}
