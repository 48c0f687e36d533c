/*
 * Binds one ad item into an ad card view and drives the media shown inside it. bindViews looks up
 * the child views by id. onAdBound then fills the text, icon and platform logo from the inherited
 * adData, sets up the download button and picks a media controller; onBindComplete attaches the
 * click listeners. The chosen mediaController receives the later resume, refresh, pause and
 * destroy calls. The popup menu is built on the first menu click, and its ignore button reports
 * back through the ad operator listener.
 */
package com.cmcm.ad.ui.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.cmcm.ad.R;
import com.cmcm.ad.data.vendor.GdtCacheAd;
import com.cmcm.ad.data.vendor.PddCacheAd;
import com.cmcm.ad.data.vendor.ThirdPartyAdCard;
import com.cmcm.ad.data.vendor.ThirdPartyAdCardLite;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.ViewBinder;
import com.cmcm.ad.ui.bitmapcache.AsyncImageView;
import com.cmcm.ad.ui.download.DownloadButtonBinder;
import com.cmcm.ad.ui.download.view.AdViewBase;
import com.cmcm.ad.ui.download.view.BannerAdView;
import com.cmcm.ad.ui.download.view.CardAdView;
import com.cmcm.ad.ui.download.view.GifAdDisplayer;
import com.cmcm.ad.ui.download.view.IconAdView;
import com.cmcm.ad.ui.download.view.ImageAdDisplayer;
import com.cmcm.ad.ui.download.view.PictureAdView;
import com.cmcm.ad.ui.download.view.TextAdView;
import com.cmcm.ad.ui.download.view.VideoAdView;
import com.cmcm.ad.ui.util.AdLogoResolver;
import com.cmcm.ad.ui.view.listener.ViewShowCallback;
import com.cmcm.ad.ui.view.lifecycle.ViewLifecycleBinder;
import com.cmcm.ad.ui.view.style.AdViewData;
import pl.droidsonroids.gif.GifImageView;
import com.cmcm.ad.ui.view.widget.MenuPopupWindow;
import com.special.base.application.BaseApplication;
import com.special.utils.LayoutUtils;
import com.special.utils.ScreenUtils;
import com.special.utils.DeviceCheck;


public class BaseCmAdView extends AdBaseView {
    protected ImageView tagImage;
    protected TextView appName;
    protected TextView appDesc;
    protected AsyncImageView appIcon;
    protected Button downloadButton;
    /**
     * Created on the first bindDownloadButton call and reused by later binds; destroy unbinds it
     * but keeps the instance.
     */
    protected DownloadButtonBinder downloadButtonHelper;
    protected ImageView adTagImage;
    protected ImageView moreButton;
    protected ImageView blurryImage;
    private RelativeLayout videoAdLayout;
    protected ImageView appBackground;
    protected GifImageView bigGifIcon;
    private RelativeLayout imageAdLayout;
    private RelativeLayout gifAdLayout;
    protected RelativeLayout videoLayout;
    /**
     * Replaced on every initMediaController call, and left null when initVideoController meets a
     * source type it does not list, so every use checks it for null first.
     */
    protected AdViewBase mediaController;
    protected AsyncImageView videoAdBackground;
    protected ImageView muteButton;
    /**
     * The item from the last finished onAdBound call, compared by reference to skip repeated
     * binds.
     */
    protected AdItem boundAd;
    /**
     * Built lazily by onMenuClick and then shared by every later menu click and by the ignore
     * button's listener.
     */
    private MenuPopupWindow popupMenu;
    protected ImageView replayImage;
    protected LinearLayout replayLayout;
    protected TextView declareText;

    public BaseCmAdView(Context context) {
        super(context);
    }

    public BaseCmAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCmAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getChildLayout() {
        return 0;
    }

