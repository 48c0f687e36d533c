/*
 * Big-card ad view that only supplies its own layout to the base ad view. The constructors and the
 * bindViews, bindData and onAdBound overrides all pass straight through, so all binding and click
 * behaviour comes from BaseCmAdView.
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
 * 实际view对象
 *
 */
public class PhoneResultBigAdView extends BaseCmAdView{

	public PhoneResultBigAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PhoneResultBigAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhoneResultBigAdView(Context context) {
		super(context);
	}

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_phone_result_bigcard;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }

    @Override
    public void onAdBound(AdItem adItem) {
        super.onAdBound(adItem);
    }
}
