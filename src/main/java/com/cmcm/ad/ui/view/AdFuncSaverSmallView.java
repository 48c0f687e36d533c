/*
 * Sets up the base ad view as a small card on adsdk_layout_ad_func_saver_smallcard, with
 * downloading turned off. Through these overrides BaseCmAdView gets an ignore menu with its own
 * layout, its ignore text and a horizontal offset of -40 dp.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cmcm.ad.R;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.special.base.application.BaseApplication;
import com.special.utils.ScreenUtils;

public class AdFuncSaverSmallView extends BaseCmAdView {

    public AdFuncSaverSmallView(Context context) {
        super(context);
    }

    public AdFuncSaverSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdFuncSaverSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_func_saver_smallcard;
    }

    @Override
    protected boolean isDownloadEnabled() {
        return false;
    }

    @Override
    protected CharSequence getPopupIgoreText() {
        return BaseApplication.getAppContext().getResources()
                .getString(R.string.adsdk_func_saver_ad_igore);
    }

    @Override
    protected int getMenuXOffest() {
        // Converted with the application context, the value stays negative in pixels: for example,
        // -120 px where 1 dp is 3 px.
        return ScreenUtils.dipToPx(BaseApplication.getAppContext(), -40);
    }

    @Override
    protected int getMenuLayout() {
        return R.layout.adsdk_func_ad_ignore_view;
    }
}
