/*
 * Home list card for the privacy risk check with fixed texts; a click sends the click report
 * before opening the check page through HomeRouter.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.special.common.feature.PrivacyCheckSwitch;
import com.special.home.R;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.home.router.HomeRouter;
import com.special.utils.LogUtils;

public class PrivacyCheckCard extends HomeCard {

    public PrivacyCheckCard(Context context) {
        setTitle(context.getString(R.string.main_privacy_security_item_title));
        setSubtitle(context.getString(R.string.main_privacy_security_item_title_sub_0));
        setIconRes(R.drawable.icon_main_item_privacy_security);
        setButtonText(context.getString(R.string.main_privacy_security_item_button));
    }

    /**
     * The subtitle is fixed, so refreshing does nothing.
     */
    @Override
    public void refreshSubtitle() {
    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "隐私风险检测");
        openPrivacyCheckPage();
    }

    private void openPrivacyCheckPage() {
        MoreFunctionRecommendReport.report((byte) 15, (byte) 2);
        HomeRouter.getInstance().openPrivacyCheck();
    }

    @Override
    public void onRefresh() {
        // Show report, then the reported flag read by HomeCard.isLoaded.
        MoreFunctionRecommendReport.report((byte) 15, (byte) 1);
        setReported(true);
    }

    @Override
    public boolean isVisible() {
        return PrivacyCheckSwitch.INSTANCE.isEnabled();
    }

    @Override
    public int getFuncType() {
        return 4;
    }
}
