/*
 * Home list card for Wi-Fi speed-up with fixed texts from string resources; a click opens the
 * speed test entry through HomeRouter and then sends the click report.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.special.home.R;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.home.router.HomeRouter;
import com.special.utils.LogUtils;

public class WifiBoostCard extends HomeCard{

    public WifiBoostCard(Context context) {
        setTitle(context.getString(R.string.main_wifi_acc_clean_item_title));
        setSubtitle(context.getString(R.string.main_wifi_acc_clean_item_title_sub_0));
        setIconRes(R.drawable.icon_main_item_wifi);
        setButtonText(context.getString(R.string.main_wifi_acc_clean_item_button));
    }

    /**
     * The subtitle is set once in the constructor and never rebuilt.
     */
    @Override
    public void refreshSubtitle() {

    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "点击wifi加速");
        HomeRouter.getInstance().openSpeedTestPortal();
        MoreFunctionRecommendReport.report((byte) 10, (byte) 2);
    }

    @Override
    public void onRefresh() {
        // Show report, followed by the reported flag that HomeCard.isLoaded returns.
        MoreFunctionRecommendReport.report((byte) 10, (byte) 1);
        setReported(true);
    }

    @Override
    public int getFuncType() {
        return 8;
    }
}
