/*
 * Shows a list-item ad with up to three images side by side. onAdBound first puts the default
 * banner into all three slots, then loads one URL into each of the first three slots and calls
 * layoutImageViews. That method sizes each slot to a third of the leftover screen width at a fixed
 * aspect ratio and hides the slots beyond the URL count. resetViews restores the default banner;
 * bindData adds nothing to the base styling.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.util.ScreenUtils;
import com.cmcm.ad.ui.view.style.AdViewData;

import java.util.List;

public class AdListItemThreeImgView extends AdBaseListItemView {

    /**
     * All three values are pixels. Together, 105 and 73 fix the width-to-height ratio, and
     * spacingPx is the total gap taken from the screen width.
     */
    protected static final int imageBaseWidth = ScreenUtils.dpToPx(105);
    protected static final int imageBaseHeight = ScreenUtils.dpToPx(73);
    protected static final int spacingPx = ScreenUtils.dpToPx(21);

    /**
     * Filled by bindViews from the three slot ids; each may be null and is checked before use.
     */
    private AsyncImageView leftImageView, centerImageView, rightImageView;

    public AdListItemThreeImgView(Context context) {
        super(context);
    }

    public AdListItemThreeImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListItemThreeImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_listitem_three_img_ad;
    }

    /**
     * here,we do only bind the views
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        leftImageView = (AsyncImageView) findViewById(R.id.iv_three_ad_left);
        centerImageView = (AsyncImageView) findViewById(R.id.iv_three_ad_center);
        rightImageView = (AsyncImageView) findViewById(R.id.iv_three_ad_right);
    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);
        if (null == adData) {
            return;
        }
        // The default banner goes in first, so a slot never keeps an image from an earlier ad
        // while the new one loads.
        if (leftImageView != null) {
            leftImageView.setImageResource(R.drawable.adsdk_default_banner);
        }
        if (centerImageView != null) {
            centerImageView.setImageResource(R.drawable.adsdk_default_banner);
        }
        if (rightImageView != null) {
            rightImageView.setImageResource(R.drawable.adsdk_default_banner);
        }

        List<String> imgUrls = adData.getImageUrls();

        // With no URLs the method returns before layoutImageViews, so sizes and visibility stay as
        // they were and the slots show the default banner.
        if (null == imgUrls || imgUrls.size() == 0) {
            return;
        }
        int bannerCount = imgUrls.size();

        // Loops over every URL, but only indices 0 to 2 load. With five URLs the last two are
        // ignored, yet bannerCount is still 5, so all three slots show.
        for (int i = 0; i < bannerCount; i++) {
            if (i == 0 && leftImageView != null) {
                leftImageView.loadImage(imgUrls.get(0));
            } else if (i == 1 && centerImageView != null) {
                centerImageView.loadImage(imgUrls.get(1));
            } else if (i == 2 && rightImageView != null) {
                rightImageView.loadImage(imgUrls.get(2));
            }
        }
        layoutImageViews(leftImageView, centerImageView, rightImageView, bannerCount, true);
    }

    @Override
    public void resetViews() {
        super.resetViews();
        if (leftImageView != null) {
            leftImageView.setImageResource(R.drawable.adsdk_default_banner);
        }
        if (centerImageView != null) {
            centerImageView.setImageResource(R.drawable.adsdk_default_banner);
        }
        if (rightImageView != null) {
            rightImageView.setImageResource(R.drawable.adsdk_default_banner);
        }
    }

    /**
     * The data which drives display is here
     * 
     * @param data
     */
    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }

    /**
     * The parameters shadow the fields, so the caller chooses which views get sized.
     */
    protected void layoutImageViews(AsyncImageView leftImageView,
            AsyncImageView centerImageView, AsyncImageView rightImageView, int bannerCount,
            boolean ratioHeight) {
        int width = 0;
        int height = 0;
        int screenWidth = ScreenUtils.getScreenWidth();

        // Example: a 1080 px screen where 1 dp is 3 px gives (1080 - 63) / 3 = 339 px per slot,
        // then 219 * 339 / 315 = 235 px of height after truncation.
        width = (screenWidth - spacingPx) / 3;
        // With ratioHeight false, height stays 0 and setViewSize receives 0 as the height.
        if (ratioHeight) {
            height = (int) (imageBaseHeight * width * 1.0f / imageBaseWidth);
        }
        if (leftImageView != null) {
            ScreenUtils.setViewSize(leftImageView, width, height);
            // Each slot is visible only when the count reaches its position: a count of 2 shows
            // the left and center slots and hides the right one.
            if (bannerCount > 0) {
                leftImageView.setVisibility(VISIBLE);
            } else {
                leftImageView.setVisibility(GONE);
            }
        }
        if (centerImageView != null) {
            ScreenUtils.setViewSize(centerImageView, width, height);
            if (bannerCount > 1) {
                centerImageView.setVisibility(VISIBLE);
            } else {
                centerImageView.setVisibility(GONE);
            }
        }
        if (rightImageView != null) {
            ScreenUtils.setViewSize(rightImageView, width, height);
            if (bannerCount > 2) {
                rightImageView.setVisibility(VISIBLE);
            } else {
                rightImageView.setVisibility(GONE);
            }
        }
    }
}
