/*
 * Card-style ad view that gives the main-card layout to the base class and leaves binding to it;
 * the bindViews, bindData and pause overrides only delegate. After the base binds an ad, onAdBound
 * relabels the download button by action type.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.special.base.application.BaseApplication;

public class MainCardAdView extends BaseCmAdView {
	public MainCardAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainCardAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainCardAdView(Context context) {
		super(context);
	}

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_item_main_card_view;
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
		// Action type 1 gets the "download now" string and every other type the "open now" string,
		// both read from the application context's resources.
		String downloadText;
		if(adItem.getActionType() == 1){
			downloadText= BaseApplication.getAppContext().getResources().getString(R.string.adsdk_download_download_now);
		}else{
			downloadText= BaseApplication.getAppContext().getResources().getString(R.string.adsdk_download_open_now);
		}
		downloadButton.setText(downloadText);
	}

	@Override
	public void pause() {
		super.pause();
	}
}
