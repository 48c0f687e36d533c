/*
 * Large card ad view on top of BaseCmAdView with one extra step. After the base class binds the
 * style data, the AdViewData icon drawable, if there is one, becomes the background of the content
 * layout found in bindViews. bindViews has to run before bindData for the background to be
 * applied.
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
 * (大卡片广告样式)
 */
public class BigCardAdView extends BaseCmAdView {
    private RelativeLayout contentLayout;

    public BigCardAdView(Context context) {
        super(context);
    }

    public BigCardAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigCardAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_item_big;
    }


    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        // Kept for bindData. It stays null if the layout has no content id, and then the
        // background step is skipped.
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content);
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
        if (data == null) { return; }
        // Null data or a null icon leaves the existing background unchanged rather than clearing
        // it.
        if (data.getIcon() != null) {
            if (contentLayout != null) {
                contentLayout.setBackgroundDrawable(data.getIcon());
            }
        }
    }
}
