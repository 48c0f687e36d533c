/*
 * Home list card for photo recovery with fixed texts from string resources; a click sends the
 * click report and then opens the recovery page through HomeRouter.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.special.common.feature.PhotoRecoverySwitch;
import com.special.home.R;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.home.router.HomeRouter;
import com.special.utils.LogUtils;

public class PhotoRecoveryCard extends HomeCard {

    public PhotoRecoveryCard(Context context) {
        setTitle(context.getString(R.string.main_photo_item_title));
        setSubtitle(context.getString(R.string.main_photo_item_title_sub_0));
        setIconRes(R.drawable.icon_main_item_photo);
        setButtonText(context.getString(R.string.main_photo_item_button));
    }

    @Override
    public void refreshSubtitle() {

    }

    @Override
    public void onClick(Activity activity, View view) {
        LogUtils.error("MainFragment", "照片恢复");
        openPictureRecoveryPage();
    }

    /**
     * Overrides the stored visible flag: visibility follows PhotoRecoverySwitch, so setVisible has
     * no effect on what this card's isVisible returns.
     */
    @Override
    public boolean isVisible() {
        return PhotoRecoverySwitch.INSTANCE.isEnabled();
    }

    private void openPictureRecoveryPage() {
        MoreFunctionRecommendReport.report((byte) 14, (byte) 2);
        HomeRouter.getInstance().openPictureRecovery();
    }

    @Override
    public void onRefresh() {
        // Sends the show report and marks the card reported, which HomeCard.isLoaded reads after
        // load() calls this method.
        MoreFunctionRecommendReport.report((byte) 14, (byte) 1);
        setReported(true);
    }

    @Override
    public int getFuncType() {
        return 5;
    }
}
