/*
 * Home list card for virus scanning, whose subtitle and red dot come from counts and times stored
 * in AppPrefs. buildSecuritySubtitle runs in the constructor and on each refreshSubtitle. It
 * checks unresolved risks first, then the never-scanned case, then a cloud-configured day limit
 * since the last scan, and falls back to a plain text; each red dot branch also stores a red dot
 * show time through AppPrefs. A click starts a scan through an ISecurityPovider found by ARouter
 * path and sends the click report.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.common.prefs.AppPrefs;
import com.special.connector.security.ISecurityPovider;
import com.special.home.R;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.utils.LogUtils;

public class VirusKillCard extends HomeCard {

    private Context context;

    public VirusKillCard(Context context) {
        this.context = context;
        setTitle(context.getString(R.string.main_virus_kill_clean_item_title));
        setSubtitle(buildSecuritySubtitle());
        setIconRes(R.drawable.icon_main_item_antivirus);
        setButtonText(context.getString(R.string.main_virus_kill_clean_item_button));

    }

    /**
     * 获取主页病毒检测的小红点文案
     */
    private String buildSecuritySubtitle() {
        setRedDot(false);
        String secondTitle;
        int totalRiskCount = AppPrefs.getInstance().getSecurityUndealedRiskCount();
        if (totalRiskCount > 0) {
            // 有未查杀风险
            int virusCount = AppPrefs.getInstance().getSecurityUndealedVirusCount();
            // The virus text takes priority; otherwise the total risk count is formatted into the
            // text.
            if (virusCount > 0) {
                secondTitle = context.getString(R.string.main_security_tab_red_virus);
            } else {
                secondTitle = context.getString(R.string.main_security_tab_virus_red_dot,
                        totalRiskCount);
            }
            setRedDot(true);
            AppPrefs.getInstance().setSecurityRedDotShowTime();

        } else if (isNeverScanned()) {
            // 一直没有扫描过，显示红点
            secondTitle = context.getString(R.string.main_security_tab_never_scan_red_dot);
            setRedDot(true);
            AppPrefs.getInstance().setSecurityRedDotShowTime();

        } else if (isLongTimeNotScanned()){
            // 长时间没扫描过，显示红点
            secondTitle = context.getString(R.string.main_security_tab_long_time_not_scan_red_dot,
                    getDaysSinceLastScan());
            setRedDot(true);
            AppPrefs.getInstance().setSecurityRedDotShowTime();

        } else {
            secondTitle = context.getString(R.string.main_virus_kill_clean_item_title_sub_0);
        }
        return secondTitle;
    }

    public static boolean isNeverScanned() {
        return AppPrefs.getInstance().getResultPageForSecurityAndPrivacyLastTime() == 0;
    }

    // 距上次扫描的天数达到云控间隔（默认3天）
    public static boolean isLongTimeNotScanned() {
        return getDaysSinceLastScan() >= CloudConfig.getIntValue(9,
                "recommend_cms_security_redpoint", "interval", 3);
    }

    public static int getDaysSinceLastScan() {
        long lastTime = AppPrefs.getInstance().getResultPageForSecurityAndPrivacyLastTime();
        // With no stored time the result is 1, not 0; in buildSecuritySubtitle, isNeverScanned
        // catches that case first, so it is not reached there.
        if (lastTime == 0) {
            return 1;
        } else {
            long nowTime = System.currentTimeMillis();
            // Whole days, rounded down: a scan 3.5 days ago gives 3, which meets the default
            // interval of 3 in isLongTimeNotScanned, while 2.9 days gives 2 and does not.
            return (int)((nowTime - lastTime) / DateUtils.DAY_IN_MILLIS);
        }
    }

    @Override
    public void refreshSubtitle() {
        setSubtitle(buildSecuritySubtitle());
    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "点击病毒查杀");
        ISecurityPovider provider = (ISecurityPovider) ARouter.getInstance()
                .build("/security/SecurityMainActivity")
                .navigation();
        if (provider != null) {
            // Nothing is scanned when no provider is found, but the click report is still sent.
            provider.scanSecurity(context);
        }
        MoreFunctionRecommendReport.report((byte) 9, (byte) 2);
    }

    @Override
    public void onRefresh() {
        MoreFunctionRecommendReport.report((byte) 9, (byte) 1);
        setReported(true);
    }

    @Override
    public int getFuncType() {
        return 7;
    }
}
