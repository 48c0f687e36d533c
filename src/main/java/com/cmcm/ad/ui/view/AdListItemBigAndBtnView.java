/*
 * Shows a list-item ad with a big image and a button by inflating
 * adsdk_layout_listitem_big_and_btn_ad. All styling comes from AdBaseListItemView; the one
 * addition switches the body layout into adaptation mode once the views are bound.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.bitmapcache.AdaptionRelativeLayout;
import com.cmcm.ad.ui.view.style.AdViewData;

public class AdListItemBigAndBtnView extends AdBaseListItemView {

    public AdListItemBigAndBtnView(Context context) {
        super(context);
    }

    public AdListItemBigAndBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListItemBigAndBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_listitem_big_and_btn_ad;
    }

    /**
     * here,we do only bind the views
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        // Looked up by the same id the base class stores in bodyLayout. There is no null check, so
        // the layout must hold rl_ad_body as an AdaptionRelativeLayout, or the cast or the call
        // fails.
        AdaptionRelativeLayout adaptionLayout = (AdaptionRelativeLayout) findViewById(R.id.rl_ad_body);
        adaptionLayout.setIsAdaption(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);
    }

    @Override
    public void resetViews() {
        super.resetViews();
    }

    /**
     * The data which drives display is here
     * 
     * @param data
     */
    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }

}
