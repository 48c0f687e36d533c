/*
 * Extends a clickable text view to draw extra marks over its text. It draws a red rounded label
 * with cornerContent, an optional message-box bitmap with a flag at its corner, and a flag next to
 * the top compound drawable. After each layout, adjustTopPadding sets the top padding so that the
 * top icon and the text sit centered vertically. Setters only store a value and invalidate; onDraw
 * computes every position from the current size.
 */
package com.special.widgets.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.Nullable;

import com.special.utils.DensityUtils;

/**
 * RedPoint TextView
 */
public class RedPointTextView extends CircleClickTextView {
    /**
     * When null or empty, the red label is not drawn.
     */
    private String cornerContent;
    private Paint bitmapPaint = new Paint();
    private Paint cornerTextPaint = new Paint();
    private Paint cornerBgPaint = new Paint();
    private BitmapDrawable flagDrawable = null;
    private BitmapDrawable msgBoxDrawable = null;

    /**
     * 4dp converted to pixels. The flag beside the message box is shifted up and left by this
     * amount.
     */
    private int flagOffset;
    
    /**
     * The last height and top drawable for which the padding was adjusted; adjustTopPadding
     * returns early while both match.
     */
    private int lastHeight;
    private Drawable lastTopDrawable;

    public RedPointTextView(Context context) {
        super(context);
        initPaints(context);
    }