    @Override
    public void bindViews(View view) {
        // findViewById returns null for an id the inflated layout lacks, which is why later code
        // checks fields such as appIcon, downloadButton, moreButton and muteButton before using
        // them.
        appName = (TextView) view.findViewById(R.id.app_name);
        appDesc = (TextView) view.findViewById(R.id.app_desc);
        appIcon = (AsyncImageView) view.findViewById(R.id.app_s_icon);
        downloadButton = (Button) view.findViewById(R.id.btn_download);
        adTagImage = (ImageView) view.findViewById(R.id.cm_ad_tag);
        // The view with id ignored serves as the more button that opens the popup menu in
        // onBindComplete.
        moreButton = (ImageView) view.findViewById(R.id.ignored);
        imageAdLayout = view.findViewById(R.id.image_ad_layout);
        gifAdLayout = view.findViewById(R.id.gif_ad_layout);
        videoAdLayout = view.findViewById(R.id.video_ad_layout);
        videoLayout = view.findViewById(R.id.video_layout);
        videoAdBackground = view.findViewById(R.id.video_ad_bg);
        muteButton = view.findViewById(R.id.mute);
        appBackground = view.findViewById(R.id.app_bg);
        bigGifIcon = view.findViewById(R.id.app_big_gif_icon);
        replayLayout = view.findViewById(R.id.ll_adsdk_video_ad_replay);
        replayImage = view.findViewById(R.id.iv_adsdk_video_ad_replay);
        declareText = view.findViewById(R.id.tv_ad_declare);
        tagImage = view.findViewById(R.id.tag);
        blurryImage = view.findViewById(R.id.iv_ad_img_blurry);
    }

    @Override
    public void resetViews() {

    }

    @Override
    public void onAdBound(AdItem item) {
        // Rebinding the item already shown is skipped, so views, listeners and controllers are not
        // rebuilt. A null item never matches, and destroy() clears boundAd so the same item can
        // bind again afterwards.
        if (item != null && item == boundAd) {
            return;
        }
        // registerScreenListener is marked as needing KitKat, so on older versions no show or
        // destroy callback is registered for the item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            registerScreenListener(item, getContext());
        }
        // The name view shows the declare text from adData; null or empty text hides it instead.
        String title = adData.getDeclareText();
        if (TextUtils.isEmpty(title)) {
            LayoutUtils.setVisibilityIfChanged(appName, GONE);
        } else if (appName != null) {
            appName.setText(title);
            LayoutUtils.setVisibilityIfChanged(appName, VISIBLE);
        }

        String desc = adData.getDescription();
        if (TextUtils.isEmpty(desc)) {
            LayoutUtils.setVisibilityIfChanged(appDesc, GONE);
        } else if (appDesc != null) {
            appDesc.setText(desc);
            LayoutUtils.setVisibilityIfChanged(appDesc, VISIBLE);
        }

