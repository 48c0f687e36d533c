/*
 * Contract a host uses to set a callback, then start the splash.
 */
package com.special.splash.view;

import android.os.Bundle;

import com.special.splash.logic.SplashCallback;

public interface SplashView {
    void setISplashCallback(SplashCallback callback);

    void onSplashCreate(Bundle savedInstanceState);

}
