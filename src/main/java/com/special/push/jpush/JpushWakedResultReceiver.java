/*
 * On each JPush wake, logs the wake type and posts a JPushStartReport to the background thread
 * with source 1 and the wake type. Status is 2 when the wake is within 10 seconds of
 * GeTuiInitializer.startTime, otherwise 1.
 */
package com.special.push.jpush;

import cn.jpush.android.service.WakedResultReceiver;

import com.special.concurrent.background.BackgroundThread;
import com.special.push.getui.GeTuiInitializer;
import com.special.push.jpush.report.JPushStartReport;
import com.special.utils.LogUtils;

public class JpushWakedResultReceiver extends WakedResultReceiver{

    @Override
    public void onWake(int type) {
        super.onWake(type);
        LogUtils.info("JpushWakedResultReceiver", "JPush Alive Receiver==============" + type);
        // Copied into a final local so the anonymous Runnable can capture it.
        final int wakeType = type;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // 距离个推初始化不足10秒
                if (System.currentTimeMillis() - GeTuiInitializer.startTime < 10000) {
                    // The wake type is narrowed to a byte, so values outside -128..127 wrap.
                    new JPushStartReport().setSource((byte) 1).setWakeType((byte) wakeType).setStatus((byte) 2).report();
                } else {
                    new JPushStartReport().setSource((byte) 1).setWakeType((byte) wakeType).setStatus((byte) 1).report();
                }
            }
        });

    }
}
