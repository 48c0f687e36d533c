package com.special.common.result;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.result.bean.ResultPageData;

public class ResultPageHelper {
    /**
     * For fromType 101, 102 or 103 this opens the splash route, finishes activity when it is not
     * null, and returns true. Any other value returns false.
     */
    public static boolean navigateToSplashIfNeeded(int fromType, Activity activity) {
        switch (fromType) {
            case 101:
            case 102:
            case 103:
                ARouter.getInstance().build("/splash/SplashActivity").navigation();
                if (activity != null) {
                    activity.finish();
                }
                return true;
        }

        return false;
    }

    public static void applyGoToPage(int fromType, ResultPageData result) {
        if (result == null) {
            return;
        }

        switch (fromType) {
            case 101:
            case 102:
            case 103:
            // 15 also sets go-to-page 2 here, but navigateToSplashIfNeeded does not route it to
            // splash.
            case 15:
                result.setGoToPage(2);
                break;
        }
    }
}
