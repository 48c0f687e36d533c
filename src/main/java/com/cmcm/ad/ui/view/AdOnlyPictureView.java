/*
 * Picture-only ad view that supplies the picture layout resource and otherwise hands view lookup,
 * ad binding, reset and bind completion unchanged to BaseCmAdView. Everything it shows comes from
 * the base class's handling applied to that layout.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

public class AdOnlyPictureView extends BaseCmAdView {

    public AdOnlyPictureView(Context context) {
        super(context);
    }

    public AdOnlyPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdOnlyPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_picture_ad;
    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);
    }

    @Override
    public void resetViews() {
        super.resetViews();
    }

    @Override
    public void onBindComplete() {
        super.onBindComplete();
    }
}
