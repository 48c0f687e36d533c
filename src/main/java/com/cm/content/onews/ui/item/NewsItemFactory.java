/*
 * Turns a page of NewsItem models into feed rows, picking a row class from each item's display
 * value. Native ad rows go in at a configured start position and interval, and filtered-out items
 * do not count toward ad positions. A PositionCounter carries the leftover count from one page to
 * the next, so pages of one feed must reuse the same counter, in order. addNativeAd picks the ad
 * position id from the scenario's secondary value and adds nothing when the gate or the switch is
 * off.
 */
package com.cm.content.onews.ui.item;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cm.adconfig.AdSwitchConfig;
import com.cm.content.newsplugin.news.NewsConfig;
import com.cm.content.onews.stats.ConsumingTimeReport;
import com.cm.content.onews.view.FeedItem;
import com.cm.content.onews.view.FeedView;
import com.cmcm.ad.AdDelegate;
import com.cmcm.ad.ErrorCodes;
import com.special.common.cloud.CloudConfigIntHelper;
import com.special.device.OemAdGate;
import com.special.news.base.ResultBase;
import com.special.news.config.NewsSdk;
import com.special.news.model.HexFormatter;
import com.special.news.model.HexUtils;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;
import com.special.news.model.ScenarioFlagMatcher;

import java.util.ArrayList;
import java.util.List;

public class NewsItemFactory {
	
	/**
	 * Mutable holder for the ad spacing offset, shared across calls so a later page continues
	 * where the previous one stopped.
	 */
	public static class PositionCounter {
		private int value;
		public PositionCounter(int initValue) {
			this.value = initValue;
		}
		
		public final int getValue() {
			return value;
		}
		
		public final void setValue(int initValue) {
			this.value = initValue;
		}
	}

	/**
	 * insert_position is one-based in cloud config; subtracting 1 gives a zero-based index among
	 * kept items, 2 by default.
	 */
	private static final int adStartIndex = CloudConfigIntHelper
			.getCloudConfigInt(1, "cm_cn_newstab_ad", "insert_position", 3)
			- 1;

	/**
	 * A gap of zero or less falls back to 3.
	 */
	private static final int adInterval = NewsConfig.getNewsAdGap() > 0 ? NewsConfig.getNewsAdGap()
			: 3;

	/**
	 * Each view type below takes the next value during class initialization, so viewTypeOne
	 * through viewTypeTen hold 1 to 10.
	 */
	public static int lastTypeId = 0;

	public static final int viewTypeOne = ++lastTypeId;

	public static final int viewTypeTwo = ++lastTypeId;

	public static final int viewTypeThree = ++lastTypeId;

	public static final int viewTypeFour = ++lastTypeId;

	public static final int viewTypeFive = ++lastTypeId;

	public static final int viewTypeSix = ++lastTypeId;

	public static final int viewTypeSeven = ++lastTypeId;

	public static final int viewTypeEight = ++lastTypeId;

	public static final int viewTypeNine = ++lastTypeId;

	public static final int viewTypeTen = ++lastTypeId;

	/**
	 * Ids 0 (ad rows) to lastTypeId, the fallback type, are all in use.
	 */
	public static final int viewTypeCount = lastTypeId + 1;

	
	public static List<FeedItem> buildItems(ResultBase result, FeedView feedView, boolean isFirst, byte requestType, PositionCounter positionIndex) {
		return buildItemList(result.getItems(), result.getScenario(),
				feedView, isFirst, requestType, positionIndex);
	}

