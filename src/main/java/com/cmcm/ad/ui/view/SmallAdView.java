/*
 * Binds ads into the normal item layout through BaseCmAdView, additionally looking up the ad
 * container. Its onAdBound and bindData overrides only delegate to the base class.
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

public class SmallAdView extends BaseCmAdView {

    private RelativeLayout adLayout;

    public SmallAdView(Context context) {
        super(context);
    }

    public SmallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_item_normal;
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        // The cast requires the R.id.ad view in the normal layout to be a RelativeLayout; any
        // other view type there throws ClassCastException during bindViews.
        adLayout = (RelativeLayout) v.findViewById(R.id.ad);
    }

    @Override
    public void onAdBound(AdItem ad) {
        super.onAdBound(ad);
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }
}
