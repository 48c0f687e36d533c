/*
 * Shows a vertical video insert ad whose download button label follows the ad's action type, and
 * filters clicks by a remote "area" setting. onAdBound binds this view as click and touch listener
 * on the button and top image, sets the button label and gives the media controller a placeholder
 * image. onClick sends download/open button clicks straight to the base handler. Any other view's
 * click goes through only when its id matches the area returned by getInterstitialArea: a single
 * keyword, "all", or a comma-separated list of keywords.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.R;
import com.cmcm.ad.data.vendor.ThirdPartyAdCard;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.ui.view.base.BaseCmAdView;

import java.util.ArrayList;
import java.util.List;

public class TTInsertVerticalVideoAdView extends BaseCmAdView {

    private Button newDownloadButton;
    private RelativeLayout topImageView;

    public TTInsertVerticalVideoAdView(Context context) {
        super(context);
    }

    public TTInsertVerticalVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTInsertVerticalVideoAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_tt_insert_vertical_video_ad;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        // Either lookup yields null when the layout lacks that id; onAdBound and
        // bindClickListeners check for null before using these fields.
        this.newDownloadButton = (Button)root.findViewById(R.id.new_btn_download);

        this.topImageView = (RelativeLayout)root.findViewById(R.id.new_top_img_view);

    }

    @Override
    public void onAdBound(AdItem ad) {
        super.onAdBound(ad);
        // Runs ahead of the null-ad check; bindListeners itself returns without binding anything
        // when no ad is stored, or when the ad is a ThirdPartyAdCard.
        bindClickListeners();
        if (ad == null) {
            return;
        }
        if (newDownloadButton == null){
            return;
        }

        //1:下载
        if (ad.getActionType() == 1) {
            newDownloadButton.setText("下载");
        } else {
            newDownloadButton.setText("立即查看");
        }
        applyDefaultImage();
    }

    //设置默认占位图
    private void applyDefaultImage() {
        if(mediaController != null) {
            mediaController.setDefaultImage(R.drawable.adsdk_ad_default_img_color);
        }
    }

    private void bindClickListeners() {
        if (newDownloadButton != null) {
            bindListeners(newDownloadButton, this, this);
        }
        if (topImageView != null) {
            bindListeners(topImageView, this, this);
        }
    }


    @Override
    public void onClick(View view) {
        // The area is read again on every click, so a changed setting applies from the next click
        // on.
        String area = getInterstitialArea();

        int id = view.getId();

        // These button ids reach the base click handler whatever the area setting says.
        if (id == R.id.new_btn_open || id == R.id.new_btn_download || id == R.id.btn_download) {
            super.onClick(view);
        }else {

            if (!TextUtils.isEmpty(area)) {

                // Example: "pic,title" collects app_big_gif_icon, app_bg and app_name, so a click
                // on app_name is handled while a click on app_desc is dropped. Unknown keywords
                // add no ids.
                if (area.contains(",")) {
                    String[] targets = area.split(",");


                    List<Integer> idsList = new ArrayList<>();

                    if (targets != null && targets.length > 0) {
                        for (String str : targets) {
                            if (str.equals("pic")) {
                                //点图片
                                idsList.add(R.id.app_big_gif_icon);
                                idsList.add(R.id.app_bg);
                            } else if (str.equals("title")) {
                                //点标题
                                idsList.add(R.id.app_name);
                            } else if (str.equals("icon")) {
                                //点icon
                                idsList.add(R.id.app_s_icon);
                            } else if (str.equals("desc")) {
                                //点文字描述
                                idsList.add(R.id.app_desc);
                            }

                        }
                    }

                    if(idsList.size() > 0){
                        for (Integer viewId : idsList) {
                            if(viewId == id){
                                super.onClick(view);
                            }
                        }
                    }

                } else if (area.equals("all")) {
                    //点全屏
                    super.onClick(view);
                } else if (area.equals("pic")) {
                    //点图片
                    if (id == R.id.app_bg || id == R.id.app_big_gif_icon) {
                        super.onClick(view);
                    }
                } else if (area.equals("title")) {
                    //点标题
                    if (id == R.id.app_name) {
                        super.onClick(view);
                    }
                } else if (area.equals("icon")) {
                    //点icon
                    if (id == R.id.app_s_icon) {
                        super.onClick(view);
                    }
                } else if (area.equals("desc")) {
                    //点文字描述
                    if (id == R.id.app_desc) {
                        super.onClick(view);
                    }
                }
            }
        }


    }

    @Override
    public void pause() {
        super.pause();

        if (adData instanceof ThirdPartyAdCard) {
            ThirdPartyAdCard thirdPartyAdCard = (ThirdPartyAdCard) adData;

        }
    }

    /**
     * Returns "default" when no config provider exists; the setting's own fallback is also
     * "default". That value matches none of the branches in onClick, so only the button ids
     * produce a click.
     */
    public static String getInterstitialArea() {

        String area = "default";


        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();

        if (settings != null) {
            area = settings.getStringSetting(1, "cm_cn_resultpage_interstitial",
                    "area", "default");
        }
        return area;
    }
}
