/*
 * Describes one page: a @PageType-restricted type, a title, normal and selected icons, and a
 * selection setter.
 */
package com.special.base.fragment;

import android.graphics.drawable.Drawable;

public interface FragmentPageInfo {

    @PageType
    int getPageType();

    String getTitle();

    Drawable getIcon();

    Drawable getSelectedIcon();

    void setSelected(boolean selected);
}
