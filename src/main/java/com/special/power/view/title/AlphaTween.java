/*
 * Stores the settings of an alpha fade, namely start and end alpha, offset, duration and
 * interpolator, and exposes the current alpha through getAlpha for a view to read while drawing.
 */
package com.special.power.view.title;

import android.view.animation.Interpolator;

public class AlphaTween {

    float startAlpha;
    float endAlpha;
    float offset;
    float duration;
    Interpolator interpolator;

    /**
     * Current alpha returned by getAlpha; the shown code never assigns it.
     */
    float alpha;

    public AlphaTween(float startAlpha, float endAlpha, float offset, float duration, Interpolator interpolator){
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.offset = offset;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public float getAlpha(){
        return alpha;
    }
}
