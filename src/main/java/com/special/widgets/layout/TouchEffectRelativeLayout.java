/*
 * Draws up to three optional drawables from XML attributes on top of its children: top and
 * top-highlight strips 5 dp tall along the upper edge, and a bottom strip of the same height along
 * the lower edge. The constructor resolves the drawables once, and dispatchDraw recomputes their
 * bounds from the current size on each pass. A GroupTouchListener can also claim a whole gesture
 * on its down event.
 */
package com.special.widgets.layout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.special.widgets.R;
import com.special.widgets.utils.DimensionUtils;

public class TouchEffectRelativeLayout extends RelativeLayout{
	private Drawable topForeground = null;
	private Drawable topHighlightForeground = null;
	private Drawable bottomForeground = null;

    public TouchEffectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.viewgroupForeground);
        // -1 marks an attribute that was not set. Such drawables, and any whose resource cannot be
        // found, stay null and are skipped when drawing.
        int topResId = ta.getResourceId(R.styleable.viewgroupForeground_topForeground, -1);
        int topHighlightResId = ta.getResourceId(R.styleable.viewgroupForeground_topHightLightForeground, -1);
        int bottomResId = ta.getResourceId(R.styleable.viewgroupForeground_bottomForeground, -1);
        if (topResId != -1) {
	        try {
	        	topForeground = getResources().getDrawable(topResId);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
        }
        if (topHighlightResId != -1) {
	        try {
	        	topHighlightForeground = getResources().getDrawable(topHighlightResId);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
        }
        if (bottomResId != -1) {
	        try {
	        	bottomForeground = getResources().getDrawable(bottomResId);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
        }
        // The TypedArray must be recycled once all three ids have been read.
        ta.recycle();
	}
    
    
    private GroupTouchListener groupTouchListener;
    
	public interface GroupTouchListener {
		public boolean onGroupTouch(MotionEvent ev);
	}
    
    public void setOnGroupTouchListener(GroupTouchListener listener){
    	groupTouchListener=listener;
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Only the down event is offered to the listener; if it returns true the gesture is
    	// intercepted, so the children never receive it.
    	if(ev.getAction()==MotionEvent.ACTION_DOWN&&groupTouchListener!=null&&groupTouchListener.onGroupTouch(ev)){
    		return true;
    	}
		return super.onInterceptTouchEvent(ev);
	}
    
	@Override
	public void dispatchDraw(Canvas canvas) {
		// Errors while drawing children are printed and swallowed, so the strips are still drawn.
		try{
		super.dispatchDraw(canvas);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Context context = getContext();
		if (topForeground != null) {
			// Drawing after super.dispatchDraw places the strips over the children; the highlight
			// is drawn after the plain top strip, so it covers that strip when both are set.
			topForeground.setBounds(0, 0, getWidth(), DimensionUtils.dipToPx(context, 5.0f));
			topForeground.draw(canvas);
		}
		if (topHighlightForeground != null) {
			topHighlightForeground.setBounds(0, 0, getWidth(), DimensionUtils.dipToPx(context, 5.0f));
			topHighlightForeground.draw(canvas);
		}
		if (bottomForeground != null) {
			bottomForeground.setBounds(0, getHeight() - DimensionUtils.dipToPx(context, 5.0f), getWidth(), getHeight());
			bottomForeground.draw(canvas);
		}
	}
}
