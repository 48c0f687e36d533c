package com.cm.content.onews.logging;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.cm.content.onews.bitmapcache.BitmapCacheManager;
import com.cm.content.onews.fragment.BaseNewsFragment;
import com.cm.content.onews.ui.NewsViewPager;
import com.cm.content.onews.ui.ScenarioPagerAdapter;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.special.news.R;

/**
 * What the host tab asks of the news UI: which parts to show, the channel strip (title view) and
 * the channel pager (list view) that ContentManager builds, and the tab's visibility.
 */
public class FeatureFlags {
    public static final FeatureFlags instance = new FeatureFlags();

    private boolean showTitleBar = true;
    private boolean showOnews = true;
    private boolean showNovel = false;
    private boolean showAdBanner = false;
    private boolean showBottomBar = true;
    private FragmentManager fragmentManager;

    /**
     * Memory budget of the image cache, in bytes.
     */
    public static void setCacheSize(int size) {
        BitmapCacheManager.setCacheSize(size);
    }

    /**
     * Starts the news UI layer: image cache, server config and channel list.
     */
    public static void init(Context context) {
        ContentManager.INSTANCE.init(context);
    }

    /**
     * A channel page loads its first page as soon as its view exists (when it is the one shown).
     */
    public static boolean shouldLoadOnCreate() {
        return true;
    }

    public static AdViewData getAdStyle() {
        return ContentManager.INSTANCE.getBigImageStyle();
    }

    public void setShowTitleBar(boolean show) {
        this.showTitleBar = show;
    }

    public void setShowOnews(boolean show) {
        this.showOnews = show;
    }

    public void setShowNovel(boolean show) {
        this.showNovel = show;
    }

    public void setShowAdBanner(boolean show) {
        this.showAdBanner = show;
    }

    public void setShowBottomBar(boolean show) {
        this.showBottomBar = show;
    }

    /**
     * The fragment manager the channel pages are added with (the host fragment's child manager).
     */
    public void setTopBarStyle(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The ad channel (48) is offered with the ad banner.
     */
    public boolean isScenario48Enabled() {
        return showAdBanner;
    }

    /**
     * The novel channel (62).
     */
    public boolean isScenario62Enabled() {
        return showNovel;
    }

    /**
     * The channel strip; the views are built on first use, or again for a new fragment manager.
     */
    public View getTitleView() {
        attachIfNeeded();
        return ContentManager.INSTANCE.getTabView();
    }

    /**
     * The channel pager, or null when the news list is switched off.
     */
    public View getListView() {
        if (!showOnews) {
            return null;
        }
        attachIfNeeded();
        return ContentManager.INSTANCE.getPagerView();
    }

    private FragmentManager attachedManager;

    private void attachIfNeeded() {
        if (fragmentManager == null) {
            return;
        }
        if (attachedManager != fragmentManager || ContentManager.INSTANCE.getPagerView() == null
                || ContentManager.INSTANCE.getTabView() == null) {
            ContentManager.INSTANCE.attachViews(fragmentManager);
            attachedManager = fragmentManager;
        }
    }

    /**
     * Reports the stay on the current channel page (its exposures and tab time).
     */
    public void reportPageStay() {
        BaseNewsFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.refreshContent();
        }
    }

    /**
     * The news tab was shown or hidden.
     */
    public void setVisible(boolean visible) {
        ContentManager.INSTANCE.setUiVisible(visible);
        BaseNewsFragment fragment = getCurrentFragment();
        if (visible && fragment != null) {
            fragment.onResumeFragment();
        }
    }

    /**
     * First show of the tab: loads the current channel.
     */
    public void preload() {
        ContentManager.INSTANCE.refreshCurrent();
    }

    private BaseNewsFragment getCurrentFragment() {
        View pagerView = ContentManager.INSTANCE.getPagerView();
        if (pagerView == null) {
            return null;
        }
        NewsViewPager pager = (NewsViewPager) pagerView.findViewById(R.id.news_sdk_viewpager);
        if (pager == null || !(pager.getAdapter() instanceof ScenarioPagerAdapter)) {
            return null;
        }
        return ((ScenarioPagerAdapter) pager.getAdapter()).getCurrentFragment();
    }
}
