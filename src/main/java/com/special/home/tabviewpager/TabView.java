package com.special.home.tabviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom tab bar of the home screen: one TabItemView per page of the adapter. A tap is handed
 * to the OnTabClickListener; the selection follows the pager's scroll position.
 */
public class TabView extends LinearLayout {

    private OnTabClickListener onTabClickListener;
    private int selectedIndex = -1;

    public interface OnTabClickListener {
        void onTabClick(int index, TabItemView tabItemView);
    }

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void setAdapter(TabPagerAdapter adapter) {
        removeAllViews();
        selectedIndex = -1;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            final TabItemView item = new TabItemView(getContext());
            item.bind(adapter.getPageInfo(i));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClick(index, item);
                    }
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setSelectedIndex(0);
    }

    /**
     * Called while the pager scrolls: the tab nearer to the visible page is the selected one.
     */
    public void setScrollProgress(int position, float positionOffset) {
        setSelectedIndex(positionOffset > 0.5f ? position + 1 : position);
    }

    private void setSelectedIndex(int index) {
        if (index == selectedIndex || index < 0 || index >= getChildCount()) {
            return;
        }
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
