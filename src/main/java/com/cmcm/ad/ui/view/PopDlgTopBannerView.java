/*
 * Pop-dialog top banner that binds the ad itself instead of calling the base onAdBound. It fills
 * the title, description and icon from adData and sets the platform logo from the ad item. The
 * base class then sets up the download button and media controller. The other overrides delegate
 * unchanged.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.callback.AdEventListener;
import com.cmcm.ad.ui.util.AdLogoResolver;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.special.utils.LayoutUtils;

/**
 * 实际view对象
 *
 */
public class PopDlgTopBannerView extends BaseCmAdView {
	
	private AdEventListener listener = null;

	public PopDlgTopBannerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PopDlgTopBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PopDlgTopBannerView(Context context) {
		super(context);
	}

	@Override
	public void onAdBound(AdItem adItem) {
		// Rebinding the same ad is skipped. boundAd is recorded only at the end, so a bind that
		// throws partway is retried next time.
		if(adItem!=null && adItem == boundAd){
		    return ;
		}
		// Text comes from adData, not from the adItem argument. An empty title or description
		// hides its view; otherwise the text is set and the view shown.
		String title = adData.getTitle();
		if (TextUtils.isEmpty(title)) {
			LayoutUtils.setVisibilityIfChanged(appName, GONE);
		} else if (null != appName) {
			appName.setText(title);
			LayoutUtils.setVisibilityIfChanged(appName, VISIBLE);
		}
		String desc = adData.getDesc();
		if (TextUtils.isEmpty(desc)) {
			LayoutUtils.setVisibilityIfChanged(appDesc, GONE);
		} else if (null != appDesc) {
			appDesc.setText(desc);
			LayoutUtils.setVisibilityIfChanged(appDesc, VISIBLE);
		}
		// An empty icon URL shows the bundled grid placeholder drawable instead of loading an
		// image.
		String uri = adData.getIconUrl();
		if (null != appIcon) {
			if(!TextUtils.isEmpty(uri))
			    appIcon.loadImage(uri);
			else
			    appIcon.setImageResource(R.drawable.adsdk_market_subject_grid_default);
		}
		if (null != adTagImage) {
			adTagImage.setImageResource(AdLogoResolver.getPlatformIcon(adItem));
		}
		// Both calls come from the base class and run before boundAd is recorded.
		bindDownloadButton();
		initMediaController();
		boundAd = adItem;
	}
	
	@Override
	public void resume() {
		super.resume();
		if (listener != null) {
			listener.onAdEvent(adData);
		}
	}
	
	@Override
	public void bindData(AdViewData data) {
		super.bindData(data);
	}
	
	@Override
	public void bindViews(View view) {
		super.bindViews(view);
	}
	

	@Override
	public int getChildLayout() {
		return R.layout.adsdk_layout_ad_popdlg_top_banner;
	}
	
	@Override
	public void onBindComplete() {
		super.onBindComplete();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
