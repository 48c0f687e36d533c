/*
 * Blank card that does nothing on click and returns function type 99, but still sends show
 * reports.
 */
package com.special.home.card.item;

import android.app.Activity;
import android.view.View;

import com.special.home.report.MoreFunctionRecommendReport;

public class PlaceholderCard extends HomeCard {
    @Override
    public void refreshSubtitle() {

    }

    @Override
    public void onClick(Activity activity, View view) {

    }

    @Override
    public void onRefresh() {
        // One refresh sends two show reports, codes 18 and 17, before marking the card reported.
        MoreFunctionRecommendReport.report((byte) 18, (byte) 1);
        MoreFunctionRecommendReport.report((byte) 17, (byte) 1);
        setReported(true);
    }

    @Override
    public int getFuncType() {
        return 99;
    }
}
