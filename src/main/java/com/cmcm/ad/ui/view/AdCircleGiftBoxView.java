/*
 * Shows a circular gift-box ad on adsdk_layout_ad_circle_view, with a red-dot image and a floating
 * tip bubble. getTipView builds the tip TextView on first use, fills it with the ad's tip text and
 * posts a task that hides it after ten seconds. A click on this view also hides a visible tip. The
 * tip view and the hide task are kept across calls, and getTipView returns null when there is no
 * tip text.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.special.utils.ScreenUtils;

public class AdCircleGiftBoxView extends BaseCmAdView {
    private TextView tipView;
    private ImageView readDotView;
    private TextView tipCountView;

    /**
     * Holds the latest pending hide task so the next getTipView call can cancel it before posting
     * a new one.
     */
    private Runnable hideTipTask;

    public AdCircleGiftBoxView(Context context) {
        super(context);
    }

    public AdCircleGiftBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdCircleGiftBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_circle_view;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // Uses this view's own findViewById rather than the passed view, so the ids are searched
        // in this view's hierarchy.
        readDotView = (ImageView) findViewById(R.id.iv_ad_read_dot);
        tipCountView = (TextView) findViewById(R.id.tv_ad_tip_count);
        if (readDotView != null) {
            readDotView.setBackgroundResource(R.drawable.adsdk_in_push_btn_reddot);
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
     * Left empty, so the base class's onBindComplete does not run for this view.
     */
    @Override
    public void onBindComplete() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicking the ad dismisses the tip at once instead of waiting for the timed hide.
        if (tipView != null && tipView.getVisibility() == VISIBLE) {
            tipView.setVisibility(GONE);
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

    @Override
    public View getTipView() {
        String tip = getTip();
        // No tip text, including when adData is null, gives no tip view and no new hide task; a
        // tip shown earlier keeps its state and timer.
        if (TextUtils.isEmpty(tip)) {
            return null;
        }

        // Created and styled only once; later calls reuse the same TextView and update only its
        // text, visibility and timer.
        if (tipView == null) {
            tipView = new TextView(getContext());
            tipView.setBackgroundResource(R.drawable.adsdk_gift_box_tips_bkg);
            tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tipView.setTextColor(Color.parseColor("#333333"));
            tipView.setSingleLine();
            tipView.setEllipsize(TextUtils.TruncateAt.END);

            final int tipTextPadding = ScreenUtils.dipToPx(getContext(), 10);
            tipView.setPadding(tipTextPadding, tipView.getPaddingTop(), tipTextPadding,
                    tipView.getPaddingBottom());

            // Example: on a 1080 px wide screen where 16 dp is 48 px, the max width is 540 - 48 =
            // 492 px, keeping the bubble within half the screen. A screen width of zero sets no
            // limit.
            int screenWidth = com.cmcm.ad.ui.util.ScreenUtils.getScreenWidth();
            if (screenWidth != 0) {
                tipView.setMaxWidth(screenWidth / 2 - ScreenUtils.dipToPx(getContext(), 16));
            }
        }

        tipView.setVisibility(VISIBLE);

        tipView.setText(tip);
        bindListeners(tipView, this, this);

        // Every call posts its own 10 000 ms hide task. A task from an earlier call is removed first.
        if (hideTipTask != null) {
            tipView.removeCallbacks(hideTipTask);
        }
        hideTipTask = new Runnable() {
            @Override
            public void run() {
                if (tipView != null) {
                    tipView.setVisibility(GONE);
                }
            }
        };
        tipView.postDelayed(hideTipTask, 10000);

        return tipView;
    }

    private String getTip() {
        String ret = "";
        if (adData != null) {
            ret = adData.getTipText();
        }
        return ret;
    }
}
