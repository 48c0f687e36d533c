/*
 * Shows a banner ad as a feed row that is never sticky and never new. getView loads the ad's image
 * over a default banner, reports act 1 through TopBannerReport and registers the view with the ad.
 * release and onAttached both report act 2, and release also destroys the ad. isVisible turns true
 * once getView has created a holder.
 */
package com.cm.content.onews.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cm.content.onews.bitmapcache.AsyncImageView;
import com.cm.content.onews.view.FeedItem;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.report.TopBannerReport;
import com.special.news.R;

public class TopBannerAdItem extends FeedItem {
    private TopBannerViewHolder holder;
    
  
    private AdItem nativeAd;
    
    @Override
    public View getView(LayoutInflater inflater, View view, ViewGroup parent, boolean isBigPicture) {
        // Any non-null view is reused with its tag cast to TopBannerViewHolder, so callers must
        // pass only views this class created.
        if (null == view) {
            holder = new TopBannerViewHolder();
            view = inflater.inflate(R.layout.news_onews_list_item_top_banner_ad, parent, false);
            holder.backgroundImage = (AsyncImageView) view.findViewById(R.id.onews_list_top_banner_bg);
            holder.closeButton = (LinearLayout) view.findViewById(R.id.onews_list_top_banner_close);
            view.setTag(holder);
        }else {
            holder = (TopBannerViewHolder) view.getTag();
        }
        
        holder.backgroundImage.setDefaultImageResId(R.drawable.adsdk_default_banner);
        if (nativeAd != null) {
            holder.backgroundImage.loadImage(nativeAd.getImageUrl());
        }
         
        // This report is sent on every getView call, including rebinds of a reused view.
        new TopBannerReport().setAct(1).report2();
        
        if (nativeAd != null) {
            nativeAd.registerView(view);
        }
       
        return view;
    }
    
    public static class TopBannerViewHolder {
        AsyncImageView backgroundImage;
        LinearLayout closeButton;
    }

    @Override
    public boolean isSticky() {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }

   

    @Override
    public void onExposed(boolean isFirstTime) {
        
    }
    
    /**
     * Reports act 2 and destroys the ad, if one is set.
     */
    public void release(){
        new TopBannerReport().setAct(2).report2();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
    
    @Override
    public void onAttached(){
        new TopBannerReport().setAct(2).report2();
    }
    
    @Override
    public void onVisibilityChanged(boolean isVisible) {
        
    }

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return holder != null;
    }
}
