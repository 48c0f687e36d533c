/*
 * Draws one text string in an icon font loaded from the app assets, as a drawable sized to the
 * measured text box, padded up to at least the text size in each direction. Callers use
 * createFromType or createIcon, which turn a dp size into pixels and call setIcon. setIcon stores
 * the text, color and size, and updateIcon then syncs the paint, measures the text, grows the box
 * with expandBounds and sets it as the bounds. draw places the glyph so that the top-left of that
 * box sits at the canvas origin.
 */
package com.cm.content.onews.icon;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

public class IconDrawable extends Drawable {
    
    /**
     * Returns null when either argument is null; otherwise the enum's size is treated as dp.
     */
    public static IconDrawable createFromType(Context context, NewsIconType type) {
        if (context == null || type == null) {
            return null;
        }
        
        return createIcon(context, type.getText(), type.getColor(), type.getSize());
    }
    
    /**
     * The context must be non-null. textSize is in dp, so 25 dp at density 2 becomes 50 px before
     * it reaches setIcon.
     */
    public static IconDrawable createIcon(Context context, String text, int color, float textSize) {
        IconDrawable drawable = new IconDrawable(context);
        drawable.setIcon(text, color, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize, context.getResources().getDisplayMetrics()));
        
        return drawable;
    }
    
    private TextPaint paint;

    private Rect textBounds;

    private String text = "";

    private float textSize;

    private ColorStateList colors;

    private boolean dirty;
    
    public IconDrawable(Context context) {
        paint = new TextPaint();
        try {
            // If the font cannot be loaded, the error is printed and the paint keeps its default
            // typeface, so the text still draws but not as the icon glyph.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/news_icon.ttf");
            paint.setTypeface(tf);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);

        textBounds = new Rect();
    }

    public void setIcon(String text, int color, float textSize) {
        this.text = text;
        if (this.text == null) {
            this.text = "";
        }
        
        // A single empty state set matches every state, so the icon gets the same color whatever
        // the drawable state.
        int[][] states = new int[][] { new int[0] };
        colors = new ColorStateList(states, new int[] { color });
        if (colors == null) {
            colors = ColorStateList.valueOf(Color.TRANSPARENT);
        }
        
        this.textSize = textSize;
        // Passing true for both flags forces a re-measure and a redraw even when the size and
        // color are unchanged.
        updateIcon(true, true);
    }


    private void updateIcon(boolean force, boolean stateChanged){
        boolean colorChanged = updateColor(getState());
        boolean sizeChanged = Float.compare(paint.getTextSize(), textSize) != 0;
        if (sizeChanged) {
            paint.setTextSize(textSize);
        }
        if (sizeChanged || force) {
        	// When the box differs from the current bounds, setBounds below calls onBoundsChange,
        	// which sets dirty back to true and so triggers invalidateSelf at the end.
        	dirty = false;
            paint.getTextBounds(text, 0, text.length(), textBounds);
            expandBounds(textBounds, (int) textSize);
            setBounds(textBounds);
        }
        if (colorChanged || stateChanged || dirty) {
        	invalidateSelf();
        }
    }
    
    /** Grows the bounds evenly on both sides to at least the given size */
    private static void expandBounds(Rect bounds, int height){
    	// The same minimum is applied to width and height. For width 21 and a minimum of 30, dff
    	// is 9, left moves out by 4 and right by 5, so an odd extra pixel goes to the right or
    	// bottom.
    	int h = bounds.width();
    	if(height > h){
    		int dff = height - h;
    		int dl = dff/2;
    		bounds.left = bounds.left - dl;
    		int dr = dff-dl;
    		bounds.right = bounds.right + dr;
    	}
    	h = bounds.height();
    	if(height > h){
    		int dff = height - h;
    		int dl = dff/2;
    		bounds.top = bounds.top - dl;
    		int dr = dff-dl;
    		bounds.bottom = bounds.bottom + dr;
    	}
    }

    private boolean updateColor(int[] state) {
        final int color = paint.getColor();
        // Falls back to the list's default color when no entry matches, and returns true only if
        // the paint color actually changed.
        final int colorForState = colors.getColorForState(state, colors.getDefaultColor());
        if (color != colorForState) {
            paint.setColor(colorForState);
            return true;
        }
        return false;
    }

    @Override
    public boolean isStateful() {
        return colors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // The return value tells the framework whether a redraw is needed.
        return updateColor(state);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    /**
	 * @see android.graphics.drawable.Drawable#getOpacity()
	 */
	@Override
	public int getOpacity() {
		// Translucent because the pixels around the glyph stay transparent.
		return PixelFormat.TRANSLUCENT;
	}

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Records that the bounds changed, so the next updateIcon call invalidates.
        dirty = true;
    }

    @Override
    public int getIntrinsicWidth() {
        // This is the measured and padded box, so after setIcon it is at least (int) textSize.
        return textBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.height();
    }

    @Override
    public void draw(Canvas c) { 
        // Text bounds are relative to the baseline origin, with top usually negative, so drawing
        // at (-left, -top) puts the box's top-left at (0,0). The drawable's own bounds offset is
        // not applied.
        c.drawText(text, -textBounds.left, -textBounds.top, paint);
    }
}
