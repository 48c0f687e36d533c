package com.cmcm.ad.ui.view.style;

import android.graphics.drawable.Drawable;

/**
 * Read-only display attributes that bindData uses to render a view. invoke is an open-ended hook.
 */
public interface AdViewData {
    boolean isVisible();

    boolean isEnabled();

    float getAlpha();

    Drawable getBackground();

    float getScale();

    int getRadius();

    int getDuration();

    int getTextColor();

    /**
     * 获取图标内容
     */
    Drawable getIcon();

    float getRatio();

    /**
     * 对齐方式
     */
    int getGravity();

    int getMaxLines();

    int getPadding();

    int getMinWidth();

    int getMinHeight();

    int getOrientation();

    Object invoke(Object... args);
}
