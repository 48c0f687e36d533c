/*
 * Cubic easing curves where time runs from zero to duration and the result moves from start to
 * start + end, so end is the total change rather than the target.
 */
package com.special.picturerecovery.view;

public class CubicEasing implements Easing{

    @Override
    public double easeOut(double time, double start, double end, double duration) {
        return end * ((time = time / duration - 1) * time * time + 1.0) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        if ((time = time / (duration / 2.0)) < 1) return end / 2.0 * time * time * time + start;
        return end / 2.0 * ((time -= 2) * time * time + 2.0) + start;
    }
}
