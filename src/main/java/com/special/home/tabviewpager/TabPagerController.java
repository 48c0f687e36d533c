/*
 * Keeps a tab strip and a ViewPager in step. Tab clicks move the pager, pager scrolling drives the
 * strip's scroll progress, and page selection records the selected page's page type. setAdapter
 * gives one adapter to both views. selectPage and handleIntent jump without animation to the
 * position the adapter maps a page type to, so both do nothing until an adapter is set. The inner
 * listener tracks whether the user is dragging and passes that flag to each newly selected page.
 */
package com.special.home.tabviewpager;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.special.base.fragment.FragmentPageInfo;
import com.special.base.fragment.PageType;

public class TabPagerController {
    private TabView tabView;
    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    /**
     * Stays 4 until the first onPageSelected replaces it with the selected page's type.
     */
    private int pageType = 4;

    public TabPagerController(final TabView tabView, final ViewPager viewPager) {
        this.tabView = tabView;
        this.viewPager = viewPager;
        // Keeps up to 100 pages on each side of the current one attached, so switching tabs does
        // not recreate them.
        this.viewPager.setOffscreenPageLimit(100);
        this.tabView.setOnTabClickListener(new TabView.OnTabClickListener() {
            @Override
            public void onTabClick(int index, TabItemView tabItemView) {
                viewPager.setCurrentItem(index);
                Log.e("Magnus", "setCurrentItem index:" + index);
            }
        });
        this.viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    public void setAdapter(@Nullable TabPagerAdapter adapter) {
        this.adapter = adapter;
        tabView.setAdapter(adapter);
        viewPager.setAdapter(adapter);
        if (adapter != null) adapter.setListener(new TabPagerAdapter.TabChangeListener() {

        });
    }

    public void handleIntent(Intent intent) {
        // Without an intent, or without a "tab_type" extra, page type 1 is selected.
        int tabType = 1;
        if (intent != null) {
            tabType = intent.getIntExtra("tab_type", tabType);
        }
        selectPage(tabType);
    }

    public void selectPage(@PageType int pageType) {
        if (adapter == null || viewPager == null) {
            return;
        }
        int index = adapter.getPositionByPageType(pageType);
        // Passing false jumps straight to the page. onPageSelected still fires for a changed
        // position and updates pageType.
        viewPager.setCurrentItem(index, false);
        Log.e("Magnus", "toPage index:" + index);
    }

    public int getPageType() {
        return pageType;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private boolean dragging = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Halfway between pages 0 and 1 arrives as position 0 and offset 0.5.
            tabView.setScrollProgress(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            Log.e("Magnus", "onPageSelected position:" + position);
            // Every adapter item must be a FragmentPageInfo, or this cast throws.
            pageType = ((FragmentPageInfo) adapter.getItem(position)).getPageType();
            ((FragmentPageInfo) adapter.getItem(position)).setSelected(dragging);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.e("Magnus", "onPageScrollStateChanged state:" + state);
            // dragging is true from the start of a user drag until the pager is idle again. A
            // selection reached by a drag and fling therefore sees true, and one made through
            // setCurrentItem sees false.
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    dragging = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    dragging = true;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
                default:
                    break;
            }
        }

    }
}
