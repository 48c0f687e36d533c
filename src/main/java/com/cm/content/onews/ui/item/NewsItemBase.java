/*
 * Base class for feed rows backed by a NewsItem. Its accessors guard against a missing model, and
 * it derives sticky, hot and new states from the model's stick and flag fields. It binds the
 * matching label and title margin for subclasses, and resolves colors once in the constructor.
 * Static helpers compare items by content id and scenario hex id. onAttached runs its setup once
 * per item and then calls the overridable onBound hook.
 */
package com.cm.content.onews.ui.item;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.content.onews.icon.ScreenUtils;
import com.cm.content.onews.view.NewsFeedItem;
import com.special.news.R;
import com.special.news.channel.AppEnvUtils;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class NewsItemBase extends NewsFeedItem {
	protected int bigGrayColor = 0; // the color of source in big icon list item;
	protected int titleBlackColor = 0; // the color of title in list item;
	protected int titleLightBlackColor = 0; // the color of title of read items in list item;

	public int layoutType = 3;

	private boolean initialized = false;

	protected void loadColors() {
		try {
			bigGrayColor = AppEnvUtils.getAppContext().getResources()
					.getColor(R.color.news_onews_sdk_font_big_gray);
			titleBlackColor = AppEnvUtils.getAppContext().getResources()
					.getColor(R.color.news_onews_sdk_font_title_black);
			titleLightBlackColor = AppEnvUtils.getAppContext().getResources()
					.getColor(R.color.news_onews_sdk_font_title_light_black);
		} catch (Throwable t) {
			bigGrayColor = R.color.news_onews_sdk_font_big_gray;
			titleBlackColor = R.color.news_onews_sdk_font_title_black;
			titleLightBlackColor = R.color.news_onews_sdk_font_title_light_black;
			t.printStackTrace();
		}
	}

	/**
	 * getTitle returns the model's source and getSubtitle its title; both give an empty string
	 * when there is no model.
	 */
	public String getTitle() {
		return null == getNewsItem() ? "" : getNewsItem().getSource();
	}

	public String getSubtitle() {
		return null == getNewsItem() ? "" : getNewsItem().getTitle();
	}

	@Override
	public String getId() {
		return null == getNewsItem() ? "" : getNewsItem().getContentId();
	}

	public String getContentType() {
		return null == getNewsItem() ? "" : getNewsItem().getContentType();
	}

	@Override
	public boolean isSticky() {
		NewsItem newsItem = getNewsItem();

		if (null == newsItem) {
			return false;
		}

		// stickTtl is compared with the current epoch time in seconds, so a stick value of 1
		// counts only until that second has passed.
		return getNewsItem().getStick() == 1
				&& (System.currentTimeMillis() / 1000) <= getNewsItem()
						.getStickTtl();
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		// Hiding the item sets the model's stick to 0, so isSticky returns false afterwards unless
		// the stick is set again.
		if(!isVisible)
		if (null != getNewsItem()) {
			getNewsItem().setStick(0);
		}
	}

	/**
	 * The model's images field holds JSON array text and the first entry is returned. A missing
	 * model, empty text, an empty array or text that fails to parse all give an empty string.
	 */
	public String getFirstImage() {
		String imgUrls;
		String imgUrl;
		if (null == getNewsItem()) {
			return "";
		}
		imgUrls = getNewsItem().getImages();
		if(TextUtils.isEmpty(imgUrls))return "";
		try {
			JSONArray images = new JSONArray(imgUrls);
			imgUrl = "";
			if(images.length()>0){
				imgUrl = images.get(0).toString();
			}
			return imgUrl;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public boolean isHot() {
		NewsItem newsItem = getNewsItem();
		if (null == newsItem) {
			return false;
		}

		return getNewsItem().getFlag() == 2;
	}

	@Override
	public boolean isNew() {
		NewsItem newsItem = getNewsItem();
		if (null == newsItem) {
			return false;
		}

		// position is inherited; only flag 1 items at position 10 or lower count as new.
		return getNewsItem().getFlag() == 1 && (position <= 10);
	}

	@Override
	public void onExposed(boolean isFirstTime) {
		if (null == getNewsItem()) {
			return;
		}

		// A second or later exposure clears flag 1, so the new label drops after the first
		// showing.
		if (!isFirstTime && getNewsItem().getFlag() == 1) {
			getNewsItem().setFlag(0);
		}
	}

	protected void bindLabel(TextView labelView, TextView titleView) {
		if (null == labelView) {
			return;
		}

		// Sticky wins over hot, and hot wins over new; with none of them, the label is hidden and
		// the title margin is reset.
		if (this.isSticky()) {
			labelView.setVisibility(View.VISIBLE);
			labelView
					.setBackgroundResource(R.drawable.news_onews_item_label_top);
			labelView.setText(R.string.news_onews_sdk_item_label_top);
			labelView.setTextColor(Color.parseColor("#FF1976D2"));
			applyLabelPadding(titleView, true);
		} else if (this.isHot()) {
			labelView.setVisibility(View.VISIBLE);
			labelView
					.setBackgroundResource(R.drawable.news_onews_item_label_hot);
			labelView.setText(R.string.news_onews_sdk_item_label_hot);
			labelView.setTextColor(Color.parseColor("#FFDC6C6C"));
			applyLabelPadding(titleView, true);
		} else if (this.isNew()) {
			labelView.setVisibility(View.VISIBLE);
			labelView
					.setBackgroundResource(R.drawable.news_onews_item_label_new);
			labelView.setText(R.string.news_onews_sdk_item_label_new);
			labelView.setTextColor(Color.parseColor("#FF78A800"));
			applyLabelPadding(titleView, true);
		} else {
			applyLabelPadding(titleView, false);
			labelView.setVisibility(View.GONE);
		}
	}

	private void applyLabelPadding(TextView titleView, boolean hasLabel) {
		// Only BigIconNewsItem and RightIconItem move the title. The left margin is 6 dp with a
		// label, and otherwise 12 dp or 0 respectively; other item types are left unchanged.
		if (this instanceof BigIconNewsItem) {
			ScreenUtils.setViewMargins(
					titleView,
					hasLabel ? ScreenUtils.dpToPx(6) : ScreenUtils.dpToPx(12),
					-3,
					-3,
					-3);
		} else if (this instanceof RightIconItem) {
			ScreenUtils
					.setViewMargins(
							titleView,
							hasLabel ? ScreenUtils.dpToPx(6)
									: 0, -3,
							-3,
							-3);
		}
	}

	protected void sizeImageLayout(RelativeLayout imageLayout,
			boolean isBigPicture) {
		if (null == imageLayout) {
			return;
		}

		int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int height;
		if (isBigPicture) {
			// Width is the screen width minus 6 dp on each side; for example, a 1000 px width
			// gives a height of 557 px.
			width = ScreenUtils.getScreenWidth()
					- ScreenUtils.dpToPx(6) * 2;
			// big pictures keep a fixed height to width ratio
			height = (int) (width * 0.5574713F);
		} else {
			height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}

		ScreenUtils.setViewSize(imageLayout, width, height);
	}

	/**
	 * Apart from that content type, a duplicate needs both the same content id and the same
	 * scenario hex id; a null on either side is never a duplicate.
	 */
	public static boolean isDuplicate(NewsItemBase a, NewsItemBase b) {
		if (a != null && b != null) {
			// items of content type 0x1000000 are never treated as duplicates
			if (a.getContentType().equals(b.getContentType())
					&& ("0x1000000".equals(a.getContentType())
							|| "0x1000000".equals(b.getContentType()))) {
				return false;
			} else if (a.getId().equals(b.getId())
					&& a.getScenario().getHexId()
							.equals(b.getScenario().getHexId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both matchers compare the content id and the scenario hex id, like isDuplicate but without
	 * its content-type exception.
	 */
	public static boolean matchesModel(NewsItem model, ONewsScenario scenario,
			NewsItemBase item) {
		return model.getContentId().equals(item.getId())
				&& scenario.getHexId().equals(item.getScenario().getHexId());
	}

	public static boolean matchesIdAndScenario(NewsItemBase item,
			ONewsScenario scenario, String contentId) {
		return item.getId().equals(contentId)
				&& scenario.getHexId().equals(item.getScenario().getHexId());
	}

	public NewsItemBase(NewsItem item, ONewsScenario scenario) {
		super(item, scenario);
		loadColors();
	}

	@Override
	public void onAttached() {
		// The attached flag makes this setup, which sets layoutType to 1 and calls onBound(true),
		// run once per item.
		if (!attached) {
			attached = true;
			setLayoutType(1);
			onBound(true);
		}
	}



	public  void onBound(boolean isFirstTime) {
		// do nothing
	}

	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}

}