    public RedPointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        bitmapPaint.setAntiAlias(true);
        cornerBgPaint.setAntiAlias(true);
        cornerBgPaint.setColor(Color.parseColor("#eb5347"));
        cornerTextPaint.setTextSize(DensityUtils.spToPx(context, 12.0F));
        cornerTextPaint.setColor(0xFFFFFFFF);
        cornerTextPaint.setAntiAlias(true);
        flagOffset = DensityUtils.dpToPx(context, 4.0F);
    }

    public void setMsgBoxDrawable(int resId) {
        // A resource that is not a BitmapDrawable throws ClassCastException here. The view is
        // redrawn only when a different instance comes back.
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(resId);
        if (drawable != msgBoxDrawable) {
        	msgBoxDrawable = drawable;
            invalidate();
        }
    }

    public void setCornerContent(String content) {
        cornerContent = content;
        invalidate();
    }

    public void setCornerContentInstead(String content) {
        // Removes the flag so that only the label shows.
        clearFlagDrawable();
        setCornerContent(content);
    }

    public void setFlagDrawable(int resId) {
    	try{
    		flagDrawable = (BitmapDrawable) getResources().getDrawable(resId);
            invalidate();
        }catch (Resources.NotFoundException e) {
            // A missing resource is logged and the previous flag stays in place.
            Log.e("Raphael", "" + e);
        }
    }

    public void clearFlagDrawable() {
        flagDrawable = null;
        invalidate();
    }
    
    public void adjustTopPadding() {
        //view的高度已经测量完毕，可以通过getHeight()得到了
        int viewHeight = getHeight();
    	Drawable[] drawables = getCompoundDrawables();
    	Drawable topDrawable = drawables[1];
        
        // setPadding below triggers another layout and so another call; this check ends that loop.
        if (lastHeight == viewHeight && lastTopDrawable == topDrawable) {//保证不被重复处理
            return;
        }
        //标记为已经调整过
        lastHeight = viewHeight;
        lastTopDrawable = topDrawable;
        // Uses the drawable's bounds, which setCompoundDrawablesWithIntrinsicBounds sets to its
        // intrinsic size.
        int iconHeight = (topDrawable == null) ? 0 : topDrawable.getBounds().height(); //针对带icon的情况
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        int padding = getCompoundDrawablePadding();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// Example: height 120, icon 48, drawable padding 8, text 20 gives (120-48-8-20)/2 = 22.
		// The result goes negative when the content is taller than the view.
		int newTopPadding = (lastHeight - iconHeight - padding - textHeight)/2;
		setPadding(getPaddingLeft(), newTopPadding, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        adjustTopPadding();
    }
    
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(cornerContent)) {
            // The label starts at 3/5 of the width and 1/4 of the height; in a 100×80 view that is
            // (60, 20). It is as wide as the text plus 3dp on each side and as tall as the text's
            // full font box.
            int rectLeft = 0 + getWidth() * 3 / 5;
            int rectTop = 0 + (int) (getHeight() * 0.25);
            int padding = DensityUtils.dpToPx(getContext(), 3f);
            Paint.FontMetrics fm = cornerTextPaint.getFontMetrics();
            int contentWidth = (int) cornerTextPaint.measureText(cornerContent);
            int textHeight = (int) Math.ceil(fm.bottom - fm.top);
            int rectRight = rectLeft + contentWidth + 2 * padding;
            int rectBottom = rectTop + textHeight;
            int height = rectBottom - rectTop;
            int rectRadius = DensityUtils.dpToPx(getContext(), 5f);
            canvas.drawRoundRect(new RectF(rectLeft, rectTop, rectRight, rectBottom), rectRadius, rectRadius, cornerBgPaint);

            int startX = rectLeft + (rectRight - rectLeft - contentWidth) / 2;
            // Because the box height equals textHeight, the centering term is 0 and the baseline
            // is placed fm.bottom above the box bottom, so the glyphs fill the box.
            float startY = rectTop + (height - (height - textHeight) / 2 - fm.bottom);
            canvas.drawText(cornerContent, startX, startY, cornerTextPaint);
        }

        if (msgBoxDrawable != null) {
        	if(msgBoxDrawable.getBitmap() != null) {
        		// The bitmap is scaled into the box from (width/5, height/3) to (width/2,
        		// height*3/5); in a 100×90 view that is (20, 30, 50, 54).
        		canvas.drawBitmap(msgBoxDrawable.getBitmap(), null, new Rect(getWidth() / 5, getHeight() / 3, getWidth() / 2, getHeight() * 3 / 5), bitmapPaint);
        	}
        	
            if (flagDrawable != null && flagDrawable.getBitmap() != null) {
                // The flag's corner sits at the message box's top-right corner, moved up and left
                // by flagOffset, and is clipped to the view's edges.
                int flagDrawableStartX = getWidth() / 2 - flagOffset;
                int flagDrawableStartY = getHeight() / 3 - flagOffset;
                int flagDrawableRight = Math.min(flagDrawableStartX + flagDrawable.getIntrinsicWidth(), this.getWidth());
                int flagDrawableBottom = Math.min(flagDrawableStartY + flagDrawable.getIntrinsicHeight(), this.getHeight());
                canvas.drawBitmap(flagDrawable.getBitmap(), null, new Rect(flagDrawableStartX, flagDrawableStartY, flagDrawableRight, flagDrawableBottom), bitmapPaint);
            }
        }
        
        // This flag is drawn independently of the message-box one, so when both apply the same
        // flag bitmap appears twice.
        if (flagDrawable != null && flagDrawable.getBitmap() != null) {
        	Drawable[] drawables = getCompoundDrawables();
        	Drawable topDrawable = drawables[1];
        	if(topDrawable != null) {
        		Paint.FontMetrics fm = getPaint().getFontMetrics();
        		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);        		
        		// Assumes the icon and the text are stacked and centered with no gap. The flag
        		// starts at the icon's right edge; in a 100 wide view with a 40 wide icon it
        		// starts at x = 30 + 40 = 70.
        		int topDrawableTop = (getHeight() - topDrawable.getIntrinsicHeight() - textHeight)/2;
        		int flagDrawableStartX = (getWidth() - topDrawable.getIntrinsicWidth())/2 + topDrawable.getIntrinsicWidth();
                int flagDrawableStartY = topDrawableTop;
                int flagDrawableRight = Math.min(flagDrawableStartX + flagDrawable.getIntrinsicWidth(), this.getWidth());
                int flagDrawableBottom = Math.min(flagDrawableStartY + flagDrawable.getIntrinsicHeight(), this.getHeight());
                canvas.drawBitmap(flagDrawable.getBitmap(), null, new Rect(flagDrawableStartX, flagDrawableStartY, flagDrawableRight, flagDrawableBottom), bitmapPaint);
        	}
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {            
        // Bounds are set from intrinsic sizes before they are applied, which gives
        // adjustTopPadding a real icon height to read.
        if (left != null) {
            left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
        }
        if (right != null) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        if (top != null) {
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, bottom.getIntrinsicWidth(), bottom.getIntrinsicHeight());
        }
        setCompoundDrawables(left, top, right, bottom);
    }
}
