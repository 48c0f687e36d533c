/*
 * Fills AdStyleBase's getters with values read from the app's resources on every call. Colors come
 * through getColor, sizes through getDimension in pixels and the ad label through getDrawable, and
 * getIcon wraps the white background color in a new ColorDrawable. getTextColor stays 0, and
 * getters not overridden here keep AdStyleBase's defaults.
 */
package com.cm.content.onews.adstyle;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.special.news.R;
import com.special.news.channel.AppEnvUtils;

public class DefaultAdStyle extends AdStyleBase {

    @Override
    public int getTextColor() {
        return 0;
    }

    @Override
    public Drawable getIcon() {
        int resColor = getAppResources().getColor(R.color.news_onews_sdk_background_normal_white);
        return new ColorDrawable(resColor);
    }

    @Override
    public int getGravity() {
        return getAppResources().getColor(R.color.news_onews_sdk_font_title_black);
    }

    @Override
    public float getAlpha() {
        return getAppResources().getDimension(R.dimen.news_onews_sdk_item_title_text_size);
    }

    @Override
    public Drawable getBackground() {
        return getAppResources().getDrawable(R.drawable.news_onews_item_label_ad);
    }

    @Override
    public int getMinHeight() {
        return getAppResources().getColor(R.color.news_onews_sdk_font_big_gray);
    }

    @Override
    public float getRatio() {
        return getAppResources().getDimension(R.dimen.news_onews_big_ad_declare_text_size);
    }

    @Override
    public float getScale() {
        return getAppResources().getDimension(R.dimen.news_onews_sdk_item_sub_title_text_size);

    }

    @Override
    public int getPadding() {
        return getAppResources().getColor(R.color.news_onews_sdk_font_big_gray);
    }

    @Override
    public int getMinWidth() {
        return getAppResources().getColor(R.color.news_onews_sdk_item_line_color);
    }

    /**
     * Resolves Resources through AppEnvUtils' application context each time, so nothing is cached
     * between calls; subclasses use it for their own lookups.
     */
    protected Resources getAppResources() {
        return AppEnvUtils.getAppContext().getResources();
    }
}
