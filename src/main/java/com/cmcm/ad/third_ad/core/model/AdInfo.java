/*
 * Accessors for one ad's text, image and link strings, plus its price, size, duration and rating
 * as ints. onClick, onClose and onExpose hooks sit alongside them, and bindView attaches the ad to
 * a View together with an AdBanner.
 */
package com.cmcm.ad.third_ad.core.model;

import android.view.View;

import com.cmcm.ad.data.view.ViewSource;

public interface AdInfo {

    String getTitle();

    String getAppId();

    String getPackageName();

    String getDescription();

    String getImageUrl();

    String getIconUrl();

    String getClickUrl();

    int getPrice();

    ViewSource getTarget();

    int getVersionCode();

    int getDuration();

    int getRating();

    void onClick();

    int getWidth();

    int getHeight();

    void onClose();

    void onExpose();

    void bindView(View adView, AdBanner adProductBean);
}
