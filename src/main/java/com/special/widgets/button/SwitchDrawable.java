/*
 * Holds the values a switch button draws with: on and off track drawables and colors, the thumb
 * drawable, padding, insets, stroke width, checked state and a limit. The private constructor
 * leaves create as the way to build one; it stores the screen density, sets padding from the
 * density-scaled default inset and allocates the insets Rect that the inset methods read and
 * write. Thumb size is resolved on each call from an override size, the thumb drawable or a
 * density-based default. Several getters substitute defaults for unset values, such as a negative
 * limit or a non-positive stroke width.
 */
package com.special.widgets.button;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 *
 * 用于存储SwitchButton所需参数
 *
 */
public class SwitchDrawable implements Cloneable {
    /**
     * Fallback thumb size before density scaling; at density 2 it becomes 48 pixels.
     */
    static class Dimens {
        static int defaultSize = 24;
    }
    static class Defaults {

        static int defaultOffTrackColor = Color.parseColor("#E3E3E3");//灰色
        static int defaultOnTrackColor = Color.parseColor("#02BFE7");//蓝色
        static int defaultThumbColor = Color.parseColor("#FFFFFF");//可拖动滑块
        static int defaultDisabledColor = Color.parseColor("#fafafa");//不可用
        /**
         * Multiplied by density in getDefaultPadding to give the padding that create applies.
         */
        static int defaultInset = 2;//设置边框大小
        static int defaultLimit = 999;
        static boolean defaultChecked = false;//初始化默认状态
        static float defaultStrokeWidth = 2f;//边框宽度
        static int defaultPadding = 0;//Padding宽度
    }

    private Drawable onDrawable = null;//on状态下滑块背景
    private Drawable offDrawable = null;//off状态下滑块背景
    private Drawable thumbDrawable = null;//拖动滑块

    private int onColor = Defaults.defaultOnTrackColor;//on底部颜色
    private int offColor = Defaults.defaultOffTrackColor;//off底部颜色
    private int thumbColor = Defaults.defaultThumbColor;//可拖动滑块颜色
    private int disabledColor = Defaults.defaultDisabledColor;//不可用颜色

    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;

    /**
     * A value of -1 means no override; setOverrideSize only replaces it with a positive size, and
     * getThumbWidth then returns it without looking at the drawable.
     */
    private int cachedWidth = -1;//缓存控件宽
    private int cachedHeight = -1;//缓存控件高

    private Rect insets;//控件边框宽度
    private boolean checked;//是否已选中
    private int minWidth = -1;//控件最小宽度
    private float density;
    /**
     * Negative means unset, and getLimit then reports defaultLimit instead.
     */
    private float limit = -1f;
    private float strokeWidth = 0f;//边框宽度

    private SwitchDrawable() {
        super();
    }

    /**
     * Density must be stored before setPadding, because getDefaultPadding multiplies by it; with
     * density 1.5 the padding becomes (int) 3.0 = 3 on every side.
     */
    public static SwitchDrawable create(float density) {
        SwitchDrawable d = new SwitchDrawable();
        d.density = density;
        d.setPadding(d.getDefaultPadding());
        // Insets start at defaultPadding on each side, not the density-scaled padding, and the
        // Rect must exist before any setInset call, since those write into it.
        d.insets = new Rect(
                Defaults.defaultPadding,
                Defaults.defaultPadding,
                Defaults.defaultPadding,
                Defaults.defaultPadding);
        return d;
    }

    void setOffDrawable(Drawable off) {

        if (off == null) {
            throw new IllegalArgumentException("off drawable can not be null");
        }
        this.offDrawable = off;
    }

    void setOnDrawable(Drawable on) {

        if (on == null) {
            throw new IllegalArgumentException("on drawable can not be null");
        }
        this.onDrawable = on;
    }

    public Drawable getOnDrawable() {

        return onDrawable;
    }

    public Drawable getOffDrawable() {

        return offDrawable;
    }

    public void setThumbDrawable(Drawable thumb) {

        if (thumb == null) {
            throw new IllegalArgumentException("thumb drawable can not be null");
        }
        this.thumbDrawable = thumb;
    }

    public Drawable getThumbDrawable() {

        return thumbDrawable;
    }

