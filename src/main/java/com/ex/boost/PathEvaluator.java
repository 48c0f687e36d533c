/*
 * Animator evaluator that moves a point along a path. Each animated value is a PathSegment, and
 * the point is computed from the previous segment's end point and the next segment's control and
 * end points. The result is a move-to segment that holds only the point.
 */
package com.ex.boost;

import android.animation.TypeEvaluator;

public class PathEvaluator implements TypeEvaluator {

    public PathEvaluator() {
    }

    /**
     * Returns the point at <code>fraction</code> along the segment that ends in
     * <code>endValue</code> and starts at the end point of <code>startValue</code>.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        return interpolate(fraction, (PathSegment) startValue, (PathSegment) endValue);
    }

    /**
     * Type 3 uses the cubic Bézier formula and type 2 the quadratic one, with t = 1 - fraction.
     * Type 1 interpolates linearly: a line from (0,0) to (10,20) at fraction 0.5 gives (5,10). Any
     * other type jumps to the end point whatever the fraction.
     */
    public PathSegment interpolate(float fraction, PathSegment startValue, PathSegment endValue) {

        final float rx, ry;

        if (endValue.type == 3) {
            float t = 1 - fraction;
            rx = startValue.endX * t * t * t
                    + endValue.control1X * 3 * fraction * t * t
                    + endValue.control2X * 3 * fraction * fraction * t
                    + endValue.endX * fraction * fraction * fraction;
            ry = startValue.endY * t * t * t
                    + endValue.control1Y * 3 * fraction * t * t
                    + endValue.control2Y * 3 * fraction * fraction * t
                    + endValue.endY * fraction * fraction * fraction;


        } else if (endValue.type == 2) {

            float t = 1 - fraction;

            rx = startValue.endX * t * t + 2 * fraction * t * endValue.control1X + endValue.endX * fraction * fraction;
            ry = t * t * startValue.endY + 2 * fraction * t * endValue.control1Y + endValue.endY * fraction * fraction;


        } else if (endValue.type == 1) {


            rx = startValue.endX + ((endValue.endX - startValue.endX) * fraction);
            ry = startValue.endY + ((endValue.endY - startValue.endY) * fraction);
        } else {
            rx = endValue.endX;
            ry = endValue.endY;
        }

        return PathSegment.moveTo(rx, ry);

    }

}
