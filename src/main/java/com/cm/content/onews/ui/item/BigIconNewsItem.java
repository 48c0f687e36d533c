/*
 * Renders a news item as a row that switches between two forms: a large picture with white text
 * over a bottom background, or text only with no picture. getView inflates a view or reuses its
 * holder, then binds title, source and colors. It then relies on the base class for container
 * sizing, the sticky, hot or new label, and ensureStartTime.
 */
package com.cm.content.onews.ui.item;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.content.onews.bitmapcache.AsyncImageView;
import com.cm.content.onews.ui.wave.NewsItemRootLayout;
import com.special.news.R;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

public class BigIconNewsItem extends NewsItemBase {
	/**
	 * Refers to the holder of the most recently bound view, since every getView call replaces it.
	 */
	private BigIconViewHolder holder;

	public BigIconNewsItem(NewsItem item, ONewsScenario scenario) {
		super(item, scenario);
		viewType = NewsItemFactory.viewTypeTwo;
	}

	@Override
	public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean isBigPicture) {
		// Inflates when there is no view or isInvalidTag rejects it. Otherwise the holder stored
		// as the view's tag is reused.
		if (null == view || isInvalidTag(view, BigIconViewHolder.class)) {
			holder = new BigIconViewHolder();
			view = inflater.inflate(R.layout.news_onews__item_bigicon, null);

			holder.imageView = (AsyncImageView) view
					.findViewById(R.id.item_img);
			holder.titleView = (TextView) view.findViewById(R.id.item_title);
			holder.sourceView = (TextView) view.findViewById(R.id.item_source);
			holder.containerLayout = (NewsItemRootLayout) view.findViewById(R.id.item_container);
			holder.bottomLayout = (RelativeLayout)view.findViewById(R.id.news_item_bottom);
			holder.titleTwoView = (TextView) view.findViewById(R.id.item_title_two);
			holder.labelView = (TextView) view.findViewById(R.id.item_label);
			holder.dislikeButton = (Button) view
					.findViewById(R.id.dislike_close_btn);
			view.setTag(holder);
		} else {
			holder = (BigIconViewHolder) view.getTag();
		}

		// Both title views get the news title, while sourceView gets the news source, because
		// getTitle returns the source; isBigPicture below decides which of the two title views is
		// shown.
		holder.titleView.setText(getSubtitle());
		holder.sourceView.setText(getTitle());
		holder.titleTwoView.setText(getSubtitle());
		if (isBigPicture) {
			holder.imageView.setVisibility(View.VISIBLE);
			// The image view gets a fixed light gray background before loadImage, and all three
			// texts turn white over the big-picture bottom drawable.
			holder.imageView.setBackgroundColor(0xffe8e8e8);
			holder.imageView.loadImage(getFirstImage());
			holder.bottomLayout.setBackgroundResource(R.drawable.news_onews_sdk_item_big_bottom);
			holder.titleView.setTextColor(Color.parseColor("#FFFFFFFF"));
			holder.titleTwoView.setTextColor(Color.parseColor("#FFFFFFFF"));
			holder.sourceView.setTextColor(Color.parseColor("#FFFFFFFF"));
		} else {
			holder.imageView.setVisibility(View.GONE);
			holder.bottomLayout.setBackgroundResource(R.drawable.onews_sdk_drawable_transparent);
            // Without the picture, read items use the lighter title color so they stand apart from
            // unread ones.
            if (getNewsItem().isRead()) {
                holder.titleView.setTextColor(titleLightBlackColor);
				holder.titleTwoView.setTextColor(titleLightBlackColor);
			} else {
                holder.titleView.setTextColor(titleBlackColor);
				holder.titleTwoView.setTextColor(titleBlackColor);
			}
			holder.sourceView.setTextColor(bigGrayColor);
		}
		
        if (isBigPicture) {
            holder.titleView.setVisibility(View.VISIBLE);
			holder.titleTwoView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.GONE);
			holder.titleTwoView.setVisibility(View.VISIBLE);
        }

		sizeImageLayout(holder.containerLayout, isBigPicture);

		// sourceView is passed as the view whose left margin shifts when a label appears beside
		// it.
		bindLabel(holder.labelView, holder.sourceView);
		
		ensureStartTime();
		
		return view;
	}

	/**
	 * Stored as the view's tag, so a reused view skips the findViewById lookups.
	 */
	public static class BigIconViewHolder {
		Button dislikeButton;
		AsyncImageView imageView;
		TextView titleView;
		TextView sourceView;
		TextView titleTwoView;
		TextView labelView;
		NewsItemRootLayout containerLayout;
		RelativeLayout bottomLayout;
	}
}
