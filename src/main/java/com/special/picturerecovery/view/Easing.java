/*
 * Contract for curves that map elapsed time within a duration to an interpolated value.
 */
package com.special.picturerecovery.view;

public interface Easing {
    double easeOut(double time, double start, double end, double duration);
    double easeInOut(double time, double start, double end, double duration);
}
