/*
 * Home list card for cooling, whose subtitle and red dot depend on a cloud-configured temperature
 * limit, the second value of a temperature pair from the boost provider's data source, and the
 * last cooling time stored in AppPrefs. buildSubtitle clears the red dot, loads the limit into
 * tempLimit, then either shows the recent-cooling text or hands off to buildTempSubtitle, which
 * reads that field; buildTempSubtitle therefore has to run after the limit is loaded. A click
 * opens CPU cooling through an ICpuPovider found by ARouter path and sends the click report.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.common.prefs.AppPrefs;
import com.special.connector.boost.IBoostProvider;
import com.special.connector.cpu.ICpuPovider;
import com.special.home.R;
import com.special.home.feature.LockerSettings;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.utils.LogUtils;

public class CoolerCard extends HomeCard{
    private Context context;
    /**
     * Reloaded from cloud config on each buildSubtitle call; default 40.
     */
    private int tempLimit;

    public CoolerCard(Context context) {
        this.context = context;
        setTitle(this.context.getString(R.string.main_cool_item_title));
        setSubtitle(buildSubtitle());
        setIconRes(R.drawable.icon_main_item_cooler);
        setButtonText(this.context.getString(R.string.main_cool_item_button));
    }

    /**
     * 获取降温文案
     */
    public String buildSubtitle() {
        setRedDot(false);
        tempLimit = CloudConfig.getIntValue(9,
                "cmcooler_homepage_tempture_controller", "tempture_limit",
                40);
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance()
                .build("/boost/ProcessManagerActivity")
                .navigation();
        float[] temperatures = null;
        // temperatures stays null when the provider or its data source is missing, and
        // buildTempSubtitle treats that as an unreadable temperature.
        if (provider != null && provider.getDataSource() != null) {
            temperatures = provider.getDataSource().getTemperatures(true);
        }
        String secondTitle;
        LockerSettings lockerSettings = LockerSettings.getInstance();
        lockerSettings.setCoolerButtonRed(false);
        long endTime = AppPrefs.getInstance().getCoolingTimeForNewMainHeader();

        // A stored time of 0 means no cooling has been recorded, so the temperature text is used.
        if (endTime == 0) {
            secondTitle = buildTempSubtitle(temperatures);
            return secondTitle;
        } else {
            // 5分钟内降过温
            if (System.currentTimeMillis() - endTime < 300000L) {
                setRedDot(false);
                lockerSettings.setCoolerButtonRed(false);
                secondTitle = context.getString(R.string.main_cool_item_title_sub_2);
            } else {
                secondTitle = buildTempSubtitle(temperatures);
            }
        }

        return secondTitle;
    }

    private String buildTempSubtitle(float[] temperatures) {
        LockerSettings lockerSettings = LockerSettings.getInstance();
        String result;
        // Only an array of exactly two positive readings is used; null or any other array falls to
        // the last branch, which shows the red dot with the normal text.
        if (temperatures != null && temperatures.length == 2 &&
                temperatures[0] > 0 && temperatures[1] > 0) {
            // The fraction is dropped: with the default limit 40, a reading of 40.9 becomes 40 and
            // turns the red dot on, while 39.9 becomes 39 and does not.
            int temp = (int)temperatures[1];
            if (temp >= tempLimit) {
                setRedDot(true);
                lockerSettings.setCoolerButtonRed(true);
                result = context.getString(R.string.main_cool_item_title_sub_1);
            } else {
                setRedDot(false);
                lockerSettings.setCoolerButtonRed(false);
                result = context.getString(R.string.main_cool_item_title_sub_0);
            }
        } else {
            setRedDot(true);
            lockerSettings.setCoolerButtonRed(true);
            result = context.getString(R.string.main_cool_item_title_sub_0);
        }
        return result;
    }

    @Override
    public void refreshSubtitle() {
        setSubtitle(buildSubtitle());
    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "点击降温");
        ICpuPovider provider = (ICpuPovider) ARouter.getInstance()
                .build("/cpu/CpuNormalActivity")
                .navigation();
        provider.boostCpu(activity, 0);
        MoreFunctionRecommendReport.report((byte) 12, (byte) 2);
    }

    @Override
    public void onRefresh() {
        MoreFunctionRecommendReport.report((byte) 12, (byte) 1);
        setReported(true);
    }

    @Override
    public int getFuncType() {
        return 10;
    }
}
