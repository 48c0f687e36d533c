/*
 * Style values that an ad view reads when it renders, plus a generic invoke hook, with list-item
 * names layered on top as default methods.
 */
package com.cmcm.ad.ui.view.style;

import android.graphics.drawable.Drawable;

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

    /* The list-item style under the names the list views read it by. */
    default int getAppTitleColor() {
        // Each list-item default returns one of the generic getters, so an implementation supplies
        // list styling through those getters. Here the title color is whatever getGravity returns.
        // Below, the title size comes from getAlpha, the description color from getMinHeight, and
        // the divider's visibility from isEnabled.
        return getGravity();
    }

    default float getAppTitleSize() {
        return getAlpha();
    }

    default int getBodyLayoutHeight() {
        return getTextColor();
    }

    default int getAppDescColor() {
        return getMinHeight();
    }

    default float getAppDescSize() {
        return getScale();
    }

    default Drawable getBodyLayoutBkg() {
        return getIcon();
    }

    default int getAdDeclareColor() {
        return getPadding();
    }

    default float getAdDeclareSize() {
        return getRatio();
    }

    default Drawable getAdBottomBkg() {
        return getBackground();
    }

    default int getLineColor() {
        return getMinWidth();
    }

    default boolean isShowAdDeclare() {
        return isVisible();
    }

    default boolean isShowLine() {
        return isEnabled();
    }
}
