/*
 * Binds one news entry to a list row that shows a title, a source line, a label and at most one
 * thumbnail. getView either inflates a new row and keeps its child views in a RightIconHolder set
 * as the view tag, or reuses the holder of a recycled row that passed isInvalidTag. It then fills
 * the texts and colors on every call. The thumbnail is shown and sized only when the constructor's
 * showImage flag and getView's isFirstItem argument are both true; in every other case it is set
 * to GONE.
 */
package com.cm.content.onews.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cm.content.onews.bitmapcache.AsyncImageView;
import com.cm.content.onews.icon.ScreenUtils;
import com.cm.content.onews.ui.wave.NewsItemRootLayout;
import com.special.news.R;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

public class RightIconItem extends NewsItemBase {
    /**
     * Pixel values computed once when the class loads. The numerator over the divisor gives the
     * thumbnail's height-to-width ratio, and the padding is taken off the screen width before it
     * is split into thirds.
     */
    private static final int imageRatioDivisor = ScreenUtils.dpToPx(105);
    private static final int imageRatioNumerator = ScreenUtils.dpToPx(73);
    private static final int horizontalPaddingDp = ScreenUtils.dpToPx(21);
    
    private RightIconHolder holder;
    private boolean showImage = true;

    public RightIconItem(NewsItem item, ONewsScenario scenario, boolean showImage) {
        super(item, scenario);
        this.viewType = NewsItemFactory.viewTypeOne;
        this.showImage = showImage;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent,
            boolean isFirstItem) {
        // Runs before the color fields read further down (titleBlackColor, bigGrayColor and the
        // others).
        loadColors();
        
        // When isInvalidTag rejects the recycled view, a new row is inflated and tagged. The cast
        // in the else branch is therefore reached only for views that passed that check.
        if (convertView == null || isInvalidTag(convertView, RightIconHolder.class)) {
            holder = new RightIconHolder();
            convertView = inflater.inflate(R.layout.news_onews__item_righticon, null);
            holder.image = (AsyncImageView) convertView.findViewById(R.id.item_img);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.source = (TextView) convertView.findViewById(R.id.item_source);
            holder.container = (NewsItemRootLayout) convertView.findViewById(R.id.item_container);
            holder.label = (TextView) convertView.findViewById(R.id.item_label);
            holder.dislikeButton = (Button) convertView.findViewById(R.id.dislike_close_btn);

            convertView.setTag(holder);
        } else {
            holder = (RightIconHolder) convertView.getTag();
        }
        holder.title.setText(getSubtitle());
        holder.source.setText(getTitle());
        bindLabel(holder.label, holder.source);
        // The title color is set on every bind, not only on inflate, because a recycled row may
        // still carry the color of the entry it showed before.
        if (getNewsItem().isRead()) {
            holder.title.setTextColor(titleLightBlackColor);
        } else {
            holder.title.setTextColor(titleBlackColor);
        }
        holder.source.setTextColor(bigGrayColor);

        if (showImage) {
            if (isFirstItem) {
                holder.image.setVisibility(View.VISIBLE);
                // A fixed background color is set before the image is requested, so the view has a
                // fill of its own until loadImage supplies content.
                holder.image.setBackgroundColor(0xffe8e8e8);
                holder.image.loadImage(getFirstImage());
                int height;
                // Example: a 1080 px screen, 63 px padding and ratio values of 219 and 315 px give
                // w = 1017 / 3 = 339 and height = (int)(339 * 219 / 315) = 235.
                int w = (ScreenUtils.getScreenWidth() - horizontalPaddingDp) / 3;
                height = (int) (w * 1.0f * imageRatioNumerator / imageRatioDivisor);
                ScreenUtils.setViewSize(holder.image, w, height);
            } else {
                holder.image.setVisibility(View.GONE);
            }
        }else {
            // Both non-image paths hide the view explicitly, so a recycled row that last showed a
            // thumbnail does not keep it visible.
            holder.image.setVisibility(View.GONE);
        }
        ensureStartTime();
        return convertView;
    }

    public static class RightIconHolder {
        TextView title;
        TextView source;
        NewsItemRootLayout container;
        AsyncImageView image;
        TextView label;
        Button dislikeButton;
    }
}
