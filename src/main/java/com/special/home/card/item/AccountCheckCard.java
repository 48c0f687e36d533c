/*
 * Home list card for the account check feature, with fixed title, subtitle, icon and button text
 * taken from string resources. A click goes through the reward video manager first when the card
 * is marked visible; otherwise it opens the account detection page directly. Both paths end in one
 * helper that routes to the page and sends the click report.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.special.home.R;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.home.reward.RewardVideoManager;
import com.special.home.reward.callback.RewardCallback;
import com.special.home.router.HomeRouter;
import com.special.utils.LogUtils;

public class AccountCheckCard extends HomeCard {

    public AccountCheckCard(Context context) {
        setTitle(context.getString(R.string.main_account_item_title));
        setSubtitle(context.getString(R.string.main_account_item_title_sub_0));
        setIconRes(R.drawable.icon_main_item_account);
        setButtonText(context.getString(R.string.main_account_item_button));
    }

    @Override
    public void refreshSubtitle() {

    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "账号隐私检测");
        // visible is the HomeCard flag set through setVisible; this class does not override
        // isVisible.
        if (isVisible()) {
            // Only onRewardFailed is overridden here, so this card opens the page itself only on
            // that callback; other outcomes follow RewardCallback's own defaults.
            RewardVideoManager.getInstance().showRewardVideo(activity, 6, view, new RewardCallback() {
                @Override
                public void onRewardFailed(String from) {
                    openAccountDetectPage();
                }
            });
        } else {
            openAccountDetectPage();
        }
    }

    @Override
    public void onRefresh() {
        MoreFunctionRecommendReport.report((byte) 13, (byte) 1);
        setReported(true);
    }

    private void openAccountDetectPage() {
        HomeRouter.getInstance().openAccountDetect();
        MoreFunctionRecommendReport.report((byte) 13, (byte) 2);
    }

    @Override
    public int getFuncType() {
        return 6;
    }
}
