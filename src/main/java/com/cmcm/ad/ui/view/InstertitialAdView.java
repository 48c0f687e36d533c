/*
 * Shows an interstitial ad whose layout variant is picked from remote settings when views are
 * bound. bindViews inflates the chosen ViewStub and finds the action and text views inside it.
 * onAdBound then wires clicks, splits the description over two text views, and shows either the
 * download button or the H5-open layout by action type. onClick always passes clicks on the action
 * controls; other views pass only if the area setting names them.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.ui.bitmapcache.AdaptionRelativeLayout;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

import java.util.ArrayList;
import java.util.List;

public class InstertitialAdView extends BaseCmAdView {
    private View newDownloadButton;
    private RelativeLayout topImgView;
    private RelativeLayout openH5Layout;
    private TextView descText;
    
    public InstertitialAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InstertitialAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstertitialAdView(Context context) {
        super(context);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_item_interstitial;
    }
    
    private void adaptTopImage(View view) {
        AdaptionRelativeLayout topImgView = (AdaptionRelativeLayout)view.findViewById(R.id.new_top_img_view);
        if(topImgView==null){
            return;
        }
        topImgView.setIsAdaption(true);
    }

    @Override
    public void bindViews(View view) {
        int layoutId = getViewID();
        // The id names a ViewStub in the base layout. inflate replaces the stub and returns the
        // new subtree, so every lookup below, including the base bindViews, searches that subtree.
        ViewStub inflater_subviewStub = (ViewStub) view.findViewById(layoutId);
        view = inflater_subviewStub.inflate();

        adaptTopImage(view);
        
        super.bindViews(view);

        newDownloadButton = view.findViewById(R.id.new_btn_download);
        topImgView = (RelativeLayout)view.findViewById(R.id.new_top_img_view);
        descText = (TextView)view.findViewById(R.id.app_desc_se);
        openH5Layout = (RelativeLayout) view.findViewById(R.id.btn_open_h5);
    }

    @Override
    public void onAdBound(AdItem adItem) {
        super.onAdBound(adItem);
        bindClickListeners();
        splitDescription();
        if (null == adItem) {
            return;
        }
        // Action type 1 shows the download button. Type 4 shows it unless the ad's package is
        // already installed, in which case the H5-open layout shows. Any other type shows the
        // H5-open layout.
        if (newDownloadButton != null && openH5Layout != null) {
            if (adItem.getActionType() == 0x01) {
                openH5Layout.setVisibility(View.GONE);
                newDownloadButton.setVisibility(View.VISIBLE);
            } else if (adItem.getActionType() == 0x04) {
                String pkgName = adData.getPkg();
                if (isPackageInstalled(getContext(), pkgName)) {
                    openH5Layout.setVisibility(View.VISIBLE);
                    newDownloadButton.setVisibility(View.GONE);
                } else {
                    openH5Layout.setVisibility(View.GONE);
                    newDownloadButton.setVisibility(View.VISIBLE);
                }
            } else {
                openH5Layout.setVisibility(View.VISIBLE);
                newDownloadButton.setVisibility(View.GONE);
            }

            // With this exact source id the ad tag image is hidden. The check sits inside the null
            // test above, so it is skipped when either action view is missing.
            if("8888888".equals(adData.getSourceId())){
                adTagImage.setVisibility(View.GONE);
            }
        }
        

    }

    /**
     * A null or empty name gives false without a lookup. A NameNotFoundException is printed and
     * also gives false.
     */
    private boolean isPackageInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty())
            return false;
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(pkgName,
                                   0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pkgInfo != null)
            return true;
        else
            return false;
    }

    /**
     * The first 10 characters go to appDesc and the rest to descText, cut to 7 characters plus
     * "..." when 10 or more remain. For 25 characters, descText gets characters 10 to 16 plus
     * "..."; for 15 it gets the last 5 whole. Under 10 nothing changes, and at exactly 10 descText
     * is left as it was.
     */
    private void splitDescription(){
        if(descText != null && appDesc != null && adData != null){
            String desc = adData.getDesc();
            if(desc == null || desc.length() < 10){
                return;
            }
            
            String desc_1 = desc.substring(0, 10);
            String desc_2 = desc.substring(10);
            desc_2 = desc_2.length()<10?desc_2:desc_2.substring(0,7) +"...";
            if (null != appDesc && !desc_1.isEmpty()) {
                appDesc.setText(desc_1);
            }
            
            if (null != descText && !desc_2.isEmpty()) {
                descText.setText(desc_2);
                descText.setVisibility(View.VISIBLE);
            }
        }
     }

    /**
     * Passes each action view that bindViews found to the base bindListeners, with this view for
     * both listener arguments; missing views are skipped.
     */
    private void bindClickListeners() {
        if(null != newDownloadButton)
            bindListeners(newDownloadButton,this,this);
        if(null != topImgView)
            bindListeners(topImgView,this,this);

       	if (null != openH5Layout) {
       		bindListeners(openH5Layout, this, this);
       	}
    }

    @Override
    public void onClick(View v) {
    	
        String interstitialArea = getInterstitialArea();
        int id = v.getId();
        // Clicks on the four action controls go straight to the base handler in the else branch.
        // Other views are filtered by the area setting.
        if(id!= R.id.new_btn_open
            && id != R.id.new_btn_download
            && id != R.id.btn_download
            && id != R.id.btn_open_h5

		){
        	// An empty setting drops the click. A value with a comma is read as a list. A single
        	// value must be exactly "all" (every click passes), "pic", "title", "icon" or "desc";
        	// anything else, including the "default" fallback, drops the click.
        	if (!TextUtils.isEmpty(interstitialArea)) {
				if (interstitialArea.contains(",")) {

					// Each known token adds its view ids: pic adds the big gif icon and the
					// background, title the app name, icon the small icon, and desc the
					// description. Tokens are compared exactly, so " title" or "all" inside a list
					// match nothing.
					String strs[] = interstitialArea.split(",");
					List<Integer> intList = new ArrayList<Integer>();

					if (strs != null && strs.length > 0) {
						for (String s : strs) {
							if (s.equals("pic")) {
								intList.add(R.id.app_big_gif_icon);
								intList.add(R.id.app_bg);
							}

							if (s.equals("title")) {
								intList.add(R.id.app_name);
							}

							if (s.equals("icon")) {
								intList.add(R.id.app_s_icon);
							}

							if (s.equals("desc")) {
								intList.add(R.id.app_desc);
							}
						}
					}

					if (intList.size() > 0) {
						for (Integer viewId : intList) {
							if (viewId == id) {
								super.onClick(v);
							}
						}
					}
				} else if (interstitialArea.equals("all")) {
					super.onClick(v);
	            } else if (interstitialArea.equals("pic")) {
					if (id == R.id.app_bg || id == R.id.app_big_gif_icon) {
						super.onClick(v);
					}
				} else if (interstitialArea.equals("title")) {
					if (id == R.id.app_name) {
						super.onClick(v);
					}
				} else if (interstitialArea.equals("icon")) {
					if (id == R.id.app_s_icon) {
						super.onClick(v);
					}
				} else if (interstitialArea.equals("desc")) {
					if (id == R.id.app_desc) {
						super.onClick(v);
					}
	            }
        	}
        }else{
        	super.onClick(v);
        }

    }
    
    @Override
    public void pause() {
        super.pause();
    }
    
    /**
     * A style of 0 picks default_view and any other value picks plane_three_view. With no config
     * provider the id stays 0, giving default_view. With a provider, a missing setting takes the
     * default of 4, giving plane_three_view.
     */
    private int getViewID(){
        TypedSettings adConfig = AdSdkManager.getInstance().getConfigProvider();
        int id = 0;
        if(null != adConfig){
            id = adConfig.getIntSetting(1, "cm_interstitial_style", "style", 4);
        }
        int ui_id = 0;
        if(0 == id)
            ui_id = R.id.default_view;
        else
            ui_id = R.id.plane_three_view;
        
        return ui_id;
    }
    
    /**
     * Falls back to "default" when there is no config provider, and otherwise uses "default" as
     * the setting's default value.
     */
    public  static String getInterstitialArea() {
        TypedSettings adConfig = AdSdkManager.getInstance().getConfigProvider();
        String area="default";
        if(null!=adConfig){
            area=adConfig.getStringSetting(1, "cm_cn_resultpage_interstitial", "area", "default");
        }
        return area;
    }
}
