/*
 * Binds one news entry to a list row that shows a title, a source line, a label and a row of three
 * images. getView inflates the row and keeps its child views in a ThreeIconHolder set as the view
 * tag, or reuses that holder from a recycled row. It then sets the texts and colors and, only when
 * isFirstItem is true, loads up to three URLs from the entry's image list. applyImageSizes runs on
 * every bind. It gives all three images one third of the padded screen width, and a nonzero height
 * only when isFirstItem is true.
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

import java.util.List;

public class ThreeIconItem extends NewsItemBase {
    /**
     * The same pixel constants as the single-thumbnail row: a 73:105 height-to-width ratio and a
     * padding taken off the screen width before it is split into thirds.
     */
    private static final int imageRatioDivisor = ScreenUtils.dpToPx(105);
    private static final int imageRatioNumerator = ScreenUtils.dpToPx(73);
    private static final int horizontalPaddingDp = ScreenUtils.dpToPx(21);
    
    private ThreeIconHolder holder;

    public ThreeIconItem(NewsItem item, ONewsScenario scenario) {
        super(item, scenario);
        this.viewType = NewsItemFactory.viewTypeSeven;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent,
            boolean isFirstItem) {
        loadColors();
        
        // A new row is inflated only when there is no recycled view or isInvalidTag rejects its
        // tag. Otherwise the stored holder is cast and reused.
        if (convertView == null || isInvalidTag(convertView, ThreeIconHolder.class)) {
            holder = new ThreeIconHolder();
            convertView = inflater.inflate(R.layout.news_onews__item_threeicon, null);
            holder.container = (NewsItemRootLayout) convertView.findViewById(R.id.item_container);
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            holder.source = (TextView) convertView.findViewById(R.id.item_source);
            holder.label = (TextView) convertView.findViewById(R.id.item_label);
            holder.leftImage = (AsyncImageView) convertView.findViewById(R.id.item_three_left);
            holder.centerImage = (AsyncImageView) convertView
                    .findViewById(R.id.item_three_center);
            holder.rightImage = (AsyncImageView) convertView.findViewById(R.id.item_three_right);
            holder.dislikeButton = (Button) convertView.findViewById(R.id.dislike_close_btn);

            convertView.setTag(holder);
        } else {
            holder = (ThreeIconHolder) convertView.getTag();
        }

        holder.title.setText(getSubtitle());
        holder.source.setText(getTitle());
        bindLabel(holder.label, holder.source);
        // The title color is reset on each bind so that a recycled row never keeps the read or
        // unread color of its previous entry.
        if (getNewsItem().isRead()) {
            holder.title.setTextColor(titleLightBlackColor);
        } else {
            holder.title.setTextColor(titleBlackColor);
        }
        holder.source.setTextColor(bigGrayColor);

        // Background colors are set and images are requested only for the first item. Other rows
        // load nothing here.
        if (isFirstItem) {
            holder.leftImage.setBackgroundColor(0xffe8e8e8);
            holder.centerImage.setBackgroundColor(0xffe8e8e8);
            holder.rightImage.setBackgroundColor(0xffe8e8e8);
            // The list is raw and each entry is cast to String. With a list of five, indexes 3 and
            // 4 are skipped. With a list of two, the right image gets no loadImage call. A null
            // list skips loading entirely.
            List list = getNewsItem().getImageList();
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (i == 0) {
                        holder.leftImage.loadImage((String) list.get(0));
                    } else if (i == 1) {
                        holder.centerImage.loadImage((String) list.get(1));
                    } else if (i == 2) {
                        holder.rightImage.loadImage((String) list.get(2));
                    }
                }
            }
        }
        // Sizing runs whether or not images were loaded, so every bind resets the three views'
        // sizes.
        applyImageSizes(holder.leftImage, holder.centerImage, holder.rightImage, isFirstItem);
        ensureStartTime();
        return convertView;
    }

    private void applyImageSizes(AsyncImageView left, AsyncImageView center, AsyncImageView right, boolean isFirstItem) {
        // Example: a 1080 px screen with 63 px padding gives w = (1080 - 63) / 3 = 339. With ratio
        // values of 219 and 315 px, h = (int)(339 * 219 / 315) = 235.
        int w = (ScreenUtils.getScreenWidth() - horizontalPaddingDp) / 3;
        // When isFirstItem is false, h stays 0, so each image is given width w and height 0.
        int h = 0;
        if (isFirstItem) {
            h = (int) (w * 1.0f * imageRatioNumerator / imageRatioDivisor);
        }
        // Each view is null-checked on its own, so a layout lacking one image id still sizes the
        // others.
        if (left != null) {
            ScreenUtils.setViewSize(left, w, h);
        }
        if (center != null) {
            ScreenUtils.setViewSize(center, w, h);
        }
        if (right != null) {
            ScreenUtils.setViewSize(right, w, h);
        }
    }

    public static class ThreeIconHolder {
        NewsItemRootLayout container;
        TextView title, source;
        AsyncImageView leftImage, centerImage, rightImage;
        TextView label;
        Button dislikeButton;
    }
}
