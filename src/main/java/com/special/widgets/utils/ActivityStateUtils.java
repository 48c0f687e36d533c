/*
 * Reports whether a context is an Activity that is already finishing; any other context, including
 * null, yields false.
 */
package com.special.widgets.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityStateUtils {
    /**
     * 判断Activity是否已经执行了finish方法
     * @param context 待判断的上下文，非Activity时返回false
     * @return true:已执行finish方法
     *          false:没执行finish方法
     */
    public static boolean isActivityFinishing(Context context) {
        boolean ret = false;
        // The instanceof test already rejects null, so the cast runs only on an Activity.
        if (null != context && context instanceof Activity
                && ((Activity)context).isFinishing()) {
            ret = true;
        }
        return ret;
    }
}
