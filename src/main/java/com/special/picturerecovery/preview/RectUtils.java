/*
 * Static helpers for the preview's rectangle math: float-to-int rounding, power-of-two sample
 * sizes, centering, clamping and keeping a rect inside bounds. They also cover blending between
 * rects and converting tiles and sampled rects. Helpers that offset a RectF change that rect in
 * place.
 */
package com.special.picturerecovery.preview;

import android.graphics.Rect;
import android.graphics.RectF;

class RectUtils {
    public static int floorToInt(float number) {
        return (int) Math.floor((double) number);
    }

    public static int ceilToInt(float number) {
        return (int) Math.ceil((double) number);
    }

    /**
     * Returns the largest power of two not above i. For example, 10 halves to 5, 2 and 1, three
     * halvings, giving 8. Any i of 1 or less gives 1.
     */
    public static int floorPowerOfTwo(int i) {
        if (i <= 1) {
            return 1;
        }
        int sampleSize = 1;
        while (i > 1) {
            i >>= 1;
            sampleSize = sampleSize << 1;

        }
        return sampleSize;
    }

    public static void centerVertically(RectF rect, Rect parent) {
        rect.offset(0, parent.exactCenterY() - rect.centerY());
    }

    public static void centerHorizontally(RectF rect, Rect parent) {
        rect.offset(parent.exactCenterX() - rect.centerX(), 0);
    }

    public static void centerOn(RectF rect, Rect parent) {
        rect.offset(parent.exactCenterX() - rect.centerX(), parent.exactCenterY() - rect.centerY());
    }

    /**
     * Blends each edge linearly: ratio 0 gives start, 1 gives end and 0.5 the midpoint. The result
     * is written into out, which is also returned.
     */
    public static RectF interpolate(float ratio, RectF start, RectF end, RectF out) {
        out.set(start.left + (end.left - start.left) * ratio, start.top + (end.top - start.top) * ratio, start.right + (end.right - start.right) * ratio, start.bottom + (end.bottom - start.bottom) * ratio);
        return out;
    }

    /**
     * Tile (i, j) of size tileSize, offset by (x, y), with edges rounded to ints. For example, i
     * 1, j 2, size 100, x 10, y 20 gives (110, 220, 210, 320).
     */
    public static Rect tileRect(int i, int j, float tileSize, int x, int y) {
        Rect out = new Rect();
        new RectF(x + i * tileSize, j * tileSize + y, x + (i + 1) * tileSize, y + (j + 1) * tileSize).round(out);
        return out;
    }

    public static float clamp(float x, float min, float max) {
        return x < min ? min : x > max ? max : x;
    }

    public static boolean inRange(float x, float min, float max) {
        return x >= min && x <= max;
    }

    /**
     * Handles each axis on its own. A target smaller than the parent is centered. A larger one is
     * shifted so no gap shows at a parent edge, with top and left checked first. For example, a
     * target from 50 to 1050 in a parent from 0 to 800 moves up 50 to span 0 to 1000.
     */
    public static void keepInside(RectF target, Rect parent) {
        if (target.height() < parent.height()) {
            centerVertically(target, parent);
        } else if (target.top > parent.top) {
            target.offset(0, parent.top - target.top);
        } else if (target.bottom < parent.bottom) {
            target.offset(0, parent.bottom - target.bottom);
        }
        if (target.width() < parent.width()) {
            centerHorizontally(target, parent);
        } else if (target.left > parent.left) {
            target.offset(parent.left - target.left, 0);
        } else if (target.right < parent.right) {
            target.offset(parent.right - target.right, 0);
        }
    }

    public static boolean containsRect(RectF target, Rect other) {
        return target.contains(other.left, other.top, other.right, other.bottom);
    }

    /**
     * Rounds the float rect before testing, so an overhang of up to half a pixel still counts as
     * contained.
     */
    public static boolean rectContainsF(Rect target, RectF other) {
        return target.contains(Math.round(other.left), Math.round(other.top), Math.round(other.right), Math.round(other.bottom));
    }

    public static boolean isEmptyRect(Rect rect) {
        return rect == null || rect.isEmpty();
    }

    public static boolean isEmptyRectF(RectF rect) {
        return rect == null || rect.isEmpty();
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        } else {
            return obj;
        }
    }

    public static boolean objectEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }


    public static Rect toRect(RectF rectF) {
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * Scales a full-resolution rect down by sampleSize. Left and top are floored and right and
     * bottom ceiled, so the result covers every partly touched pixel. For example, (3, 3, 10, 10)
     * at 4 gives (0, 0, 3, 3).
     */
    public static Rect toSampledRect(RectF rect, float sampleSize) {
        return new Rect(floorToInt(rect.left / sampleSize), floorToInt(rect.top / sampleSize), ceilToInt(rect.right / sampleSize), ceilToInt(rect.bottom / sampleSize));
    }

}
