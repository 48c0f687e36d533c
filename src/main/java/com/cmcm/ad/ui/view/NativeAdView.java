/*
 * Native ad view on top of the base ad view with its own layout. bindViews also keeps the content
 * container, and onAdBound relabels the download button after the base binding.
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
import com.special.base.application.BaseApplication;

public class NativeAdView extends BaseCmAdView {
	private RelativeLayout contentLayout;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getChildLayout() {
		return R.layout.adsdk_layout_native_ad;
	}

	@Override
	public void bindViews(View view) {
		super.bindViews(view);
		contentLayout = (RelativeLayout) view.findViewById(R.id.nativead_content);
	}

	@Override
	public void onAdBound(AdItem adItem) {
		super.onAdBound(adItem);
		// Action type 1 shows the plain "download" string and every other type the plain "open"
		// string; the main-card view uses the "now" variants instead.
		String downloadText;
		if (adItem.getActionType() == 1) {
			downloadText = BaseApplication.getAppContext().getResources().getString(R.string.adsdk_download_download);
		} else {
			downloadText = BaseApplication.getAppContext().getResources().getString(R.string.adsdk_download_open);
		}
		downloadButton.setText(downloadText);
	}

	@Override
	public void bindData(AdViewData data) {
		super.bindData(data);
	}
}
