/*
 * Shows a gift-box ad on adsdk_layout_ad_gift_box_view, with a close icon and a GIF loop count.
 * After binding, onBindComplete gives the close icon a click handler that reports the click to
 * adOperatorListener with code 1, this view and the current ad. bindData asks the AdViewData for a
 * value keyed by the page name. If that value is an Integer and the media controller is a
 * GifAdDisplayer, it becomes the GIF's loop count.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.download.view.GifAdDisplayer;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;

public class AdGiftBoxView extends BaseCmAdView {
    private ImageView closeIconView;

    /**
     * Key passed to AdViewData.invoke to fetch the loop count.
     */
    private final String pageName = "main_new_gift_box_page";

    public AdGiftBoxView(Context context) {
        super(context);
    }

    public AdGiftBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdGiftBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_gift_box_view;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        closeIconView = (ImageView) findViewById(R.id.iv_ad_close_icon);
    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);
    }

    @Override
    public void resetViews() {
        super.resetViews();
    }

    @Override
    public void onBindComplete() {
        // after all above,you can bind views to adviews
        if (closeIconView == null) {
            // Without a close icon in the layout, no click handler is attached.
            return;
        }
        closeIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after binding still
                // receives the click; with none set, the click does nothing.
                if (adOperatorListener == null) {
                    return;
                }
                adOperatorListener.bindView(1, AdGiftBoxView.this, adData);
            }
        });
    }

    /**
     * The data which drives display is here
     * 
     * @param data
     */
    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
        if (data != null) {
            bindNewCount(data);
        }
    }

    private void bindNewCount(AdViewData data) {
        Object loopCount = data.invoke(pageName);
        // A null or non-Integer result, such as a String, leaves the loop count unchanged.
        if (loopCount == null || !(loopCount instanceof Integer)) {
            return;
        }
        if (mediaController == null || !(mediaController instanceof GifAdDisplayer)) {
            return;
        }
        ((GifAdDisplayer) mediaController).setLoopCount((Integer) loopCount);
    }
}
