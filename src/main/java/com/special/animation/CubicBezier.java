/*
 * Holds the two control points of a cubic Bézier curve, an interpolator, and a public progress
 * value that getProgress returns as callers set it.
 */
package com.special.animation;

import android.view.animation.Interpolator;

public class CubicBezier {
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    public float progress;

    Interpolator mInterpolator;

    public CubicBezier(float x1, float y1, float x2, float y2, Interpolator interpolator) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        mInterpolator = interpolator;
    }


    public float getProgress() {
        return progress;
    }
}
