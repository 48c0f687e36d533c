/*
 * Gives BaseCmAdView the new result-page layout resource through getChildLayout. Every other
 * override here only calls the superclass method, so binding, pausing and data handling run
 * exactly as BaseCmAdView implements them.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;

/**
 * 新的结果页广告布局
 */
public class ResultViewNewAdView extends BaseCmAdView {

    public ResultViewNewAdView(Context context) {
        super(context);
    }

    public ResultViewNewAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultViewNewAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning a different resource here is the only change needed to reskin this view; the base
     * class inflates whatever layout this reports.
     */
    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_item_new_result_view;
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
    }

    @Override
    public void onAdBound(AdItem ad) {
        super.onAdBound(ad);
    }


    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }
}
