/*
 * Lets a vertical drag resize pushView between minHeight and maxHeight while the attached ListView
 * is scrolled to its top. onInterceptTouchEvent records the down point and decides when a drag
 * becomes a push by setting isPushing. onTouchEvent then changes the height on each move and, on
 * release, snaps it to maxHeight or minHeight through applyHeight, which also reports progress and
 * can fade a title view. setPushView and setPushHeight must be called before setSupportPush(true),
 * because interception dereferences pushView and listView and compares against the heights.
 */
package com.special.widgets.layout;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PushRelativeLayout extends RelativeLayout
{

    private int minHeight;

    private int maxHeight;

    /**
     * downY is the press position that swipe-up mode compares on release; lastY is the previous
     * move position, so each move applies only the delta since the last event.
     */
    private float downY;

    private float lastY;

    private int startHeight;

    private View pushView;

    private ListView listView;

    private boolean isPushing = false;

    private boolean supportPush = false;
    
    private Animator.AnimatorListener titleAnimatorListener = null;
    
    private PushStatusListener statusListener = null;
    
    private View titleView = null;
    
    /**
     * Scaled system touch slop; vertical travel at or below this many pixels never starts a push.
     */
    private int touchSlop;
    
    private float touchDownY;
    private float touchDownX;
    
    private boolean fadeTitle = false;
    
    private float titleTextSize = 0;

    private boolean isSwipeUpMode = false;
    
    /**
     * Set through setMinHight; it shrinks the span used for progress so onProgress reaches 1.0
     * that many pixels before maxHeight.
     */
    private int pushThreshold = 0;
    
    public PushRelativeLayout(Context context) {
        super(context);
        initTouchSlop();
    }

    public PushRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public PushRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop();
    }
    
    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!supportPush)
        {
            return false;
        }
        final int action = ev.getAction();
        // A downward move is left to the ListView unless its first item is visible and not
        // scrolled above the list's top edge; only then may this layout take the gesture.
        if (action == MotionEvent.ACTION_MOVE && (ev.getY() - touchDownY) > 0) {
            //下拉
            if (!(listView.getFirstVisiblePosition() == 0)) {
                //第一项都没有显示不拦死消息
                return false;
            }
            View topChildView = listView.getChildAt(0);
            if (topChildView != null) {
                if (topChildView.getTop() < 0) {
                    //响应listview消息，不拦截
                    return false;
                }
            }
        }
        switch (action)
        {
        	//这里不拦截UP消息
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing isPushing here means the next gesture must pass the slop test again
                // before it is intercepted.
                isPushing = false;
                return false;
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                startHeight = pushView.getHeight();
                touchDownY = ev.getY();
                touchDownX = ev.getX();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (isPushing)
                {//已经在处理PUSH事件,直接拦截
                    return true;
                }

                float nowY = ev.getY();
                float nowX = ev.getX();
                // Direction is reported on every move that arrives before a push starts, so
                // listeners may be called many times in one gesture.
                if (touchDownY > nowY) {
                    //swipe up;
                    if (statusListener != null) {
                        statusListener.onSwipeUp();
                    }
                } else {
                    //swipe down;
                    if (statusListener != null) {
                        statusListener.onSwipeDown();
                    }
                }
                // At full height an upward drag cannot grow pushView further, so the gesture is
                // left to the children.
                if (pushView.getHeight() == maxHeight && (nowY < touchDownY)) {
                    isPushing = false;
                    
                    return false;
                }
                // A push starts only when vertical travel exceeds the slop and outweighs
                // horizontal travel; for example, with a slop of 8 px, dy 12 and dx 5 intercepts,
                // while dy 12 and dx 20 does not.
                if (Math.abs(nowY - touchDownY) > touchSlop
                        && Math.abs(nowY - touchDownY) > Math.abs(nowX - touchDownX)) {
                    isPushing = true;
                    return true;
                }
                return false;
        }
        return false;
    }

	@Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning false when no push is active lets the event go back up to the parent.
        if (!isPushing)
        {
        	//交给父类处理
            return false;
        }
        float offset;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                startHeight = pushView.getHeight();//获取当前大小
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPushing = false;
                
                boolean trigger;
                float nowY = ev.getY();
                // Swipe-up mode expands whenever the finger ends above where it went down.
                // Otherwise the height must exceed minHeight by more than a third of the range:
                // min 100 and max 400 give a bar of 100 by integer division, so 250 expands and
                // 180 collapses.
                if (isSwipeUpMode) {
                    if (downY > nowY) {
                        trigger = true;
                    } else {
                        trigger = false;
                    }
                } else {
                    if ((pushView.getHeight() - minHeight) > ((maxHeight - minHeight) / 3)) {
                        trigger = true;
                    } else {
                        trigger = false;
                    }
                }
                
                if (trigger){
                	applyHeight(maxHeight);
                } else {
                	applyHeight(minHeight);
                }                
                
                break;
            case MotionEvent.ACTION_MOVE:
                nowY = ev.getY();
                // Dividing by 1.5 makes the height change more slowly than the finger moves.
                // Moving up grows the view and moving down shrinks it: from lastY 100 to 130 the
                // offset is 20, so the height drops by 20 before clamping.
                offset = (nowY - lastY) / 1.5f;
                lastY = nowY;
                LayoutParams params = (LayoutParams) pushView.getLayoutParams();
                // The compound assignment truncates the float result back to the int height.
                params.height += -offset;
                if (params.height < minHeight) {
                    params.height = minHeight;
                } else if (params.height > maxHeight) {
                    params.height = maxHeight;
                }
                pushView.setLayoutParams(params);
                if (params.height > 0 && params.height < minHeight) {
                    //滑动
                    listView.setSelection(0);
                }
                break;
            default:
                return false;
        }
        return true;
    }
    public void setTitleAnimator(Animator.AnimatorListener titleAnimator){
		this.titleAnimatorListener = titleAnimator;
    }
    /**
     * 将 pushView 的高度限制在最小和最大高度之间并应用，同时通知进度
     * 
     * @param height 目标高度
     */
    @SuppressLint("NewApi")
	private void applyHeight(int height)
    {
        if (height > maxHeight)
        {
            height = maxHeight;
        }
        if (height < minHeight)
        {
            height = minHeight;
        }
        if (statusListener != null) {
        	float percent = 0;
        	// When height plus pushThreshold reaches maxHeight, progress is pinned at 1. Otherwise
        	// it is measured over the range minus the threshold: min 100, max 400, threshold 50
        	// and height 250 give 150 / 250 = 0.6.
        	if (maxHeight <= (height + pushThreshold)) {
        		percent = 1.0f;
        	} else {
        		percent = (float) (height - minHeight )/(maxHeight - minHeight - pushThreshold);
        	}
        	statusListener.onProgress(percent);
        }
        float alpha;
        // Alpha runs opposite to height, 1 at minHeight and 0 at maxHeight, so the title fades as
        // the view expands.
        alpha = 1.0f - (float) (height - minHeight) / (maxHeight - minHeight);
        if (fadeTitle) {
	        // A TextView title has both its text color alpha and its text size scaled by the
	        // factor; any other view uses view alpha.
	        if(titleView instanceof TextView){
	        	//颜色渐变
	        	ColorStateList color = ((TextView)titleView).getTextColors();
	        			color = color.withAlpha((int)((alpha <0?0:alpha) * 255));
	        	((TextView)titleView).setTextColor(color);
	        	((TextView)titleView).setTextSize(titleTextSize*alpha);
	        }else{
	            titleView.setAlpha(alpha);
	        }
        }
        LayoutParams params = (LayoutParams) pushView.getLayoutParams();
        params.height = height;
        // Reassigning the params requests a new layout so the new height takes effect.
        pushView.setLayoutParams(params);
    }

    public void setSupportPush(boolean supportPush)
    {
        this.supportPush = supportPush;
    }

    public void setPushView(View pushView, ListView listView)
    {
        this.pushView = pushView;
        this.listView = listView;
    }

    public void setPushHeight(int minHeight, int maxHeight)
    {
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }
    
    public PushStatusListener getOnStatusChangeListener(){
    	return statusListener;
    }
    
    public void setOnStatusChangeListener(PushStatusListener statusListener){
    	this.statusListener = statusListener;
    }
    public void setMinHight(int minHeight){
    	// Stores the progress threshold, not the minimum height, which setPushHeight sets.
    	this.pushThreshold = minHeight;
    }
    /**
     * 回调的就是当前高度占全部高度的百分比
     * 如果是向上滑动：  0.0 -> 1.0
     * 如果是向下滑动：  1.0 -> 0.0
     *
     */
    public static interface PushStatusListener{
    	void onSwipeUp();
    	void onSwipeDown();
    	void onProgress(float percent);
    }
    
}
