/*
 * Report listener that drops every event; AdProviders returns it when no reporter is set.
 */
package com.cmcm.ad.providers;

import com.cmcm.ad.interfaces.ReportListener;

/**
 * 上报事件监听的空实现
 */
public class NoopReporter implements ReportListener {

    @Override
    public void onReport(String adType, String eventData, boolean isKeyReport) {

    }
}
