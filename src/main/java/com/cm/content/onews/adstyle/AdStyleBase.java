/*
 * Supplies neutral defaults for every AdViewData getter, so a style class overrides only what it
 * changes. Sizes, colors, alpha, scale, ratio and the other numeric getters return 0, drawables
 * and invoke return null, and isVisible and isEnabled return true. DefaultAdStyle builds on these
 * defaults with resource-backed values, and BigImageAdStyle extends DefaultAdStyle in turn.
 */
package com.cm.content.onews.adstyle;

import android.graphics.drawable.Drawable;

import com.cmcm.ad.ui.view.style.AdViewData;

public class AdStyleBase implements AdViewData {


    @Override
    public int getMinWidth() {
        return 0;
    }

    @Override
    public int getMinHeight() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        return null;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getTextColor() {
        return 0;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    /**
     * Returns null whatever arguments arrive; a subclass has to override it for calls through
     * invoke to do anything.
     */
    @Override
    public Object invoke(Object... objects) {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public float getAlpha() {
        return 0;
    }

    @Override
    public int getMaxLines() {
        return 0;
    }

    @Override
    public int getGravity() {
        return 0;
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getPadding() {
        return 0;
    }

    @Override
    public int getRadius() {
        return 0;
    }

    @Override
    public float getRatio() {
        return 0;
    }

    @Override
    public int getOrientation() {
        return 0;
    }
}
