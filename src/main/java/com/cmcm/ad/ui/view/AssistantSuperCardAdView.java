/*
 * Assistant super-card ad view that contributes only its own layout resource through
 * getChildLayout. View binding, ad binding, pausing and data binding are all forwarded unchanged
 * to BaseCmAdView.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;

public class AssistantSuperCardAdView extends BaseCmAdView {

    public AssistantSuperCardAdView(Context context) {
        super(context);
    }

    public AssistantSuperCardAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistantSuperCardAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_item_assistant_view;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);
    }

    @Override
    public void pause() {
        // Pausing adds no state of its own here; only what the base class does on pause takes
        // place.
        super.pause();
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }
}
