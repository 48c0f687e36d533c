/*
 * Wraps a native ad as a feed row. create builds the item and immediately requests an ad for a
 * position id. The request callback fills nativeAd, falling back to a second position id for three
 * of the ids, and then tells any AdLoadListener set through setListener. getView shares nativeAd
 * with that callback, so a row drawn before loading finishes shows a placeholder layout until it
 * is drawn again.
 */
package com.cm.content.onews.ui.item;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.content.onews.logging.FeatureFlags;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.cmcm.ad.adhandlelogic.api.AdListener;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.AdPayload;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.special.news.R;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

import java.util.List;

public class AdNewsItem extends NewsItemBase {
	private AdItem nativeAd;
	private AdViewPresenter adView;
	private AdLoadListener listener;

	/**
	 * Loading starts before create returns, so setListener can only be called afterwards; a load
	 * that finishes before then is not reported, and callers can check getNativeAd instead.
	 */
	public static AdNewsItem create(NewsItem item, ONewsScenario scenario, String positionId) {
		AdNewsItem instance = new AdNewsItem(item, scenario);
		instance.loadAd(positionId);
		return instance;
	}

	private AdNewsItem(NewsItem item, ONewsScenario scenario) {
		super(item, scenario);
	}

	protected void loadAd(final String positionId) {
		if (TextUtils.isEmpty(positionId)) {
			return;
		}

		// The value returned by requestAd is kept at once; the first ad from the callback list is
		// used only when that return was null.
		nativeAd = AdDelegate.getAdDelegate().requestAd(positionId, new AdListener() {
			@Override
			public void onAdsLoaded(List<AdItem> ads) {
				if(null == ads || 0 == ads.size()) {
					return;
				}
				
				if(null == nativeAd) {
					nativeAd = ads.get(0);
				}
				//Try next ad
				if(null == nativeAd && isSupportedAdType(positionId)) {
					nativeAd = AdDelegate.getAdDelegate().requestAd(ErrorCodes.KeywordCodes.fallbackNativePosId, null, false);
				}
				
				if(null == nativeAd) {
					return;
				}
				if (listener != null){
					listener.onAdReady(AdNewsItem.this);
				}
			}

			@Override
			public void onError(AdPayload adPayload) {
				//Load Ad error, try next native ad.
				if(null == nativeAd && isSupportedAdType(positionId)) {
					nativeAd = AdDelegate.getAdDelegate().requestAd(ErrorCodes.KeywordCodes.fallbackNativePosId, null, false);
				
					if(null == nativeAd) {
						return;
					}
					if (listener != null){
						listener.onAdReady(AdNewsItem.this);
					}
				}
			}
		}, false);
	}

	private boolean isSupportedAdType(String adTypeId) {
		boolean isSupportedType = false;
		isSupportedType = (ErrorCodes.KeywordCodes.cleanNewsPosId.equals(adTypeId)
				|| ErrorCodes.KeywordCodes.utilityNewsPosId.equals(adTypeId) || ErrorCodes.KeywordCodes.romNewsPosId
					.equals(adTypeId)) ? true : false;

		return isSupportedType;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView, ViewGroup parent,
			boolean isBigPicture) {
		if (null == nativeAd) {
			return inflater.inflate(R.layout.news_news_layout_ad_item_big_null, null);
		}

		nativeAd.setShowType(0);
		
		// createView receives convertView so the delegate can reuse a recycled row; a null
		// presenter gives the same placeholder as a missing ad.
		adView = AdDelegate.getAdDelegate().createView(inflater.getContext(),
				nativeAd, FeatureFlags.getAdStyle(), convertView);
		
		if(null != adView) {
			return adView.getView();
		}else {
			return inflater.inflate(R.layout.news_news_layout_ad_item_big_null, null);
		}
	}

	public AdItem getNativeAd() {
		return nativeAd;
	}

	public AdViewPresenter getAdView() {
		return adView;
	}

	
	public void setListener(AdLoadListener listener){
		this.listener = listener;
	}
	
	public interface AdLoadListener{
		void onAdReady(AdNewsItem adItem);
	}
}
