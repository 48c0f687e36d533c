/*
 * Receives wake results from the push SDK and sends a JPushStartReport with source 2. Status is 2
 * when the wake falls within 10 seconds of GeTuiInitializer.initGeTui, otherwise 1. The client id
 * callback only logs.
 */
package com.special.push.getui;

import android.content.Context;
import android.content.Intent;

import com.sdk.plus.WakedResultReceiver;
import com.special.push.jpush.report.JPushStartReport;
import com.special.utils.Logger;

public class GeTuiWakedReciver extends WakedResultReceiver {

    @Override
    public void onWaked(Context context, Intent intent) {
        Logger.debug("GeTuiWakedReciver  onWaked  intent:" + intent);

        // 距离个推初始化不足10秒
        if (System.currentTimeMillis() - GeTuiInitializer.startTime < 10000) {
            // For example, a wake 4000 ms after init reports status 2, and one at 12000 ms reports
            // 1. The report is sent on the callback's own thread.
            new JPushStartReport().setSource((byte) 2).setStatus((byte) 2).report();
        } else {
            new JPushStartReport().setSource((byte) 2).setStatus((byte) 1).report();
        }
    }

    @Override
    public void onReceivedCid(String cId) {
        Logger.debug("GeTuiWakedReciver  onReceivedCid  cid:" + cId);
    }
}
