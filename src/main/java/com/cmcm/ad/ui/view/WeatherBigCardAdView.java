/*
 * Shows a big-image weather card ad using its own layout and otherwise leaves binding, clicks and
 * lifecycle to BaseCmAdView. On resume it runs the base behaviour first and then passes the bound
 * ad to cardHelper, but only when that listener is set.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.callback.AdEventListener;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;

/**
 * <p/>
 *     天气卡片广告大图
 */
public class WeatherBigCardAdView extends BaseCmAdView {

    private AdEventListener cardHelper = null;

    public WeatherBigCardAdView(Context context) {
        super(context);
    }

    public WeatherBigCardAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherBigCardAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }

    @Override
    public int getChildLayout() {
        // Layout resource that the base class inflates for this card.
        return R.layout.adsdk_layout_ad_weather_big;
    }

    @Override
    public void onBindComplete() {
        super.onBindComplete();
    }

    @Override
    public void onAdBound(AdItem ad) {
        super.onAdBound(ad);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void resume() {
        // The base resume runs first, so cardHelper receives the ad only after the base handling
        // is done.
        super.resume();
        if(cardHelper != null){
            this.cardHelper.onAdEvent(this.adData);
        }
    }


}
