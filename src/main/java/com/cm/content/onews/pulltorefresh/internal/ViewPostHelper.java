/*
 * Schedules a Runnable to run on a View's thread around the next frame, choosing the call by
 * platform level.
 */
package com.cm.content.onews.pulltorefresh.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@SuppressLint("NewApi")
public class ViewPostHelper {
    public static void post(View view, Runnable runnbale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Api16.postOnAnimation(view, runnbale);
        } else {
            // Below API 16 postOnAnimation does not exist, so a 16 ms delay, roughly one frame at
            // 60 fps, is used instead.
            view.postDelayed(runnbale, 16);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class Api16 {
        public static void postOnAnimation(View view, Runnable runnable) {
            view.postOnAnimation(runnable);
        }
    }

}
