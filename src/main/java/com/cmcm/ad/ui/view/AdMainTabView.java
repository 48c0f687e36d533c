/*
 * Main-tab ad view on top of BaseCmAdView that adds GIF replay and host-version handling. bindData
 * reads two optional keys from AdViewData. A Boolean decides whether becoming visible also calls
 * resume(), and an Integer sets the GIF loop count when the media controller is a GifAdDisplayer.
 * Each time the window becomes visible, playGif resets the GIF, so it replays whenever the tab is
 * shown.
 */
package com.cmcm.ad.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.ad.R;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.download.view.GifAdDisplayer;
import com.cmcm.ad.ui.view.base.BaseCmAdView;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.special.base.application.BaseApplication;
import com.special.utils.DisplayUtils;

public class AdMainTabView extends BaseCmAdView {

    /**
     * gif播放loop次数
     */
    private final String gifPlayCountKey = "main_tab_ad_gif_playcount";

    /**
     * Key looked up in AdViewData; a Boolean stored under it overwrites oldHostVer.
     */
    private final String oldHostVerKey = "main_tab_ad_old_host_ver";
    private final float largeSizeDp = 46f;
    private final float mediumSizeDp = 44f;
    private final float smallSizeDp = 32f;
    /**
     * Defaults to true, so until bindData supplies a Boolean the view calls resume() on every
     * return to visibility.
     */
    private boolean oldHostVer = true;

    public AdMainTabView(Context context) {
        super(context);
    }

    public AdMainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMainTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getChildLayout() {
        return R.layout.adsdk_layout_ad_main_tab_view;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

    }

    @Override
    public void onAdBound(AdItem adData) {
        super.onAdBound(adData);

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only the VISIBLE transition does extra work; other visibility values just pass to the
        // superclass.
        if (visibility == View.VISIBLE) {
            if (oldHostVer) {
                resume();
            }
            playGif();
        }
        super.onWindowVisibilityChanged(visibility);
    }

    public void playGif() {
        try {
            // Any other controller type makes this a no-op. Exceptions from reset are printed
            // rather than thrown, so a GIF failure does not interrupt visibility handling.
            if (mediaController instanceof GifAdDisplayer) {
                GifAdDisplayer gifAdDisplayer = (GifAdDisplayer) mediaController;
                gifAdDisplayer.reset();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetViews() {
        super.resetViews();
    }

    @Override
    public void onBindComplete() {
        // Reports action code 0, with this view and the bound item, once binding finishes. Nothing
        // is sent when no listener is set.
        if (adOperatorListener != null) {
            adOperatorListener.onAdAction(0,
                    this, adData);
        }
    }

    // 由adsdk提供默认的icon
    @Override
    protected void initMediaController() {
        super.initMediaController();
        if (mediaController != null) {
            // The adsdk default icon is set right after the base controller is created, and only
            // if one was created.
            mediaController.setDefaultImage(R.drawable.adsdk_ad_main_tab_default_icon);
        }
    }

    @Override
    public void bindData(AdViewData data) {
        super.bindData(data);
        if (data != null) {
            // The host version is read before the loop count; both lookups are skipped when data
            // is null.
            setHostVer(data);
            setPlayGifCount(data);
        }
    }

    private void setHostVer(AdViewData data) {
        Object hostVerObj = data.invoke(oldHostVerKey);
        if (hostVerObj != null && hostVerObj instanceof Boolean) {
            oldHostVer = (boolean) hostVerObj;
        }
    }

    private void setPlayGifCount(AdViewData data) {
        Object countObject = data.invoke(gifPlayCountKey);
        // The loop count applies only when the value is an Integer and the controller is a
        // GifAdDisplayer; otherwise the controller keeps its own loop setting.
        if (countObject != null && countObject instanceof Integer
                && mediaController instanceof GifAdDisplayer
                && mediaController != null) {
            GifAdDisplayer gifAdDisplayer = (GifAdDisplayer) mediaController;
            gifAdDisplayer.setLoopCount((int) countObject);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    // 根据手机屏幕尺寸适配广告尺寸
    private float getViewDP() {
        // Picks a size from the screen width in pixels: 1080 or more gives 46, 720 to 1079 gives
        // 44, and anything narrower gives 32. For example, a 900 px screen gets 44 dp.
        int width = DisplayUtils.getScreenWidth(BaseApplication.getAppContext());
        if (width >= 1080) {
            return largeSizeDp;
        } else if (width >= 720) {
            return mediumSizeDp;
        }
        return smallSizeDp;
    }
}
