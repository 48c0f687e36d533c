/*
 * Renders a native list ad that shows a video inside a container. onAdBound stores the current
 * AdItem and fills in the title, description, platform tag and icon. For style 27 it then
 * schedules the video through showVideo, unless the view is paused. pause() and refresh() toggle
 * the paused flag, and refresh retries showVideo when no video has been scheduled yet for the
 * bound item. The adData field lets a delayed insertion detect that the view was rebound to
 * another item in the meantime.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.util.AdLogoResolver;
import com.cmcm.ad.ui.view.base.AdBaseView;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.special.utils.LayoutUtils;

/**
 * 原生广告，视频类型
 */
public class AdListTTVieoView extends AdBaseView {
    protected FrameLayout videoContainer;
    /**
     * 用于显示重点描述
     */
    protected TextView descView;
    protected TextView titleView;
    protected ImageView markView;
    /**
     * 下载按钮
     */
    protected Button downloadButton;
    /**
     * 广告标识
     */
    protected ImageView adTagView;
    protected AsyncImageView iconView;
    /**
     * Set by pause() and cleared by refresh(). While it is true, onAdBound skips scheduling the
     * video.
     */
    private boolean paused;
    /**
     * True once showVideo has posted an insertion for the current item. It is reset in onAdBound
     * so each new item can get its own video.
     */
    private boolean videoAdded;
    private AdItem adData;

    public AdListTTVieoView(Context context) {
        super(context);
    }

    public AdListTTVieoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_listitem_tt_video_ad;
    }

    public AdListTTVieoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.app_name);
        descView = (TextView) rootView.findViewById(R.id.app_desc);
        downloadButton = (Button) rootView.findViewById(R.id.btn_download);
        adTagView = (ImageView) rootView.findViewById(R.id.cm_ad_tag);
        markView = (ImageView) rootView.findViewById(R.id.ignored);
        videoContainer = (FrameLayout) rootView.findViewById(R.id.tt_video_view);
        iconView = (AsyncImageView) rootView.findViewById(R.id.app_s_icon);
    }

    @Override
    public void onAdBound(AdItem adData) {
        this.adData = adData;
        // Cleared first so that refresh() can schedule the video later, even when this item is
        // bound while the view is paused.
        videoAdded = false;
        if (videoContainer != null) {
            videoContainer.removeAllViews();
        }
        String title = this.adData.getTitle();
        // An empty title hides its view instead of showing blank text; a non-empty title is set
        // and made visible. The description below follows the same rule.
        if(TextUtils.isEmpty(title)) {
            LayoutUtils.setVisibilityIfChanged(titleView, View.GONE);
        } else if (titleView != null) {
            titleView.setText(title);
            LayoutUtils.setVisibilityIfChanged(titleView, View.VISIBLE);
        }

        String desc = this.adData.getDesc();
        if (TextUtils.isEmpty(desc)) {
            LayoutUtils.setVisibilityIfChanged(descView, View.GONE);
        } else if (descView != null) {
            descView.setText(desc);
            LayoutUtils.setVisibilityIfChanged(descView, View.VISIBLE);
        }
        if ( adTagView != null ) {
            adTagView.setImageResource( AdLogoResolver.getPlatformIcon( adData ) );
        }
        videoContainer.removeAllViews();
        // Read before loadIcon, which adds the icon view to the same container whose contents the
        // delayed video insertion later clears.
        int style = adData.getAdStyle();
        loadIcon();
        // 样式 27 为视频广告
        if(style == 27 && !paused) {
            // When paused, the video is deferred: refresh() finds videoAdded still false and calls
            // showVideo at that point.
            showVideo(videoContainer, adData);
        }
    }

    /**
     * Marks the video as added at once, then posts the real insertion 200 ms later on the
     * container. The runnable compares the captured item by reference with the view's current
     * adData and does nothing if the view was rebound. For example, if item A is bound and item B
     * is bound within 200 ms, A's runnable returns and only B's video is shown. synchronized
     * covers only the flag write, not the posted work.
     */
    private synchronized void showVideo(FrameLayout videoContainer, AdItem adData) {
        if(videoContainer == null) {
            return ;
        }
        videoAdded = true;
        videoContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adData != AdListTTVieoView.this.adData) {
                    return;
                }
                View view = adData.getVideoAd().getAdView();
                // Clearing first removes the icon and any earlier video, so only the ad's view
                // remains in the container.
                videoContainer.removeAllViews();
                videoContainer.addView(view);
            }
        }, 200);
    }

    @Override
    public void bindData(AdViewData data) {

    }

    @Override
    public void onBindComplete() {

    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void refresh() {
        paused = false;
        // Reschedules only when a style 27 item is bound and no insertion is pending or done.
        // Repeated refresh calls therefore post at most once per bound item.
        if(!videoAdded && adData != null && adData.getAdStyle() == 27) {
            showVideo(videoContainer, adData);
        }
    }

    /**
     * Shows the default grid drawable first, then starts an async load when a URL exists. The
     * placeholder stays when there is no URL.
     */
    public void loadIcon() {
        String url = adData.getIconUrl();
        if (iconView != null) {
            if (!TextUtils.isEmpty(url)) {
                iconView.setImageResource(R.drawable.adsdk_market_subject_grid_default);
                iconView.loadImage(url);
            } else {
                iconView.setImageResource(R.drawable.adsdk_market_subject_grid_default);
            }
        }
        videoContainer.addView(iconView);
    }

    @Override
    public void resetViews() {

    }

    @Override
    public void destroy() {

    }
}
