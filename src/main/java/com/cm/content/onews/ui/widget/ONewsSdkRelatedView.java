/*
 * Builds one related-news row: it inflates a layout into this FrameLayout and fills it with a
 * NewsItem's title, source and an optional thumbnail. Everything is set up once by initViews,
 * which the constructor calls. The thumbnail URL is the first entry of the item's JSON images
 * array, used only for certain display values and only when showImg is true. The text colours
 * depend on the item's read flag.
 */
package com.cm.content.onews.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.content.onews.bitmapcache.AsyncImageView;
import com.cm.content.onews.theme.ThemeHelper;
import com.special.news.R;
import com.special.news.model.HexUtils;
import com.special.news.model.NewsItem;

import org.json.JSONArray;

public class ONewsSdkRelatedView extends FrameLayout {

	private TextView mTitle;
	private TextView mFrom;
	private NewsItem newsItem = null;
	private boolean showImg;

	/**
	 * newsItem must be non-null, because initViews reads it right away.
	 */
	public ONewsSdkRelatedView(Context context,NewsItem newsItem,boolean showImg) {
		super(context);
		this.newsItem = newsItem;
		this.showImg = showImg;
		initViews();
	}
	
	/**
	 * showImg is only read inside initViews, which runs from the constructor, so calling this
	 * afterwards does not change a thumbnail already decided.
	 */
	public void setShowImg(boolean showImg){
		this.showImg = showImg;
	}

	private void initViews() {
		View view = View.inflate(getContext(),
				R.layout.news_onews__item_relate_righticon, this);
		AsyncImageView thumbView = (AsyncImageView) view.findViewById(R.id.item_img);
		mTitle = (TextView) view.findViewById(R.id.item_title);
		mFrom = (TextView) view.findViewById(R.id.item_source);
		TextView durationView = (TextView) view.findViewById(R.id.during);
		// The duration label in the shared layout is always hidden in this row.
		durationView.setVisibility(View.GONE);

		mTitle.setText(newsItem.getTitle());
		mFrom.setText(newsItem.getSource());

		updateTextColors();
		
		// Display values matching formatHex of 2, 4 or 8 take the first image. A match with
		// formatHex(1), or any unmatched value, leaves the URL empty, which hides the thumbnail.
		String thumbUrl = "";
		if(HexUtils.formatHex(1).equals(newsItem.getDisplay())){
			thumbUrl = "";
		}else if(HexUtils.formatHex(2).equals(newsItem.getDisplay())){
			thumbUrl = parseFirstImageUrl(newsItem.getImages());
		}else if(HexUtils.formatHex(4).equals(newsItem.getDisplay())){
			thumbUrl = parseFirstImageUrl(newsItem.getImages());
		}else if(HexUtils.formatHex(8).equals(newsItem.getDisplay())){
		    thumbUrl = parseFirstImageUrl(newsItem.getImages());
		}
		
		if(!showImg){
			thumbUrl = "";
		}
							
		// An empty URL, whether from the display value, a failed parse or showImg being false,
		// hides the image view instead of loading anything.
		if (TextUtils.isEmpty(thumbUrl)) {
			thumbView.setVisibility(View.GONE);
		} else {
			thumbView.setVisibility(View.VISIBLE);
			thumbView.setDefaultImageResId(R.drawable.news_onews_sdk_item_small_default);
			thumbView.loadImage(thumbUrl);
		}

	}
	
	/**
	 * Parses the string as a JSON array and returns element 0 as a String. For example,
	 * ["a.jpg","b.jpg"] gives "a.jpg". Malformed JSON, an empty array, a non-string first element
	 * or a null input all end up in the catch and return "".
	 */
	private String parseFirstImageUrl(String url){
		String imgUrl = "";
		try {
			JSONArray jArray;
			jArray = new JSONArray(url);
			imgUrl = (String) jArray.get(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imgUrl;
	}
	
	/**
	 * Public so the caller can recolour the title after the read flag changes. Read items get the
	 * lighter title colour; the source colour is the same in both cases.
	 */
	public void updateTextColors(){
		if(newsItem.isRead()){
			mTitle.setTextColor(ThemeHelper.getColorRes(R.color.news_onews_sdk_font_title_light_black));
		}else{
			mTitle.setTextColor(ThemeHelper.getColorRes(R.color.news_onews_sdk_font_title_black));
		}
		mFrom.setTextColor(ThemeHelper.getColorRes(R.color.news_onews_sdk_font_big_gray));
	}

}
