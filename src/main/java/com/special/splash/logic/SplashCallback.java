/*
 * Declares one no-argument callback, onFinished, for implementers.
 */
package com.special.splash.logic;

public interface SplashCallback {
    void onFinished();
}
