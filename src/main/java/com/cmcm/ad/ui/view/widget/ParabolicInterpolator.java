/*
 * Evaluates a downward parabola that is positive between threshold and range and scaled by
 * tension, then zeroes any result at or below 0.01.
 */
package com.cmcm.ad.ui.view.widget;

class ParabolicInterpolator{
    public float tension = 4.0f;
    public float range;
    public float threshold;

    public ParabolicInterpolator(float range) {
        this.range = range;
        // For a range of 1 the threshold is 0.2, so an input of 0.6 gives -4*0.4*(-0.4)=0.64.
        this.threshold = Math.min(range / 2f, 0.2f);
    }

    public float interpolate(float input) {

        float result = parabola(input);

        result = result <= 0.01f ? 0f : result;

        return result;
    }

    private float parabola(float input) {
        return -tension * (input - threshold) * (input - range);
    }
}
