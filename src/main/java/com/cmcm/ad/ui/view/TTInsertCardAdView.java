/*
 * Shows an interstitial ad card that fills its parent, split vertically into an image area and a
 * lower area holding the download button. onAdBound binds click listeners, labels the button by
 * action type, sizes the image area by platform id and sets the default image. onClick always
 * forwards clicks on the open and download buttons to the base handler. Other views are forwarded
 * only when the remotely configured "area" setting names them, read anew on every click.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.R;
import com.cmcm.ad.data.vendor.ThirdPartyAdCard;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.ui.bitmapcache.AdaptionRelativeLayout;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.special.base.application.BaseApplication;
import com.special.utils.BrandUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * TT的插屏广告布局
 */
public class TTInsertCardAdView extends BaseCmAdView {

    private Button newDownloadButton;
    private AdaptionRelativeLayout topImageLayout;
    private LinearLayout cardLayout;
    private FrameLayout topLayout;
    private LinearLayout downLayout;

    public TTInsertCardAdView(Context context) {
        super(context);
    }

    public TTInsertCardAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTInsertCardAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_tt_insert_card_ad;
    }

    @Override
    public void bindViews(View v) {
        super.bindViews(v);
        // 设置自身为match外层宽度
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        newDownloadButton = v.findViewById(R.id.new_btn_download);
        topImageLayout = v.findViewById(R.id.new_top_img_view);
        cardLayout = v.findViewById(R.id.ll_insert_card);
        topLayout = v.findViewById(R.id.fr_top_layout);
        downLayout = v.findViewById(R.id.ll_down_layout);
    }


    @Override
    public void onAdBound(AdItem ad) {
        super.onAdBound(ad);

        // Listeners are bound before the null checks below, so they are attached even when the ad
        // is null.
        bindClickListeners();

        if (ad == null) {
            return;
        }
        if (newDownloadButton == null) {
            return;
        }

        // Action type 1 gets the download label; every other value gets the "view now" label.
        if (ad.getActionType() == 1) {
            newDownloadButton.setText("下载");
        } else {
            newDownloadButton.setText("立即查看");
        }

        // Uses the adData field kept by the base class, not the ad parameter.
        adjustLayoutByType(adData);

        // 设置默认图
        applyDefaultImage();
    }

    private void applyDefaultImage() {

        if (mediaController != null) {
            mediaController.setType(R.drawable.adsdk_ad_default_img_color);
        }
    }

    private void adjustLayoutByType(AdItem adData) {

        // 设置卡片的权重
        cardLayout.setWeightSum(2);
        // 设置上下布局的权重
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        downLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (adData instanceof ThirdPartyAdCard) {

            int typeId = ((ThirdPartyAdCard) adData).getPlatformId();
            if (typeId == 8) {
                if (topImageLayout == null) {
                    return;
                }

                // 获取屏幕一半的高度
                double halfSize = BrandUtils.getScreenHeight(BaseApplication.getAppContext()) / 2;
                int height = (int) (halfSize * 0.79);
                int width = (int) (height / 1.77f);
                // 设置图片的大小，让其居中
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.CENTER;
                topImageLayout.setLayoutParams(layoutParams);
                // 设置为不自适应
                topImageLayout.setIsAdaption(false);
            } else if (typeId == 7) {
                // 设置权重
                cardLayout.setWeightSum(3);
                // 设置上下布局的权重
                topLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
                downLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

                // 获取屏幕三分之二的高度
                double halfSize = BrandUtils.getScreenHeight(BaseApplication.getAppContext()) * 2 / 3;
                int height = (int) (halfSize * 0.79);
                int width = (int) (height / 1.77f);
                // 设置图片的大小，让其居中
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.gravity = Gravity.CENTER;
                topImageLayout.setLayoutParams(layoutParams);
                // 设置为不自适应
                topImageLayout.setIsAdaption(false);
                // Only platform id 7 gets the fixed dimension-resource margins on the download
                // button.
                adjustDownloadButtonMargins();
            } else {
                // Any other platform id keeps adaptive sizing at a 1.77 ratio.
                topImageLayout.setAdaptionRatio(true, 1.77f);
            }
        }
    }

    /**
     * 调整下载按钮的边距
     */
    private void adjustDownloadButtonMargins() {
        if (newDownloadButton == null) {
            return;
        }
        int marginLeft = getResources().getDimensionPixelOffset(R.dimen.adsdk_insert_ad_download_btn_margin_left);
        int marginTop = getResources().getDimensionPixelOffset(R.dimen.adsdk_insert_ad_download_btn_margin_top);
        // The new params replace the button's existing ones, so its parent must be a LinearLayout.
        // The left margin is reused on the right to keep the button symmetric.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = marginLeft;
        params.rightMargin = marginLeft;
        params.topMargin = marginTop;

        newDownloadButton.setLayoutParams(params);
    }

    private void bindClickListeners() {
        if (newDownloadButton != null) {
            bindListeners(newDownloadButton, this, this);
        }
        if (topImageLayout != null) {
            bindListeners(topImageLayout, this, this);
        }
    }

    /**
     * 重写方法，判断当前点击的View id
     */
    @Override
    public void onClick(View v) {

        String interstitialArea = getInterstitialArea();
        int id = v.getId();
        // Button clicks bypass the area setting entirely.
        if (id == R.id.new_btn_open || id == R.id.new_btn_download || id == R.id.btn_download) {
            super.onClick(v);
            return;
        }
        // An empty setting forwards no other click. The fallback value "default" matches none of
        // the branches below, so it also drops them.
        if (!TextUtils.isEmpty(interstitialArea)) {
            // 拆分字符串
            if (interstitialArea.contains(",")) {
                // Tokens are matched exactly, so " title" with a space is ignored, as is any
                // unknown token. Example: "pic,title" allows app_big_gif_icon, app_bg and
                // app_name.
                String[] split = interstitialArea.split(",");
                List<Integer> list = new ArrayList<>();
                if (split != null && split.length > 0) {
                    for (String s : split) {
                        if (s.equals("pic")) {
                            list.add(R.id.app_big_gif_icon);
                            list.add(R.id.app_bg);
                        } else if (s.equals("title")) {
                            list.add(R.id.app_name);
                        } else if (s.equals("icon")) {
                            list.add(R.id.app_s_icon);
                        } else if (s.equals("desc")) {
                            list.add(R.id.app_desc);
                        }
                    }
                }

                if (list.size() > 0) {
                    for (Integer viewId : list) {
                        // The Integer is unboxed, so ids are compared by value. A repeated token
                        // such as "pic,pic" adds its ids twice and forwards the click twice.
                        if (viewId == id) {
                            super.onClick(v);
                        }
                    }
                }
            } else {
                // Without a comma a single keyword applies, and "all" forwards a click on any
                // view.
                if (interstitialArea.equals("all")) {
                    super.onClick(v);
                    return;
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
        }

    }

    @Override
    public void pause() {
        super.pause();
    }

    private static String getInterstitialArea() {

        // Returns "default" when there is no config provider; the provider is also asked to fall
        // back to "default" when the setting is missing.
        String interstitialAera = "default";
        TypedSettings configProvider = AdSdkManager.getInstance().getConfigProvider();
        if (configProvider != null) {
            interstitialAera = configProvider.getStringSetting(1,
                    "cm_cn_resultpage_interstitial", "area", "default");
        }
        return interstitialAera;
    }
}
