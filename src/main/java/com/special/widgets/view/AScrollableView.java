/*
 * A horizontal pager that lays its children side by side, one child width per page, and lets the
 * user drag between them, snapping to a page on release. A gesture flows from
 * onInterceptTouchEvent, which claims clearly horizontal drags, to onTouchEvent, which moves the
 * scroll inside leftBound..rightBound and feeds the edge glows. On release, onTouchEvent picks a
 * target page from velocity or position, and snapToScreen records it in pendingScreen and starts
 * the OverScroller. computeScroll plays the animation and, once it ends, commits pendingScreen to
 * currentScreen and notifies the listener. setSelection jumps without animation; before the view
 * has a width, the jump is deferred through pendingSnap to onSizeChanged.
 */
package com.special.widgets.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;
import androidx.core.widget.EdgeEffectCompat;

/**
 * About AScrollableView can drag horizontal.
 *  
 */
public class AScrollableView extends ViewGroup {
	/** The display metrics. */
	private static DisplayMetrics displayMetrics;

	/**
	 * Classifies the screen density into a bucket number.
	 */
	public static int getScreenType() {
		// Buckets densityDpi: up to 120 gives 1, up to 160 gives 2, up to 240 gives 3, up to 320
		// gives 4, up to 480 gives 5, anything above 480 gives 6, and zero or negative gives 7;
		// for example 420 dpi gives 5. It reads the static displayMetrics set in init, so a view
		// must have been constructed first.
		int screenType = 0;
		if( displayMetrics.densityDpi > 240 && displayMetrics.densityDpi <= 320 ){
			screenType = 4;
		}else if( displayMetrics.densityDpi > 320 && displayMetrics.densityDpi <= 480 ) {
			screenType = 5;
		}else if( displayMetrics.densityDpi > 480 && displayMetrics.densityDpi <= 640 ) {
			screenType = 6;
		}else if( displayMetrics.densityDpi > 160 && displayMetrics.densityDpi <= 240 ) {
			screenType = 3;
		}else if( displayMetrics.densityDpi > 120 && displayMetrics.densityDpi <= 160 ) {
			screenType = 2;
		}else if( displayMetrics.densityDpi <= 120 && displayMetrics.densityDpi > 0 ) {
			screenType = 1;
		}else if( displayMetrics.densityDpi > 640 ) {
			screenType = 6;
		}else if( displayMetrics.densityDpi <= 0 ) {
			screenType = 7;
		}
		
		return screenType;
	}
	
	/** The flinge speed limit. */
	private static int flinge_speed_limit=0;
	
	/** The scroller. */
	private OverScroller scroller;
	
	/** The velocity tracker. */
	private VelocityTracker velocityTracker;
	
	/** The touch state. */
	private int touchState;
	
	/**
	 * The slop is the distance in pixels a finger must travel before a drag starts; the maximum
	 * fling velocity caps VelocityTracker readings on release.
	 */
	private int touchSlop, maxFlingVelocity;
	
	/** The current screen. */
	protected int currentScreen;
	
	/**
	 * Holds tan(60°), about 1.732; isHorizontalSwipe compares |dy/dx| against it.
	 */
	private double swipeSlopeLimit;

	private int animationDuration;
	
	/** The pending screen. */
	private int pendingScreen;
	
	/**
	 * Edge glows exist only while over-scroll mode is not NEVER; the two are created and dropped
	 * together, and dispatchDraw skips them when null.
	 */
	private EdgeEffectCompat leftGlow;
	
	private EdgeEffectCompat rightGlow;
	
	/**
	 * Pixels of overscroll pulled during the current gesture; from 80 on, further pulls add no
	 * intensity. It is reset on UP and CANCEL.
	 */
	private int overscrollCount;
	
	/** the percent of overscroll (rubber band) in the edges of ScrollableView */
	private float edgeFraction = 0f;
	
	/**
	 * Lowest allowed scroll X, which is zero or negative when edgeFraction allows rubber-banding
	 * past the first page.
	 */
	private int leftBound;
	
