package com.special.home.tabviewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.special.base.fragment.FragmentPageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the home screen. Every page is a Fragment that also is a FragmentPageInfo, which
 * gives the tab its title, icons and page type.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> pages = new ArrayList<>();
    private TabChangeListener listener;

    /**
     * Told about the adapter's pages; its members are optional.
     */
    public interface TabChangeListener {
    }

    public TabPagerAdapter(FragmentManager fragmentManager, List<Fragment> pages) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages.addAll(pages);
    }

    public void setListener(TabChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageInfo(position).getTitle();
    }

    public FragmentPageInfo getPageInfo(int position) {
        return (FragmentPageInfo) pages.get(position);
    }

    /**
     * The position of the first page of this type. A type no page has gives the first page.
     */
    public int getPositionByPageType(int pageType) {
        for (int i = 0; i < pages.size(); i++) {
            if (getPageInfo(i).getPageType() == pageType) {
                return i;
            }
        }
        return 0;
    }
}