	private static List<FeedItem> buildItemList(
			@NonNull List<NewsItem> newsItems, @NonNull ONewsScenario scenario,
			@Nullable FeedView feedView, boolean isFirst, byte requestType, PositionCounter positionIndex) {
		List<FeedItem> itemList = new ArrayList<FeedItem>();

		if (newsItems == null || newsItems.isEmpty()) {
			return itemList;
		}
		
		NewsItem item;
		int count = 0;
		for (int i = 0; i < newsItems.size(); i++) {
			item = newsItems.get(i);
			// count holds how many items were skipped so far, so i - count is the item's index
			// among kept rows.
			if (!ScenarioFlagMatcher.matchesFlag(item.getAction(), NewsSdk.instance)
					&& item.getPayload() == null) {
				count++;
				continue;
			} else if (HexFormatter.formatHex(64).equals(
					item.getContentType())) {
				count++;
				continue;
			}
			// With the default start of 2 and interval of 3, a first page gets ads before kept
			// rows 2, 5, 8 and so on, each added ahead of its item.
			if (isFirst) {
				final int pos = (i - count);
				if (pos == adStartIndex) {
					long time = System.currentTimeMillis();
					addNativeAd(
							feedView,
							ONewsScenario.create((byte) 0x7f, (byte) 0x7f,
									(byte) 0x7f), item, itemList);
					recordRequestTime(requestType,time);
				} else if (pos - adStartIndex > 0
						&& (pos - adStartIndex) % adInterval == 0) {
					long time = System.currentTimeMillis();
					addNativeAd(feedView, scenario, item, itemList);
					recordRequestTime(requestType,time);
				}
			} else {
				// Later pages add the carried offset; the second test blocks an ad before the very
				// first item when the offset is 0.
				if ((i - count + positionIndex.getValue()) % adInterval == 0
						&& (i != 0 || positionIndex.getValue() != 0)) {
					long time = System.currentTimeMillis();
					addNativeAd(feedView, scenario, item, itemList);
					recordRequestTime(requestType,time);
				}
			}

			// An action equal to formatHex(4) forces display to formatHex(128), which matches no
			// branch below and so yields a RightIconItem built with false.
			if (HexUtils.formatHex(4).equals(item.getAction())) {
				item.setDisplay(HexUtils.formatHex(128));
			}
			if (HexUtils.formatHex(1).equals(item.getDisplay())) {
				itemList.add(new RightIconItem(item, scenario, false));
			} else if (HexUtils.formatHex(2).equals(item.getDisplay())) {
				itemList.add(new RightIconItem(item, scenario, true));
			} else if (HexUtils.formatHex(4).equals(item.getDisplay())) {
				itemList.add(new ThreeIconItem(item, scenario));
			} else if (HexUtils.formatHex(8).equals(item.getDisplay())) {
				itemList.add(new BigIconNewsItem(item, scenario));
			} else {
				itemList.add(new RightIconItem(item, scenario, false));
			}
		}

		// Example: 10 kept items on a first page with start 2 give ppc 8, stored as 8 % 3 = 2; on
		// the next page, item 1 gives 1 + 2 = 3, which divides evenly, so it gets an ad, matching
		// overall row 11 = 2 + 3 * 3.
		if (requestType == 1) {
			int ppc = (newsItems.size() - count - adStartIndex);
			// A zero remainder stores the whole count instead of 0, so the loop still allows an ad
			// before the next page's first item unless that count is itself 0.
			if (ppc % adInterval != 0) {
				positionIndex.setValue(ppc % adInterval);
			} else {
				positionIndex.setValue(ppc);
			}
		} else if(!isFirst) {
			int ppc = positionIndex.getValue() + newsItems.size() - count;
			if (ppc % adInterval != 0) {
				positionIndex.setValue(ppc % adInterval);
			} else {
				positionIndex.setValue(ppc);
			}
		}

		return itemList;
	}
	
	// a request type of 0 means the request time is not reported
	private static void recordRequestTime(byte type, long startTime){
		if(type == 0){
			return;
		}
		ConsumingTimeReport.reportDetailConsuming(startTime, type);
	}
	
	/**
	 * Each branch preloads an ad place id and, where its switch allows, creates an AdNewsItem that
	 * starts loading at once; the row is added before its ad arrives and shows a placeholder until
	 * then.
	 */
	private static void addNativeAd(FeedView feedView, ONewsScenario scenario,
			NewsItem newsItem, List<FeedItem> itemList) {
		AdNewsItem item = null;
		if (!OemAdGate.shouldShowNewsAd()) {
			return;
		}

		if (null != scenario
				&& scenario.getSecondary() == 18) {
			AdDelegate.getFacade().reportEvent("700024", "cm.cn.business.report", "");
			AdDelegate.getAdDelegate().preload("700024", 0, 1, null);
			if (AdSwitchConfig.isNotifyCleanNewsOn())
				item = AdNewsItem.create(newsItem, scenario, ErrorCodes.KeywordCodes.cleanNewsPosId);
		} else if (null != scenario
				&& scenario.getSecondary() == 25) {
			AdDelegate.getAdDelegate().preload("700031", 0, 1, null);
			item = AdNewsItem.create(newsItem, scenario, ErrorCodes.KeywordCodes.utilityNewsPosId);
		} else if (null != scenario
				&& scenario.getSecondary() == 27) {
			AdDelegate.getAdDelegate().preload("700031", 0, 1, null);
			item = AdNewsItem.create(newsItem, scenario, ErrorCodes.KeywordCodes.utilityNewsPosId);
		} else if (null != scenario
				&& scenario.getSecondary() == 28) {
			AdDelegate.getFacade().reportEvent("700034", "cm.cn.business.report", "");
			AdDelegate.getAdDelegate().preload("700034", 0, 1, null);
			item = AdNewsItem.create(newsItem, scenario, ErrorCodes.KeywordCodes.romNewsPosId);
		} else if (null != scenario
				&& scenario.getSecondary() == 127) {
			AdDelegate.getFacade().reportEvent("700023", "cm.cn.business.report", "");
			AdDelegate.getAdDelegate().preload("700023", 0, 1, null);
			if(AdSwitchConfig.isFirstAdSwitchOn())
				item = AdNewsItem.create(newsItem, scenario, ErrorCodes.KeywordCodes.listNewsPosId);
		} else {
			AdDelegate.getFacade().reportEvent("700007", "cm.cn.business.report", "");
			AdDelegate.getAdDelegate().preload("700007", 0, 1, null);
			if( AdSwitchConfig.isOtherAdsSwitchOn())
				item = AdNewsItem.create(newsItem, scenario, ErrorCodes.KeywordCodes.listNewsPosId);
		}
		
		Log.i("ROM_DEBUG", "iNativeAd Type not support!  " + scenario.getHexId());
		if (null != item) {
			itemList.add(item);
		}
	}
	
}