	/**
	 * Highest allowed scroll X during a drag.
	 */
	private int rightBound;
	
	private int scrollExtent;
	
	/** The pending scroll. */
	private boolean pendingSnap;
	
	/** The first layout. */
	private boolean firstLayout;
	
	
	private int initialScreen;
	
	
	/**
	 * Gets onScreenSelected when a snap starts, onViewSwitched when the current page changes, and
	 * onScroll on every scrollTo inside the content range.
	 */
	private OnViewSwitchListener switchListener;
	
	
	/**
	 * The last touch position. While dragging it is moved to each new event, so onTouchEvent's dX
	 * is the per-event step.
	 */
	PointF downPoint;
	
	
	/**
	 * The down position shifted by touchOffset when a drag starts. The dragged scroll is
	 * scrollStartX plus (anchorPoint.x minus the finger x), so the page does not jump by the slop
	 * distance.
	 */
	PointF anchorPoint;

	/**
	 * Plus or minus touchSlop, by drag direction; computeTargetScreen subtracts it from the
	 * release position.
	 */
	float touchOffset;
	
	/** The initial scroll x. */
	int scrollStartX;
	/** The scroll enabled. */
	boolean scrollEnabled;
	
	
	/**
	 * A one-shot listener that re-applies the current page on the next global layout.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// It removes itself before setSelection, because setSelection requests another layout
			// and would otherwise fire it again.
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
			setSelection(currentScreen);
		}
	};
	
	/**
	 * Interface definition for a callback to be invoked when the current view
	 * changes.
	 */
	public interface OnViewSwitchListener {
		
		/**
		 * Called when the current view changes to a new view.
		 * 
		 * @param view
		 *            the newly switched to view
		 * @param position
		 *            the position of the view
		 */
		void onViewSwitched(View view, int position);
		
		
		/**
		 * Receives (childWidth − scrollX) / childWidth; for example, width 1000 and scrollX 500
		 * give 0.5, and scrollX 2000 gives −1.
		 */
		void onScroll(float percent);
		
		/**
		 * Receives the clamped target page as the snap animation starts, before onViewSwitched
		 * fires at its end.
		 */
		void onScreenSelected(int position);
	}
	
	/**
	 * Instantiates a new a scrollable view.
	 * 
	 * @param context
	 *            the context
	 */
	public AScrollableView(Context context) {
		super(context);
		init();
	}

