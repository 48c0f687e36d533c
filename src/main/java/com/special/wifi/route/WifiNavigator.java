/*
 * Opens app screens by ARouter path. The splash and home routes pass show_launcher_view false plus
 * a :FROM code, and openResultPage builds a ResultPageData and hands it to the result service it
 * looks up by path.
 */
package com.special.wifi.route;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;

public class WifiNavigator {
    public static void openSplashWithoutLauncher(Activity activity) {
        ARouter.getInstance().build("/splash/SplashActivity")
                .withBoolean("show_launcher_view", false)
                .withInt(":FROM", 2)
                .navigation();
    }

    public static void openSplash() {
        ARouter.getInstance().build("/splash/SplashActivity").navigation();
    }

    public static void openHome() {
        ARouter.getInstance().build("/home/HomeActivity")
                .withBoolean("show_launcher_view", false)
                .withInt(":FROM", 110)
                .navigation();
    }

    public static void openResultPage(Activity activity, String title, String primaryText, String secondText, int type, int fromId) {
        ResultPageData data = new ResultPageData(title, 1);
        data.setTextPrimary(primaryText);
        data.setTextSecond(secondText);
        data.setFrom(fromId);
        // Only type 2 maps to page 2; every other type, such as 0 or 1, goes to page 1.
        if (type == 2) {
            data.setGoToPage(2);
        } else {
            data.setGoToPage(1);
        }
        // The provider comes from ARouter's service lookup by path and is cast directly before
        // use.
        IResultProvider service = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        service.openResultPage(activity, data);
    }
}
