/*
 * Pop-dialog banner ad that builds its picture from files in a directory, not from the ad data.
 * setResUrls lists the directory named by its first argument. With at least three entries, files
 * containing "0.png" go to the background image, "1.png" to the mesh view and "2.gif" to the gif
 * view. onAdBound only records the ad and finds the gif view, without the base binding, and
 * onBindComplete routes clicks on the three views to the base handler.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.callback.AdEventListener;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;
import pl.droidsonroids.gif.GifImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 实际view对象
 *
 */
public class PopDlgTopBannerAnimationView extends BaseCmAdView {
    private GifImageView gifView;
    private AsyncImageView bannerImage;
    private BitMapMeshView meshView;
    private AdEventListener listener = null;
    private GifDrawable gifDrawable;

    public PopDlgTopBannerAnimationView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public PopDlgTopBannerAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopDlgTopBannerAnimationView(Context context) {
        super(context);
    }

    List<String> resUrls = new ArrayList<String>();

    /**
     * Paths pile up across calls, so a second call applies the earlier files again. gifView is
     * found in onAdBound, so this must run after it or the gif is quietly skipped. A path that is
     * not a readable directory adds nothing.
     */
    public void setResUrls(String[] strs) {
        String list[] = new File(strs[0]).list();
        for (int i = 0; list != null && i < list.length; i++) {
            resUrls.add(strs[0] + "/" + list[i]);
        }
        if (null != resUrls && resUrls.size() >= 3) {
            for (String str : resUrls) {
                if (str.contains("0.png")) {
                    bannerImage = (AsyncImageView) findViewById(R.id.app_bg);
                    Bitmap bitmap = BitmapFactory.decodeFile(str);
                    if (null != bannerImage) {
                        bannerImage.setImageBitmap(bitmap);
                    }
                } else if (str.contains("1.png")) {
                    // The decoded bitmap goes to BitMapMeshView through a class-level setter
                    // before initMesh is called on the found view.
                    BitMapMeshView.setBitMapResourc(BitmapFactory.decodeFile(str));
                    meshView = (BitMapMeshView) findViewById(R.id.drawer_card);
                    meshView.initMesh();
                } else if (str.contains("2.gif")) {
                    setGifiIcon(str);
                }
            }

        }

    }

    @Override
    public void onAdBound(AdItem adItem) {
        if(adItem!=null && adItem == boundAd){
            // 如果是相同广告，忽略
            return ;
        }
        gifView=(GifImageView) findViewById(R.id.drawergif);

        boundAd = adItem;

    }

    @Override
    public void resume() {
        super.resume();
        if (listener != null) {
            listener.onAdEvent(adData);
        }
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_popdlg_top_animation_banner;
    }

    /**
     * Attaches this view as click listener only to views already found, so the banner and mesh get
     * one only if setResUrls ran first.
     */
    @Override
    public void onBindComplete() {
        if (null != bannerImage)
            bannerImage.setOnClickListener(this);
        if (null != meshView)
        	meshView.setOnClickListener(this);
        if (null != gifView) {
            gifView.setOnClickListener(this);
        }
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

	public void setGifiIcon(final String path) {

		// Any failure, such as an unreadable file or a gif view not yet found, is swallowed and
		// leaves the gif view unchanged.
		try {
            gifDrawable = new GifDrawable(path);
			gifDrawable.setLoopCount(65535);
			gifView.setImageDrawable(gifDrawable);
			gifDrawable.start();
		} catch (Exception e) {
		}

	}
}
