/*
 * Dark-themed large card ad view. It works like the light big card, using the AdViewData icon
 * drawable as the background of the content layout. It also recolours the title and description
 * text for a dark background right after the base class binds its views. Because the colours are
 * set in bindViews, they apply to every ad later bound into this view.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;

/**
 * (深色大卡片广告样式)
 */
public class BigCardDarkAdView extends BaseCmAdView{
    private RelativeLayout contentLayout;

    public BigCardDarkAdView(Context context) {
        super(context);
    }

    public BigCardDarkAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigCardDarkAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_item_big_dark;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
        // appName and appDesc are found by super.bindViews, so the recolouring has to come after
        // that call. Each one is skipped when it is null.
        if (appName != null) {
            appName.setTextColor(getResources().getColor(R.color.adsdk_result_dark_big_ad_card_title));
        }
        if (appDesc != null) {
            appDesc.setTextColor(getResources().getColor(R.color.adsdk_result_dark_big_ad_card_desc));
        }
    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
        // Null data or a null icon keeps the current background.
        if (data == null) { return; }
        if (data.getIcon() != null) {
            if (contentLayout != null) {
                contentLayout.setBackgroundDrawable(data.getIcon());
            }
        }
    }
}
