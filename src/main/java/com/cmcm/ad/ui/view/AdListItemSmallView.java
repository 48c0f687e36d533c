/*
 * Shows a small list-item ad on adsdk_layout_listitem_small_ad. On top of the base list-item
 * styling, it puts the body background from AdViewData on the root layout found by id rl_ad_root.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.style.AdViewData;

public class AdListItemSmallView extends AdBaseListItemView {

    /**
     * Null until bindViews runs with a non-null view; protected so subclasses can style it too.
     */
    protected View rootView;

    public AdListItemSmallView(Context context) {
        super(context);
    }

    public AdListItemSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdListItemSmallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_listitem_small_ad;
    }

    /**
     * here,we do only bind the views
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        if (null != view) {
            rootView = view.findViewById(R.id.rl_ad_root);
        }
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
        // The base class has already set this drawable on the whole view, so both the view and
        // rootView now carry it; a null drawable leaves both unchanged.
        if (null != rootView && null != data && null != data.getBodyLayoutBkg()) {
            rootView.setBackgroundDrawable(data.getBodyLayoutBkg());
        }
    }

}
