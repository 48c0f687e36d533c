/*
 * Binds ads into the small no-button layout from getChildLayout. It only offers the context
 * constructor, and its overrides just delegate to BaseCmAdView.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

public class SmallAdNoBtnView extends BaseCmAdView {

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_small_no_btn;
    }

    public SmallAdNoBtnView(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
    }

    @Override
    public void onAdBound(AdItem ad) {
        super.onAdBound(ad);
    }

}
