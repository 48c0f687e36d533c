/*
 * Collects an ordered list of path segments built through the PathSegment factories; each add call
 * appends one segment, so call order is drawing order. getSegments returns the live list itself,
 * so callers see later additions and can change it.
 */
package com.ex.boost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PathData {
    private List<PathSegment> segments = new ArrayList<PathSegment>();

    public void addMoveTo(float endX, float endY) {
        PathSegment segment = PathSegment.moveTo(endX, endY);
        segments.add(segment);
    }

    public void addLineTo(float endX, float endY) {
        PathSegment segment = PathSegment.lineTo(endX, endY);
        segments.add(segment);
    }

    public void addCubicTo(float control1X, float control1Y, float control2X, float control2Y, float dstX, float dstY) {

        PathSegment segment = PathSegment.cubicTo(control1X, control1Y, control2X, control2Y, dstX, dstY);
        segments.add(segment);
    }


    public Collection<PathSegment> getSegments() {
        return this.segments;
    }
}
