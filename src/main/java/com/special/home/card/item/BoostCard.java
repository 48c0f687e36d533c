/*
 * Home list card for phone boost, whose subtitle and red dot are rebuilt from values read through
 * an IBoostProvider found by ARouter path. buildSubtitle runs in the constructor and on every
 * refreshSubtitle. It clears the red dot on this card and in LockerSettings, then picks one of
 * three texts: a memory figure while the cache is not expired, a warning with the red dot when
 * getMemoryUsagePercent reaches a cloud-configured threshold, or a plain text otherwise. A click
 * sends the click report and asks the provider to boost processes.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.connector.boost.IBoostProvider;
import com.special.home.R;
import com.special.home.feature.LockerSettings;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.utils.LogUtils;
import com.special.widgets.utils.FileSizeFormatter;

public class BoostCard extends HomeCard{
    /**
     * Used for string lookups and passed to the provider on click.
     */
    private Context context;

    public BoostCard(Context context) {
        this.context = context;
        setTitle(context.getString(R.string.main_list_item_title_boost));
        setSubtitle(buildSubtitle());
        setIconRes(R.drawable.icon_main_item_boost);
        setButtonText(context.getString(R.string.main_list_item_btn_boost));
    }

    /**
     * 获取加速的文案
     */
    public String buildSubtitle() {
        // Both red dot flags are cleared first, so a warning from an earlier call does not survive
        // when a later branch leaves them alone.
        setRedDot(false);
        LockerSettings lockerSettings = LockerSettings.getInstance();
        lockerSettings.setSpeedButtonRed(false);
        String result;
        if (!isProcessCacheExpired()) {
            String memory = "";
            // A total of 0, including when no provider is found, leaves the memory text empty
            // rather than formatting zero.
            if (getTotalMemoryValue() > 0) {
                memory = FileSizeFormatter.formatMegabytes(getTotalMemoryValue());
            }
            result = context.getString(R.string.process_clean_sub, memory);
        } else if (hasMemoryRedDot()) {
            //主页清理数据超过预设值显示红点
            setRedDot(true);
            lockerSettings.setSpeedButtonRed(true);
            result = context.getString(R.string.main_boost_tab_desc_red_dot,
                    getMemoryUsagePercent()) + "%";

        } else {
            result = context.getString(R.string.process_sub);
        }
        return result;
    }

    private static boolean isProcessCacheExpired() {
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance()
                .build("/boost/ProcessManagerActivity")
                .navigation();
        // Without a provider the cache counts as fresh, so buildSubtitle takes its first branch.
        if (provider == null) {
            return false;
        }
        long lastTime = provider.getUsedMemory();
        if (lastTime == 0){ // 不存在缓存，立即过期
            return true;
        } else {
            // The stored value is compared with the current time in milliseconds; 600000 ms is ten
            // minutes, so a value stamped 11 minutes ago gives 660000 > 600000 and counts as
            // expired.
            return System.currentTimeMillis() - lastTime > 600000L;
        }
    }

    /**
     * 获取最大内存
     */
    public static long getTotalMemoryValue() {
        long totalMemory = 0;
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance()
                .build("/boost/ProcessManagerActivity")
                .navigation();
        if (provider != null) {
            totalMemory = provider.getTotalMemory();
        }
        return totalMemory;
    }

    /**
     * 获取内存加速的小红点
     */
    private boolean hasMemoryRedDot() {
        //内存占用率判断
        int threshold = CloudConfig.getIntValue(9, "boost_red_dot",
                "memory_over_show_threshold", 40);
        // With the default threshold 40, a value of exactly 40 already shows the red dot and 39
        // does not.
        return getMemoryUsagePercent() >= threshold;
    }

    /**
     * 获取内存占用比例
     */
    private int getMemoryUsagePercent() {
        // The value is the provider's process count, or 0 when no provider is found.
        return getProcessCountValue();
    }

    private int getProcessCountValue() {
        int count = 0;
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance()
                .build("/boost/ProcessManagerActivity")
                .navigation();
        if (provider != null) {
            count = provider.getProcessCount();
        }
        return count;
    }

    @Override
    public void refreshSubtitle() {
        setSubtitle(buildSubtitle());
    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "点击手机加速");
        MoreFunctionRecommendReport.report((byte) 6, (byte) 2);
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance()
                .build("/boost/ProcessManagerActivity")
                .navigation();
        if (provider != null) {
            // Nothing happens when no provider is found, though the click report has already been
            // sent.
            provider.boostProcesses(context,0);
        }

    }

    @Override
    public void onRefresh() {
        MoreFunctionRecommendReport.report((byte) 6, (byte) 1);
        setReported(true);
    }

    @Override
    public int getFuncType() {
        return 3;
    }
}
