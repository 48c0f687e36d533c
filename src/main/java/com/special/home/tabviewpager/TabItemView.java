/*
 * Builds one tab entirely in code, with a 24dp icon above a centred 11sp title. bind stores both
 * drawables from the page info and resets the tab to its unselected look. setSelected then swaps
 * the drawable and the text colour, so bind has to run before a selection change, or the tab shows
 * no icon.
 */
package com.special.home.tabviewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.special.base.fragment.FragmentPageInfo;
import com.special.home.R;

/**
 * One tab: the page's icon over its title, swapped to the selected icon and colour when the tab
 * is the current one.
 */
public class TabItemView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private Drawable icon;
    private Drawable selectedIcon;

    public TabItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        // Converts 24dp to pixels for the screen density, so a density of 3.0 gives 72px.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        addView(iconView, new LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(FragmentPageInfo pageInfo) {
        icon = pageInfo.getIcon();
        selectedIcon = pageInfo.getSelectedIcon();
        titleView.setText(pageInfo.getTitle());
        // Resets the icon and colour, so a re-bound tab does not keep the selected look it had
        // before.
        setSelected(false);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    @Override
    public void setSelected(boolean selected) {
        // The view's own selected flag is set first, so isSelected() agrees with the icon and
        // colour chosen below.
        super.setSelected(selected);
        iconView.setImageDrawable(selected ? selectedIcon : icon);
        titleView.setTextColor(getResources().getColor(
                selected ? R.color.home_tab_text_selected : R.color.home_tab_text_normal));
    }
}