        String iconUrl = adData.getIconUrl();
        if (appIcon != null) {
            if (!TextUtils.isEmpty(iconUrl)) {
                if (appIcon.getVisibility() == GONE) {
                    appIcon.setVisibility(VISIBLE);
                }
                // The placeholder is set before loadImage, so the view shows it until the loaded
                // image replaces it.
                appIcon.setImageResource(R.drawable.adsdk_market_subject_grid_default);
                appIcon.loadImage(iconUrl);
            } else {
                // With no icon URL, a PddCacheAd hides its icon, while every other type shows the
                // placeholder image. Only the icon URL branch shows an icon hidden here again.
                if (adData instanceof PddCacheAd) {
                    appIcon.setVisibility(GONE);
                } else {
                    appIcon.setImageResource(R.drawable.adsdk_market_subject_grid_default);
                }
            }
        }
        if (adTagImage != null) {
            // The logo is resolved from the item passed in, while the text and icon above come
            // from the adData field.
            adTagImage.setImageResource(AdLogoResolver.getPlatformIcon(item));
        }
        // Both steps read adData, so they see the same ad as the text and icon above.
        bindDownloadButton();
        initMediaController();
        // boundAd is stored only after every step above has finished, so a bind that throws
        // partway is not treated as done and will run again in full.
        boundAd = item;
    }

    @Override
    public void resume() {
        super.resume();
        if (mediaController == null) {
            return;
        }
        // The controller gets adData again after super.resume, so a resumed view shows the current
        // ad.
        mediaController.bindAd(adData);
    }

    @Override
    public void setAdOperatorListener(ViewBinder binder) {
        super.setAdOperatorListener(binder);
        // Only the two third-party card types receive the binder as their ad source; other types
        // rely on what the superclass stores.
        if (adData instanceof ThirdPartyAdCard) {
            ((ThirdPartyAdCard) adData).setAdSource(binder);
        } else if (adData instanceof ThirdPartyAdCardLite) {
            ((ThirdPartyAdCardLite) adData).setAdSource(binder);
        }
    }

    @Override
    public void onBindComplete() {
        if (moreButton != null) {
            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is reported before the menu opens, so it is counted even when the
                    // popup cannot be shown.
                    reportAction(6);
                    onMenuClick(v);
                }
            });
        }

        if (muteButton != null) {
            muteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener reads mediaController when clicked, so it uses whichever
                    // controller the latest bind installed.
                    if (mediaController != null) {
                        mediaController.onViewCreated(v);
                    }
                }
            });
        }

        if (replayImage != null) {
            replayImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaController != null) {
                        // The replay click passes replayLayout, not the clicked image, to the
                        // controller.
                        mediaController.onViewCreated(replayLayout);
                    }
                }
            });
        }

    }

    protected void initMediaController() {
        // The case count chooses the media mode: 4 gives video, 3 gives GIF, and any other value,
        // 0 included, falls through to the static image branch.
        int caseCount = adData.getCaseCount();
        if (caseCount == 4) {
            initVideoController();
            // The inactive media layouts become INVISIBLE and keep their space, while
            // appBackground and bigGifIcon are removed with GONE. For example, with case count 3
            // only gifAdLayout and bigGifIcon are shown.
            LayoutUtils.setVisibilityIfChanged(videoAdLayout, View.VISIBLE);
            LayoutUtils.setVisibilityIfChanged(imageAdLayout, View.INVISIBLE);
            LayoutUtils.setVisibilityIfChanged(gifAdLayout, View.INVISIBLE);
            LayoutUtils.setVisibilityIfChanged(appBackground, View.GONE);
            LayoutUtils.setVisibilityIfChanged(bigGifIcon, View.GONE);
            LayoutUtils.setVisibilityIfChanged(videoAdBackground, View.VISIBLE);
        } else if (caseCount == 3) {
            initGifController();
            LayoutUtils.setVisibilityIfChanged(gifAdLayout, View.VISIBLE);
            LayoutUtils.setVisibilityIfChanged(imageAdLayout, View.INVISIBLE);
            LayoutUtils.setVisibilityIfChanged(videoAdLayout, View.INVISIBLE);
            LayoutUtils.setVisibilityIfChanged(appBackground, View.GONE);
            LayoutUtils.setVisibilityIfChanged(bigGifIcon, View.VISIBLE);
            LayoutUtils.setVisibilityIfChanged(videoAdBackground, View.GONE);
        } else {
            initImageController();
            LayoutUtils.setVisibilityIfChanged(imageAdLayout, View.VISIBLE);
            LayoutUtils.setVisibilityIfChanged(videoAdLayout, View.INVISIBLE);
            LayoutUtils.setVisibilityIfChanged(gifAdLayout, View.INVISIBLE);
            LayoutUtils.setVisibilityIfChanged(appBackground, View.VISIBLE);
            LayoutUtils.setVisibilityIfChanged(bigGifIcon, View.GONE);
            LayoutUtils.setVisibilityIfChanged(videoAdBackground, View.GONE);
        }
    }

    // Picks the controller for the video area by the ad's source type.
    private void initVideoController() {
        int sourceType = adData.getSourceType();
        AdViewBase base = null;
        // Types 4, 5 and 13 also pass blurryImage to their controller, while 9, 10 and 11 do not.
        // Each of these types hides the replay, mute and background views.
        switch (sourceType) {
            case 4:
                base = new BannerAdView(this, videoLayout, adData);
                if (replayLayout != null) {
                    replayLayout.setVisibility(GONE);
                }
                if (muteButton != null) {
                    muteButton.setVisibility(GONE);
                }
                if (videoAdBackground != null) {
                    videoAdBackground.setVisibility(GONE);
                }
                ((BannerAdView) base).setImageView(blurryImage);
                break;
            case 5:
                base = new IconAdView(this, videoLayout, adData);
                if (replayLayout != null) {
                    replayLayout.setVisibility(GONE);
                }
                if (muteButton != null) {
                    muteButton.setVisibility(GONE);
                }
                if (videoAdBackground != null) {
                    videoAdBackground.setVisibility(GONE);
                }
                ((IconAdView) base).setImageView(blurryImage);
                break;
            case 13:
                base = new PictureAdView(this, videoLayout, adData);
                if (replayLayout != null) {
                    replayLayout.setVisibility(GONE);
                }
                if (muteButton != null) {
                    muteButton.setVisibility(GONE);
                }
                if (videoAdBackground != null) {
                    videoAdBackground.setVisibility(GONE);
                }
                ((PictureAdView) base).setImageView(blurryImage);
                break;
            case 9:
            case 10:
            case 11:
                base = new TextAdView(this, videoLayout, adData);
                if (replayLayout != null) {
                    replayLayout.setVisibility(GONE);
                }
                if (muteButton != null) {
                    muteButton.setVisibility(GONE);
                }
                if (videoAdBackground != null) {
                    videoAdBackground.setVisibility(GONE);
                }
                break;
            // An unlisted source type leaves base null, so mediaController becomes null and the
            // replay, mute and background views keep their current visibility.
            default:
                break;
        }

        mediaController = base;
    }

    private void initImageController() {
        ImageAdDisplayer base;
        // The same source type numbers lead to different classes here than in initVideoController. For
        // example, 4 gives CardAdView here but BannerAdView for video.
        switch (adData.getSourceType()) {
            case 4:
                base = new CardAdView(this);
                break;
            case 10:
            case 11:
                base = new VideoAdView(this);
                break;
            default:
                base = new ImageAdDisplayer();
                break;
        }

        // Whatever class is chosen, the controller draws into appBackground and uses blurryImage
        // as its target. For example, source type 10 builds a VideoAdView wired to these two
        // views.
        base.setImageView(appBackground);
        base.setTargetView(blurryImage);
        mediaController = base;
    }

    private void initGifController() {
        // A new GIF displayer is built on each bind and attached to bigGifIcon, which the GIF
        // branch of initMediaController makes visible.
        GifAdDisplayer base = new GifAdDisplayer();
        base.bindGifView(bigGifIcon);
        mediaController = base;
    }

    /**
     * Passed to the download binder on every bind; a subclass can override it to change what the
     * button allows.
     */
    protected boolean isDownloadEnabled() {
        return true;
    }

    protected void bindDownloadButton() {
        if (downloadButton == null) {
            return;
        }
        // The tag is reset to the download label before each bind, so the binder always starts
        // from that text.
        downloadButton.setTag(getResources().getString(R.string.adsdk_download_download));
        if (downloadButtonHelper == null) {
            downloadButtonHelper = new DownloadButtonBinder();
        }
        // The same binder instance rebinds to the current adData each time.
        downloadButtonHelper.bind(adData, downloadButton, isDownloadEnabled());
    }

    @Override
    public void bindData(AdViewData data) {
        if (data == null) {
            return;
        }
        // The four style values set the padding: maxLines sets left, radius sets top, duration
        // sets right and orientation sets bottom. A null data object leaves the padding unchanged.
        int left = data.getMaxLines();
        int right = data.getDuration();
        int top = data.getRadius();
        int bottom = data.getOrientation();
        setPadding(left, top, right, bottom);
    }

    protected void onMenuClick(View parent) {
        // The popup is built once and then reused. If createPopupMenu returns null, the field stays
        // null and the next click tries to build it again.
        if (popupMenu == null) {
            popupMenu = createPopupMenu();
        }
        // Called even when creation failed, since showPopupMenu returns early on a null popup.
        showPopupMenu(parent);
    }

    protected void showPopupMenu(View parent) {
        if (popupMenu == null) {
            return;
        }
        if (parent == null) {
            return;
        }

        Context ct = parent.getContext();
        if (ct == null) {
            return;
        }

        // Only an Activity context is checked for finishing; any other context goes straight on to
        // show the popup.
        Activity activity = null;
        if (ct instanceof Activity) {
            activity = (Activity) ct;
        }
        if (activity != null && activity.isFinishing()) {
            return;
        }

        // Repeated clicks toggle the popup: a click while it shows dismisses it, and the next one
        // shows it again below the anchor.
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            popupMenu.showAsDropDown(parent, getMenuXOffest(), 0);
        }
    }

    protected MenuPopupWindow createPopupMenu() {
        // Inflation uses the application context and a null parent. The method returns null when
        // the layout has no ignore button, so onMenuClick will try again on the next click.
        Context context = BaseApplication.getAppContext();
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu = inflater.inflate(getMenuLayout(), null);
        if (menu == null) {
            return null;
        }
        Button ignore = menu.findViewById(R.id.ignore);
        if (ignore == null) {
            return null;
        }
        ignore.setText(getPopupIgoreText());

        // The background drawable depends on whether the device reports a smart bar.
        if (DeviceCheck.hasSmartBar()) {
            menu.setBackgroundResource(R.drawable.adsdk_shape_round_corner);
        } else {
            menu.setBackgroundResource(R.drawable.adsdk_menuicon_bkg);
        }

        menu.findViewById(R.id.ignore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the binder is called, so it closes even when no ad
                // operator listener is set.
                if (popupMenu != null) {
                    popupMenu.dismiss();
                }
                ViewBinder binder = getAdOperatorListener();
                if (binder != null) {
                    // Action code 1 is sent together with this view and the current adData.
                    binder.bindView(1, getView(), adData);
                }
            }
        });
        MenuPopupWindow popup = new MenuPopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        return popup;
    }

    protected int getMenuLayout() {
        return R.layout.adsdk_menu_few_app_recommend_menu_layout;
    }

    protected CharSequence getPopupIgoreText() {
        return BaseApplication.getAppContext().getResources().getText(R.string.adsdk_market_igore_update);
    }

    protected int getMenuXOffest() {
        // The horizontal offset is 8 dp, converted to pixels for the application context.
        return ScreenUtils.dipToPx(BaseApplication.getAppContext(), 8f);
    }

    @Override
    public void refresh() {
        // refresh, pause and destroy each forward one controller callback: onAttach, onShow and
        // onDetach in turn. The show callback for GDT items calls refresh.
        if (mediaController != null) {
            mediaController.onAttach();
        }
    }

    @Override
    public void pause() {
        if (mediaController != null) {
            mediaController.onShow();
        }
    }

    @Override
    public void destroy() {
        // The superclass is torn down first, then the download binder is unbound, the bound item
        // is cleared and the controller is detached.
        super.destroy();
        if (downloadButtonHelper != null) {
            downloadButtonHelper.unbind();
        }
        if (boundAd != null) {
            boundAd = null;
        }
        // The controller is detached but kept in the field, so a later resume or refresh still
        // reaches it.
        if (mediaController != null) {
            mediaController.onDetach();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void registerScreenListener(final AdItem adData, Context context) {
        // Only GdtCacheAd items register here, and registration happens on every bind that is not
        // skipped. The parameter is the item being bound, not the adData field.
        if (adData instanceof GdtCacheAd) {
            ViewLifecycleBinder.getInstance().bind(context, BaseCmAdView.this, new ViewShowCallback() {

                @Override
                public void onShow() {
                    // Showing the view again refreshes its media, and the lifecycle destroy event
                    // tears the whole view down through destroy.
                    BaseCmAdView.this.refresh();
                }

                @Override
                public void onDestroy() {
                    BaseCmAdView.this.destroy();
                }
            });
        }
    }

    public ViewGroup getAdRootLayout() {
        // Exposes the container view held by the superclass.
        return containerView;
    }

}
