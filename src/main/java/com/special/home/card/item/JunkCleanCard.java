/*
 * Home list card for junk cleaning, whose subtitle and red dot come from the cleanable size and
 * the clean history given by CleanCardUtils. buildSubtitle runs in the constructor and on each
 * refreshSubtitle, clearing this card's and LockerSettings' red dot before choosing a text. A
 * click sends the click report, stores the current time in AppPrefs, calls HomeRouter.scanGarbage
 * and then opens the clean page.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.special.common.prefs.AppPrefs;
import com.special.home.R;
import com.special.home.card.clean.CleanCardUtils;
import com.special.home.feature.LockerSettings;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.home.router.HomeRouter;
import com.special.utils.LogUtils;
import com.special.widgets.utils.FileSizeFormatter;

public class JunkCleanCard extends HomeCard {
    private Context context;
    public JunkCleanCard(Context context) {
        this.context = context;
        setTitle(context.getString(R.string.main_list_item_title_clean));
        setSubtitle(buildSubtitle());
        setIconRes(R.drawable.icon_main_item_clean);
        setButtonText(context.getString(R.string.main_list_item_btn_clean));
    }

    /**
     * 获取副标题文案
     */
    public String buildSubtitle() {
        setRedDot(false);
        LockerSettings lockerSettings = LockerSettings.getInstance();
        lockerSettings.setCleanButtonRed(false);
        long totalJunkSize = CleanCardUtils.getCleanableSize();
        String result;
        float val = FileSizeFormatter.toMegabytes(totalJunkSize);
        // Sizes are compared in megabytes: above 10 the size itself is shown, and from 300 the red
        // dot is added. For example, 250 MB shows the size without the dot, while exactly 10 MB
        // falls through to the history checks.
        if (val > 10) {
            if (val >= 300) {
                //大于300即显示红点
                setRedDot(true);
                lockerSettings.setCleanButtonRed(true);
            }

            result = context.getString(R.string.garbage_clean_sub, FileSizeFormatter.formatSize(totalJunkSize));
        } else if (CleanCardUtils.isCacheExpired() && !CleanCardUtils.hasCleanRecord()) {
            //从未清理过垃圾，显示红点
            setRedDot(true);
            lockerSettings.setCleanButtonRed(true);
            result = context.getString(R.string.garbage_clean_sub_never);
        } else if (CleanCardUtils.isCleanOverdue()) {
            setRedDot(true);
            lockerSettings.setCleanButtonRed(true);
            result = context.getString(R.string.garbage_clean_sub_over_three_days);
        } else {
            result = context.getString(R.string.garbage_clean_sub_file);
        }

        return result;
    }

    @Override
    public void refreshSubtitle() {
        setSubtitle(buildSubtitle());
    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "点击清理");
        MoreFunctionRecommendReport.report((byte) 5, (byte) 2);
        //重置上次清理缓存的时间
        AppPrefs.getInstance().setJunkSizeForNewMainHeaderTime(System.currentTimeMillis());
        // The background pre-scan is stopped before the clean page opens and runs its own scan.
        HomeRouter.getInstance().scanGarbage(context);
        HomeRouter.getInstance().openCleanGarbage();
    }

    @Override
    public void onRefresh() {
        MoreFunctionRecommendReport.report((byte) 5, (byte) 1);
        setReported(true);
    }

    @Override
    public int getFuncType() {
        return 2;
    }
}
