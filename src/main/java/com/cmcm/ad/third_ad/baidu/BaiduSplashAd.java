/*
 * Splash wrapper whose TAG is computed once by ErrorCodes.KeywordCodes.resolveIfCode() when the
 * class initializes. showSplash takes the activity, the container view and a BaiduAdCallback.
 */
package com.cmcm.ad.third_ad.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.cmcm.ad.ErrorCodes;

public class BaiduSplashAd {

    private static final String TAG = ErrorCodes.KeywordCodes.resolveIfCode();

    public void showSplash(Activity context, ViewGroup adContainer, BaiduAdCallback listener) {
    }
}
