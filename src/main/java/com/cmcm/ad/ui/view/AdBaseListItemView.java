/*
 * Styles list-item ad views from an AdViewData. bindViews finds the declaration label, the body
 * layout and the divider line in the inflated view. bindData then applies colors, text sizes,
 * height, backgrounds and visibility to those views and to the appName and appDesc views inherited
 * from BaseCmAdView. Most style values are applied only when non-zero or non-null, so a zero or
 * null field keeps whatever the layout set. bindViews must run before bindData, because bindData
 * skips any view that is still null.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;

public abstract class AdBaseListItemView extends BaseCmAdView {

    /**
     * Null until bindViews finds R.id.rl_ad_body; protected so subclasses can reach the body they
     * resize or style.
     */
    protected RelativeLayout bodyLayout;

    protected TextView adDeclareView;

    private View lineView;

    public AdBaseListItemView(Context context) {
        super(context);
    }

    public AdBaseListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBaseListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * here,we do only bind the views
     */
    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // A null view leaves all three fields as they were, so bindData skips any that are still
        // null.
        if (view == null) {
            return;
        }
        adDeclareView = (TextView) view.findViewById(R.id.tv_ad_declare);
        bodyLayout = (RelativeLayout) view.findViewById(R.id.rl_ad_body);
        lineView = view.findViewById(R.id.view_ad_line);
    }

    @Override
    public void onAdBound(AdItem adInfo) {
        super.onAdBound(adInfo);
    }

    @Override
    public void resetViews() {
        super.resetViews();
    }

    @Override
    public void onBindComplete() {
        super.onBindComplete();
    }

    /**
     * The data which drives display is here
     * 
     * @param data
     */
    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
        if (data == null) {
            return;
        }
        int appTitleColor = data.getAppTitleColor();
        float appTitleSize = data.getAppTitleSize();
        int bodyLayoutHeight = data.getBodyLayoutHeight();
        int appDescColor = data.getAppDescColor();
        float appDescSize = data.getAppDescSize();
        Drawable bodyLayoutBkg = data.getBodyLayoutBkg();
        int adDeclareColor = data.getAdDeclareColor();
        float adDeclareSize = data.getAdDeclareSize();
        Drawable adBottomBkg = data.getAdBottomBkg();
        int lineColor = data.getLineColor();

        if (adDeclareView != null) {
            adDeclareView.setVisibility(data.isShowAdDeclare() ? View.VISIBLE : View.GONE);
        }
        // A zero height keeps the layout's own height. The new height is written back through
        // setLayoutParams so the view is laid out again with it.
        if (bodyLayoutHeight != 0 && bodyLayout != null) {
            ViewGroup.LayoutParams params = bodyLayout.getLayoutParams();
            if (params != null) {
                params.height = bodyLayoutHeight;
                bodyLayout.setLayoutParams(params);
            }
        }
        // The body background goes on this whole view, not on bodyLayout.
        if (null != bodyLayoutBkg) {
            setBackgroundDrawable(bodyLayoutBkg);
        }

        if (appName != null) {
            if (appTitleColor != 0) {
                appName.setTextColor(appTitleColor);
            }
            // Sizes are raw pixels (COMPLEX_UNIT_PX), so a value of 36 gives 36 px text on any
            // screen density.
            if (appTitleSize != 0) {
                appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, appTitleSize);
            }
        }

        if (appDesc != null) {
            if (appDescColor != 0) {
                appDesc.setTextColor(appDescColor);
            }
            if (appDescSize != 0) {
                appDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, appDescSize);
            }
        }

        if (adDeclareView != null) {
            if (adDeclareColor != 0) {
                adDeclareView.setTextColor(adDeclareColor);
            }
            if (adDeclareSize != 0) {
                adDeclareView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adDeclareSize);
            }
            if (adBottomBkg != null) {
                adDeclareView.setBackgroundDrawable(adBottomBkg);
            }

        }

        if (lineView != null) {
            lineView.setVisibility(data.isShowLine() ? View.VISIBLE : View.GONE);
            // Unlike the other style fields, lineColor is applied even when it is zero; a zero
            // color int is fully transparent, so the line then shows no fill.
            lineView.setBackgroundColor(lineColor);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The ad reference is dropped on detach only when notRecycle is set; otherwise adData is
        // kept after detach.
        if (adData != null && notRecycle) {
            adData = null;
        }
    }

}
