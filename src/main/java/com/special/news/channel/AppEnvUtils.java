/*
 * Static environment helpers for the news code. They return BaseApplication's context, report test
 * mode as always off, and take network availability from AppStorage's feature check.
 */
package com.special.news.channel;

import android.content.Context;

import com.special.base.application.BaseApplication;
import com.special.common.version.AppStorage;

public class AppEnvUtils {

    public static Context getAppContext() {
        return BaseApplication.getAppContext();
    }

    /**
     * 是否是测试模式.
     */
    public static boolean isTestMode() {
        return false;
    }

    public static boolean isNetworkAvailable() {
        return AppStorage.checkFeatureEnabled();
    }

}
