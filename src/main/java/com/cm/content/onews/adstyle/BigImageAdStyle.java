/*
 * Reuses DefaultAdStyle but returns the big-ad image height dimension, cast to int, from
 * getTextColor.
 */
package com.cm.content.onews.adstyle;

import com.special.news.R;

public class BigImageAdStyle extends DefaultAdStyle {

    @Override
    public int getTextColor() {
        return (int) getAppResources().getDimension(R.dimen.news_onews_big_ad_img_height);
    }

}
