/*
 * Home list card for power saving with fixed texts from string resources; a click opens the power
 * saving activity by ARouter path and then sends the click report.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.home.R;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.utils.LogUtils;

public class PowerSaveCard extends HomeCard{
    /**
     * Used only for reading the strings in the constructor.
     */
    private Context context;

    public PowerSaveCard(Context context) {
        this.context = context;
        setTitle(this.context.getString(R.string.main_power_save_item_title));
        setSubtitle(this.context.getString(R.string.main_power_save_item_title_sub_0));
        setIconRes(R.drawable.icon_main_item_power);
        setButtonText(this.context.getString(R.string.main_power_save_item_button));
    }

    /**
     * Nothing to refresh: the subtitle set in the constructor never changes.
     */
    @Override
    public void refreshSubtitle() {

    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "点击超强省电");
        // comefrom 100 is passed to the target activity. The click report is sent only after
        // navigation has been requested.
        ARouter.getInstance().build("/power/PowerSavingActivity")
                .withInt("comefrom", 100)
                .navigation();
        MoreFunctionRecommendReport.report((byte) 11, (byte) 2);
    }

    @Override
    public void onRefresh() {
        // Show report; setting reported makes HomeCard.isLoaded true, so callers can tell the card
        // has been loaded.
        MoreFunctionRecommendReport.report((byte) 11, (byte) 1);
        setReported(true);
    }

    @Override
    public int getFuncType() {
        return 9;
    }
}
