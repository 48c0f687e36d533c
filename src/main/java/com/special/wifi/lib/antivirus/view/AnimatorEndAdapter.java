package com.special.wifi.lib.antivirus.view;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener whose callbacks do nothing; subclasses override the ones they need.
 */
public abstract class AnimatorEndAdapter extends AnimatorListenerAdapter {
}
