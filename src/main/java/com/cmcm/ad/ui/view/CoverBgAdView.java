/*
 * Ad view with a large layout and a title line. After BaseCmAdView binds an item, the item's
 * title, when non-empty, is written into the title view found in bindViews. Data binding is left
 * entirely to the base class.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;

/**
 * 背景视图
 */
public class CoverBgAdView extends BaseCmAdView {
    /**
     * 广告标题
     */
    private TextView titleView;
    private RelativeLayout backgroundLayout;

    public CoverBgAdView(Context context) {
        super(context);
    }

    public CoverBgAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverBgAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_item_ad_view_big;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        titleView = (TextView) rootView.findViewById(R.id.title_tv);
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.ad_layout);
    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);
        final String title = adData.getTitle();// 获取广告标题
        // A null or empty title leaves the title view's current text unchanged.
        if (! TextUtils.isEmpty(title)) {
            titleView.setText(title);//设置标题
        }
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }


}
