/*
 * Mutable value for one path step: an end point, up to two control points and a type code that
 * tells PathEvaluator which formula to apply.
 */
package com.ex.boost;

public class PathSegment {

    public float endX = 0;
    public float endY = 0;

    public float control1X = 0;
    public float control1Y = 0;
    public float control2X = 0;
    public float control2Y = 0;

    /**
     * Selects which fields PathEvaluator reads; control points matter only for types 2 and 3.
     */
    public int type = 0;

    //type = 0 移动起始点
    //type = 1 画直线
    //type = 2 画二阶曲线
    //type = 3 画三阶曲线
    public PathSegment(int type, float endX, float endY) {

        this.endX = endX;
        this.endY = endY;
        this.type = type;
    }

    /**
     * Sets type 3 (cubic) whatever is passed; dstX and dstY become the end point.
     */
    public PathSegment(float control1X, float control1Y, float control2X, float control2Y,
                       float dstX, float dstY) {

        this.endX = dstX;
        this.endY = dstY;

        this.control1X = control1X;
        this.control1Y = control1Y;

        this.control2X = control2X;
        this.control2Y = control2Y;

        this.type = 3;
    }

    public static PathSegment moveTo(float endX, float endY) {

        return new PathSegment(0, endX, endY);

    }

    public static PathSegment lineTo(float endX, float endY) {

        return new PathSegment(1, endX, endY);
    }

    public static PathSegment cubicTo(float control1X, float control1Y, float control2X, float control2Y, float dstX, float dstY) {

        return new PathSegment( control1X,  control1Y,  control2X,  control2Y,  dstX,  dstY);
    }



}