    public void setPadding(int left, int top, int right, int bottom) {

        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setPadding(int padding) {

        setPadding(padding, padding, padding, padding);
    }

    /**
     * The cast truncates: density 1.75 gives 3.5, returned as 3.
     */
    public int getDefaultPadding() {

        return (int) (Defaults.defaultInset * density);
    }

    public int getPaddingLeft() {

        return paddingLeft;
    }

    public int getPaddingTop() {

        return paddingTop;
    }

    public int getPaddingRight() {

        return paddingRight;
    }

    public int getPaddingBottom() {

        return paddingBottom;
    }

    public void setLimit(float limit) {

        this.limit = limit;
    }

    public float getLimit() {

        // Only negative values fall back, so a limit of 0 is returned as 0.
        return (this.limit < 0) ? Defaults.defaultLimit : this.limit;
    }

    /**
     * Zero or negative arguments leave the earlier value in place, so width and height can be
     * overridden separately.
     */
    public void setOverrideSize(int width, int height) {

        if (width > 0)
            cachedWidth = width;
        if (height > 0)
            cachedHeight = height;
    }

    /**
     * Stores the default when the field is zero or negative, so later calls return 2 without the
     * check firing again.
     */
    public float getStrokeWidth() {

        if (strokeWidth <= 0)
            strokeWidth = Defaults.defaultStrokeWidth;
        return strokeWidth;
    }

    /**
     * A zero or negative width ends up stored as given, and the next getStrokeWidth call replaces
     * it with the default.
     */
    public void setStrokeWidth(float strokeWidth) {

        if (strokeWidth <= 0)
            this.strokeWidth = Defaults.defaultStrokeWidth;
        this.strokeWidth = strokeWidth;
    }

    /**
     * Returns the live Rect, so changes made through it change this object's insets.
     */
    public Rect getInsets() {

        return insets;
    }

    public void setInsets(int insetLeft, int insetTop, int insetRight, int insetBottom) {

        setInsetLeft(insetLeft);
        setInsetTop(insetTop);
        setInsetRight(insetRight);
        setInsetBottom(insetBottom);
    }

    public void setChecked(boolean checked) {

        this.checked = checked;
    }

    public boolean isChecked() {

        return checked;
    }

    /**
     * Positive values are negated, so an inset of 4 and one of -4 are both stored as -4; the other
     * three sides follow the same rule.
     */
    public void setInsetLeft(int left) {

        if (left > 0)
            left = -left;
        insets.left = left;
    }

    public void setInsetTop(int top) {

        if (top > 0)
            top = -top;
        insets.top = top;
    }

    public void setInsetRight(int right) {

        if (right > 0)
            right = -right;
        insets.right = right;
    }

    public void setInsetBottom(int bottom) {

        if (bottom > 0)
            bottom = -bottom;
        insets.bottom = bottom;
    }

    /**
     * Half of getInsetWidth with integer division toward zero: insets -4 and -3 give -7 / 2 = -3.
     */
    public int getCenterX() {

        return getInsetWidth() / 2;
    }

    public int getCenterY() {

        return getInsetHeight() / 2;
    }

    /**
     * Sums two sides that the setters keep at zero or below, so the result is zero or negative
     * unless the Rect from getInsets was changed directly.
     */
    public int getInsetWidth() {

        return insets.left + insets.right;
    }

    public int getInsetHeight() {

        return insets.top + insets.bottom;
    }

    public boolean hasInsets() {

        return ((insets.left + insets.right + insets.top + insets.bottom) != 0);
    }

    /**
     * Resolves in order: override size, then the thumb drawable's positive intrinsic width, then
     * defaultSize times density; with no override or drawable at density 3 it returns 72, and a
     * density of zero or less throws instead.
     */
    int getThumbWidth() {
        int width = cachedWidth;
        if (width < 0) {
            final Drawable drawable = thumbDrawable;
            if (drawable != null) {
                int candidate = drawable.getIntrinsicWidth();
                // Drawables without an intrinsic size report -1, which falls through to the
                // density-based default.
                if (candidate > 0) {
                    return candidate;
                }
            }
            if (density > 0) {
                return (int) (Dimens.defaultSize * density);
            } else {
                throw new IllegalArgumentException("density must be a positive number");
            }
        } else {
            return width;
        }
    }

    /**
     * Same resolution as getThumbWidth, using cachedHeight and the drawable's intrinsic height.
     */
    int getThumbHeight() {
        int height = cachedHeight;
        if (height < 0) {
            final Drawable drawable = thumbDrawable;
            if (drawable != null) {
                int candidate = drawable.getIntrinsicHeight();
                if (candidate > 0) {
                    return candidate;
                }
            }
            if (density > 0) {
                return (int) (Dimens.defaultSize * density);
            } else {
                throw new IllegalArgumentException("density must be a positive number");
            }
        } else {
            return height;
        }
    }

}
