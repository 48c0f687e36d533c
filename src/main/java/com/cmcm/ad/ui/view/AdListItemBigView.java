/*
 * Shows a list-item ad with a big image by inflating adsdk_layout_listitem_big_ad. Each override
 * only calls its superclass, so view lookup, ad binding, reset and styling all come unchanged from
 * AdBaseListItemView and BaseCmAdView.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.style.AdViewData;

public class AdListItemBigView extends AdBaseListItemView {

    public AdListItemBigView(Context context) {
        super(context);
    }

    public AdListItemBigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListItemBigView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        // The layout must provide the ids AdBaseListItemView looks up; otherwise those views stay
        // null and their styling is skipped.
        return R.layout.adsdk_layout_listitem_big_ad;
    }

    /**
     * here,we do only bind the views
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);
    }

    @Override
    public void resetViews() {
        super.resetViews();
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

}