	/**
	 * Instantiates a new a scrollable view.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public AScrollableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	
	/**
	 * Initialize due parameters for scrollable view.
	 */
	private void init() {
		touchState = 0;
		currentScreen = 0;
		// −1 means no snap is waiting to be committed by computeScroll.
		pendingScreen = -1;
		firstLayout = true;
		scrollEnabled = true;
		initialScreen = -1;
		downPoint = new PointF();
		anchorPoint = new PointF();
		// Static, so it is shared by every instance; getScreenType depends on it.
		displayMetrics = getResources().getDisplayMetrics();
		// The fallback animation speed in pixels per second for non-fling releases; for example,
		// density 3 gives 3300.
		flinge_speed_limit = (int)(1100 * displayMetrics.density);
		animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime); 
		scroller = new OverScroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		swipeSlopeLimit = Math.tan(degreesToRadians(60.0));
		// The starting page ends as index 1, so the first onSizeChanged scrolls to the second
		// child.
		currentScreen = 1;
	}
	
	
	/**
	 * Emulate over-scroll mode along X axis as well
	 */
	@Override
	public void setOverScrollMode(int overScrollMode) {
		// The glows are allocated lazily as a pair; turning the mode to NEVER releases and drops
		// both.
		if (overScrollMode != OVER_SCROLL_NEVER) {
			if (leftGlow == null) {
				Context context = getContext();
				leftGlow = new EdgeEffectCompat(context);
				rightGlow = new EdgeEffectCompat(context);
			}
		} else {
			if (leftGlow != null) {
				leftGlow.onRelease();
				leftGlow = null;
			}
			if (rightGlow != null) {
				rightGlow.onRelease();
				rightGlow = null;
			}
		}
		super.setOverScrollMode(overScrollMode);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		// Takes the spec sizes as its own size whatever the mode, then measures each child against
		// the same specs.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec); 
		}

		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Places visible children left to right from the left padding at their measured widths;
		// GONE children take no space. Page arithmetic elsewhere assumes each child is
		// getChildWidth() wide.
		int childLeft = this.getPaddingLeft();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, getPaddingTop(), childLeft
						+ childWidth, getPaddingTop() + child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		
		// The bounds depend on width and child count, so they are recomputed on every layout.
		updateScrollBounds();
	}
	
	
	private void updateScrollBounds() {
		int width = getChildWidth();
		// Example with 3 children 1000 wide and edgeFraction 0.1: scrollExtent is 2100, leftBound
		// −100, and rightBound 2200. With edgeFraction 0, the bounds are 0 and 2000.
		scrollExtent = (int) ((getChildCount() - 1) * width + (float) width * edgeFraction);
		leftBound = -(int) (width * edgeFraction);
		rightBound = scrollExtent - leftBound;
	}
	
	
	private int getWidthPadding() {
		return getPaddingLeft() + getPaddingRight();
	}
	
	/**
	 * Return the width of the view taking into account the padding requirements
	 * 
	 * @return the width in pixels less the left and right decorations
	 */
	public int getChildWidth() {
		// This is zero before the first layout, which setVisibleView and scrollTo check for.
		return getWidth() - getWidthPadding();
	}
	
	/**
	 * Return the sum of the top and bottom padding.
	 * 
	 * @return the vertical padding in pixels
	 */
	private int getHeightPadding() {
		return getPaddingTop() + getPaddingBottom();
	}
	
	/**
	 * Return the height of the view taking into account the padding
	 * requirements.
	 * 
	 * @return the height in pixels less the top and bottom decorations
	 */
	public int getChildHeight() {
		return getHeight() - getHeightPadding();
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first size change jumps straight to currentScreen without animating.
		if (firstLayout) {
			scrollViewTo(this, currentScreen * getChildWidth());
			firstLayout = false;
		}
		// A snap deferred by setVisibleView is applied only when the new size is taller than wide;
		// otherwise pendingSnap stays set.
		if (w < h) {
			if (pendingSnap) {
				pendingSnap = false;
				scrollViewTo(this, currentScreen  * getChildWidth());
			}
		}
	
	}
	
	/**
	 * Scroll view to.
	 * 
	 * @param view
	 *            the view
	 * @param scrollPosition
	 *            the scroll position
	 */
	public void scrollViewTo(View view, int scrollPosition) {
		if (Build.VERSION.SDK_INT >= 14) {
			view.setScrollX(scrollPosition);
		} else {
			view.scrollTo(scrollPosition, view.getScrollY());
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			boolean r = super.dispatchTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// On UP, if no animation is running and the scroll rests between pages (for
				// example width 1000 and scrollX 1500 leave 500), it snaps to the nearest page,
				// even when a child handled the event.
				if (scroller.isFinished() && getScrollX() % getChildWidth() != 0) {
					snapToNearest();
				}
			}
			return r;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	public void setScrollEnable(boolean enabled) {
		// When false, both touch handlers return false at once, so all events go to the children.
		scrollEnabled = enabled;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (getChildCount() == 0 || !scrollEnabled) {
			return false;
		}

		// One tracker is shared by both handlers; it is recycled only after a dragged UP.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getActionMasked();
		float x = ev.getX(), y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// A new touch stops any snap in progress; afterwards the scroller reports finished, so
			// touchState becomes 0.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			downPoint.x = x;
			scrollStartX = getScrollX();
			downPoint.y = y;
			anchorPoint.set(downPoint);
			touchState = (scroller.isFinished() ? 0 : 1);
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			float dX = downPoint.x - x;
			float dY = downPoint.y - y;

			// Intercepts only when horizontal travel beats both the slop and the vertical travel;
			// for example, slop 16, dX 20 and dY 5 start a drag. downPoint is reset so later
			// deltas count from here.
			if (Math.abs(dX) > touchSlop && Math.abs(dX) > Math.abs(dY)) {
				touchState = 1;
				downPoint.set(x, y);

				if (dX < 0) {
					touchOffset = touchSlop;
				} else if (dX > 0) {
					touchOffset = -touchSlop;
				} else {
					touchOffset = 0;
				}

				// Example with slop 16: a finger 20 px right of down gives an anchor 16 px right
				// of it, so the drag counts −4, not −20.
				anchorPoint.offset(touchOffset, 0f);
			}
			break;
		}
		default:
			break;
		}
		// Returning true once dragging takes the gesture away from the children.
		return touchState == 1;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0 || !scrollEnabled) {
			return false;
		}
		
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);

		final int action = ev.getActionMasked();
		float x = ev.getX(), y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:{
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			scrollStartX = getScrollX();
			downPoint.x = x;
			downPoint.y = y;
			anchorPoint.set(downPoint);
			touchState = (scroller.isFinished() ? 0 : 1);
			break;
		}
		case MotionEvent.ACTION_MOVE:{

			int dX = (int) (downPoint.x - x);
			int dY = (int) (downPoint.y - y);

			boolean xMoved = Math.abs(dX) > touchSlop;
			// True when vertical travel stays under the slop, so a drag starts here only for
			// near-horizontal moves.
			boolean yMoved = Math.abs(dY) < touchSlop;

			if (touchState != 1 && xMoved && yMoved) {
				touchState = 1;

				if (dX < 0) {
					touchOffset = touchSlop;
				} else if (dX > 0) {
					touchOffset = -touchSlop;
				} else {
					touchOffset = 0;
				}
				anchorPoint.offset(touchOffset, 0f);
			}

			if (touchState == 1) {
				downPoint.x = x;
				downPoint.y = y;
				// dx is the total drag measured from the anchor, while dX above is the step since
				// the previous event.
				final float dx = anchorPoint.x - downPoint.x;
				final float dy = anchorPoint.y - downPoint.y;

				if (isHorizontalSwipe(dx, dy)) {
					// Example: scrollStartX 1000 and dx 300 give 1300, which is then clamped to
					// leftBound..rightBound.
					int scrollToPos = Math.round(scrollStartX + dx);

					scrollTo(Math.max(leftBound, Math.min(scrollToPos, rightBound)), 0);
					
					final int overscrollMode = getOverScrollMode();
					// Glows are fed only with mode ALWAYS, or IF_CONTENT_SCROLLS when there is
					// room to scroll. The unclamped scrollToPos shows how far the finger has gone
					// past a bound.
					if (overscrollMode == OVER_SCROLL_ALWAYS
							|| (overscrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS) && rightBound > 0 ) {
						final EdgeEffectCompat leftGlow = this.leftGlow;
						final EdgeEffectCompat rightGlow = this.rightGlow;
						if (leftGlow != null && rightGlow != null) {
							if (scrollToPos < leftBound) {
								if (overscrollCount < 80) {
									overscrollCount += Math.abs(dX);
									// Pull intensity is step divided by width; for example, a 20
									// px step on a 1000-wide view pulls 0.02.
									leftGlow.onPull(Math.abs(dX) * 1.0f / getWidth());
								} else {
									leftGlow.onPull(0.f);
								}

								if (!rightGlow.isFinished()) {
									rightGlow.onRelease();
								}
							} else if (scrollToPos > rightBound) {
								if (overscrollCount < 80) {
									overscrollCount += Math.abs(dX);
									rightGlow.onPull(dX * 1.0f / getWidth());
								} else {
									rightGlow.onPull(0.f);
								}
								if (!leftGlow.isFinished()) {
									leftGlow.onRelease();
								}
							}
							// Redraw is requested only while either glow is still animating.
							if (!leftGlow.isFinished() || !rightGlow.isFinished()) {
								ViewCompat.postInvalidateOnAnimation(this);
							}
						}
					}
				} else {
					// A drag that fails isHorizontalSwipe is turned into a CANCEL for the same
					// pointer and run through this method, which snaps to the nearest page and
					// resets state.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
					onTouchEvent(cancel);
					cancel.recycle();
				}

				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:{

			if (touchState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				// Velocity is in pixels per second, capped at maxFlingVelocity.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

				int velocityX = (int) velocityTracker.getXVelocity();
				int velocityY = (int) velocityTracker.getYVelocity();

				final float dx = anchorPoint.x - x;

				// the density-scaled velocity is only used for the fling thresholds
				int scaledVelocityX = velocityX;
				// Buckets 5 and 6 divide by density (times 0.9 for bucket 6); for example, 2000
				// px/s at density 3 in bucket 5 becomes 666, below the fling threshold.
				int screenType = getScreenType();
				switch (screenType) {
				case 5:
					scaledVelocityX = (int) (velocityX / displayMetrics.density);
					velocityY = (int) (velocityY / displayMetrics.density);
					break;
				case 6:
					scaledVelocityX = (int) (velocityX / (displayMetrics.density * 0.9f));
					velocityY = (int) (velocityY / (displayMetrics.density * 0.9f));
					break;
				}
				
				// A fast rightward fling (positive X) goes back one page if the finger ended right
				// of the anchor, and otherwise stays. A fast leftward fling mirrors this. Both are
				// limited by vertical velocity.
				final boolean isNextScreen = scaledVelocityX > 680 && velocityY < 2040;
				final boolean isPreScreen = scaledVelocityX < -680 && velocityY > -2040;
				
				if (isNextScreen) {
					if (dx < 0) {
						snapToScreen(currentScreen - 1, velocityX);
					} else {
						snapToScreen(currentScreen, velocityX);
					}
				} else if (isPreScreen) {
					if (dx > 0) {
						snapToScreen(currentScreen + 1, velocityX);
					} else {
						snapToScreen(currentScreen, velocityX);
					}
				} else {
					// Without a fling, the target comes from the release position and is animated
					// at the fallback speed.
					snapToScreen(computeTargetScreen(getScrollX()), flinge_speed_limit);
				}

				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
			} else {
				// With no drag, any leftover offset is still snapped to a page.
				snapToNearest();
			}

			touchState = 0;
			
			if (leftGlow != null) {
				leftGlow.onRelease();
			}
			if (rightGlow != null) {
				rightGlow.onRelease();
			}
			
			overscrollCount = 0;
			touchOffset = 0f;
			break;
		}
		case MotionEvent.ACTION_CANCEL:{
			// Cancel snaps to the nearest page and clears all gesture state, including the glows.
			snapToNearest();
			anchorPoint.set(0f, 0f);
			downPoint.set(0f, 0f);
			touchState = 0;
			if (leftGlow != null) {
				leftGlow.onRelease();
			}
			if (rightGlow != null) {
				rightGlow.onRelease();
			}
			overscrollCount = 0;
			touchOffset = 0f;
			break;
		}
		default:
			break;
		}
		return true;
		
	}
	
	/**
	 * Override this method to customize O/S draw event on redraw (in order to draw over screen)
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Glows are drawn after the children so they overlay them.
		super.dispatchDraw(canvas);
		int scrollX = getScrollX();

		final EdgeEffectCompat leftGlow = this.leftGlow;
		if (leftGlow != null && !leftGlow.isFinished()) {
			final int restoreCount = canvas.save();
			final int height = getHeight() - getPaddingTop() - getPaddingBottom();
			// Rotating 270° and translating by min(0, scrollX) places the left glow along the left
			// edge at the current scroll.
			canvas.rotate(270);
			canvas.translate(-height + getPaddingTop(), Math.min(0, scrollX));
			leftGlow.setSize(height, getWidth());
			// draw returns true while the glow is still animating, so another frame is requested.
			if (leftGlow.draw(canvas)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
			canvas.restoreToCount(restoreCount);
		}

		final EdgeEffectCompat rightGlow = this.rightGlow;
		if (rightGlow != null && !rightGlow.isFinished()) {
			final int restoreCount = canvas.save();
			final int width = getWidth();
			final int height = getHeight() - getPaddingTop() - getPaddingBottom();
			// Rotating 90° and translating by max(rightBound, scrollX) + width places the right
			// glow along the right edge.
			canvas.rotate(90);
			canvas.translate(-getPaddingTop(), -((Math.max(rightBound, scrollX)) + width));
			rightGlow.setSize(height, width);
			if (rightGlow.draw(canvas)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
			canvas.restoreToCount(restoreCount);
		}
	}
	
	
	private boolean isHorizontalSwipe(float dx, float dy) {
		// A move counts as vertical only when dy exceeds 35% of the width and |dy/dx| exceeds tan
		// 60°. For example, width 1000, dx 100 and dy 400 fail the swipe test, while dy 300
		// passes; dx 0 always fails.
		final boolean xyRelation = dx != 0 && (Math.abs(dy) > 0.35f * getWidth() && Math.abs(dy / dx) > swipeSlopeLimit);
		return dx != 0 && xyRelation == false;
	}

	/**
	 * Gets the target screen.
	 * 
	 * @param scrollerStartX
	 *            the scroller start x
	 * @return the target screen
	 */
	protected int computeTargetScreen(int scrollerStartX) {
		// Example with page 900 and currentScreen 1: scroll 1200 gives (1200+600)/900 = 2, and
		// scroll 599 gives (599+300)/900 = 0. Either way the page changes once the drag passes one
		// third of a page.
		final int pageWidth = getChildWidth();
		// touchOffset is still the value from the current drag, because onTouchEvent clears it
		// only after the snap.
		int adjustedScrollerStartX = (int)(scrollerStartX - touchOffset);
		if(scrollerStartX/pageWidth >= currentScreen) {	// slide screens when user pass 2/3 of each single view
			return (adjustedScrollerStartX + pageWidth / 3 * 2) / pageWidth;	
		} else {	// slide screen when user pass 1/3 of each single view
			return (adjustedScrollerStartX + pageWidth / 3) / pageWidth;	
		}
	}

	private void snapToNearest() {
		int screenWidth = getChildWidth();
		// Rounds to the nearest page; for example, width 1000 and scroll 1499 give 1, and 1500
		// gives 2. Velocity 0 selects the distance-based duration.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth, 0);
	}

	private void snapToScreen(int whichScreen, int velocity) {
		// Requests made while an animation runs are dropped, so that snap still ends on its own
		// target.
		if (!scroller.isFinished()) {
			return;
		}
		// Clamped to 0..count−1; with no children the target is 0.
		pendingScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		
		if(switchListener != null) {
			switchListener.onScreenSelected(pendingScreen);
		}
		
		final int newX = (pendingScreen * getChildWidth());

		smoothScrollTo(newX, 0, velocity);
	}
	
	float easeOutSine(float input) {
		// Returns 0 at input 0.5, negative below and positive above, so smoothScrollTo's distance
		// varies around half the width.
		return (float) Math.sin((float) ((input - 0.5f) * 0.4712389167638204));
	}
	
	/**
	 * dx and dy are absolute scroll targets; the deltas are derived from the current scroll.
	 */
	void smoothScrollTo(int dx, int dy, int velocity) {
		final int sx = getScrollX();
		final int sy = getScrollY();
		final int delta_x = dx - sx;
		final int delta_y = dy - sy;
		final int width = getWidth();
		final int halfWidth = width / 2;

		final float distanceRatio = Math.min(1f, 1f * Math.abs(delta_x) / width);
		final float distance = halfWidth + halfWidth * easeOutSine(distanceRatio);

		int duration;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			// Example: a distance of 500 px at 3300 px/s gives 4 × 152 = 608 ms, which is capped
			// to 600.
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			final float pageDelta = (float) Math.abs(delta_x) / width;
			// With no velocity, half a page takes 450 ms and one page or more reaches the 600 ms
			// cap.
			duration = (int) ((pageDelta + 1) * 300);
		}
		duration = Math.min(duration, 600);

		scroller.startScroll(sx, sy, delta_x, delta_y, duration);
		// Invalidation makes the framework call computeScroll, which steps the animation.
		ViewCompat.postInvalidateOnAnimation(this);
	}
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			final int oldX = getScrollX();
			final int x = scroller.getCurrX();
			scrollTo(x, scroller.getCurrY());
			postInvalidate(); // So we draw again
			
			final int overScrollMode = getOverScrollMode();
			if (overScrollMode == OVER_SCROLL_ALWAYS
					|| (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS) && rightBound > 0 ) {
				final EdgeEffectCompat leftGlow = this.leftGlow;
				final EdgeEffectCompat rightGlow = this.rightGlow;
				// When the animation first crosses an edge, its current speed is absorbed into
				// that edge's glow.
				if (x < 0 && oldX >= 0 && leftGlow != null) {
					leftGlow.onAbsorb((int) scroller.getCurrVelocity());
				} else if (x > rightBound && oldX <= rightBound && rightGlow != null) {
					rightGlow.onAbsorb((int) scroller.getCurrVelocity());
				}
			}
		} else if (pendingScreen != -1) {
			final int lastCurrentScreen = currentScreen;
			currentScreen = Math.max(0, Math.min(pendingScreen, getChildCount() - 1));
			pendingScreen = -1;
			if(switchListener != null && lastCurrentScreen != currentScreen) {
				switchListener.onViewSwitched(getChildAt(currentScreen), currentScreen);
			}
		}
	}
	
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		
		float widthF = getChildWidth();
		// This skips the listener before layout, when a zero width would divide by zero.
		if(widthF <= 0) return;
		
		// onScroll fires only while x lies within the first to last page, so rubber-band positions
		// report nothing.
		if(switchListener != null && x >= 0 && x <= (getChildCount() - 1) * widthF) {
			switchListener.onScroll((widthF - x) / widthF);
		}
	}
	
	/**
	 * Sets the visible view.
	 * 
	 * @param whichScreen
	 *            the new visible view
	 */
	private void setVisibleView(int whichScreen) {
		int lastCurrentScreen = currentScreen;
		currentScreen = Math.max(0, Math.min(whichScreen,
				getChildCount() - 1));
		
		// Before the view has a width the scroll waits via pendingSnap until onSizeChanged; otherwise
		// it jumps at once.
		if( getChildWidth() <= 0 ) {
			// onSizeChanged applies the deferred jump later.
			pendingSnap = true;
		} else {
			final int newX = currentScreen * getChildWidth();
			if (newX != getScrollX()) {
				scrollTo(newX, 0);
			}
			// The listener is told only when the clamped page differs from the previous one.
			if(switchListener != null && lastCurrentScreen != currentScreen) {
				switchListener.onViewSwitched(getChildAt(currentScreen), currentScreen);
			}
		}
		
	}


	/**
	 * Sets the on view switch listener.
	 * 
	 * @param onViewSwitchListener
	 *            the new on view switch listener
	 */
	public void setOnViewSwitchListener(OnViewSwitchListener onViewSwitchListener) {
		this.switchListener = onViewSwitchListener;
	}
	
	/**
	 * Return the current vertical view index.
	 * 
	 * @return the current screen
	 */
	public int getCurrentScreen() {
		return currentScreen;
	}


	public void setSelection(int position) {
		// Clears any pending snap and ends the animation, so computeScroll will not commit an
		// older target.
		pendingScreen = -1;
		scroller.forceFinished(true);

		// The upper limit here is the child count; setVisibleView then clamps to the last index.
		position = Math.min(Math.max(position, 0), getChildCount());

		requestLayout();

		setVisibleView(position);
	}
	
	private double degreesToRadians(double degrees) {
		// Example: 60 degrees gives π/3.
		return degrees / 360.0 * 2.0 * Math.PI;
	}
}
