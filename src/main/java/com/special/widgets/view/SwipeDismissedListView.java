/*
 * List view whose rows can be dragged sideways. onTouchEvent routes down, move, up and cancel to
 * handlers that share the pressed position, row view, start point and one VelocityTracker. A
 * rightward drag past touch slop with little vertical drift starts a swipe: it cancels the list's
 * own touch handling and makes the row follow the finger while fading. On release, distance or
 * fling speed decides dismissal. A rightward dismissal slides the row out, then collapseItem
 * shrinks it, reports through DismissCallback and restores it. Other releases snap the row back
 * and report onCancelled.
 */
package com.special.widgets.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeDismissedListView extends ListView {
    private int touchSlop, minFlingVelocity, maxFlingVelocity, swipeWidth, pressedPosition;
    private DismissCallback dismissCallback;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private boolean swiping;
    private View swipedView;
    /**
     * Duration in milliseconds shared by the slide, snap-back and collapse animations.
     */
    protected long animationTime = 150;
    private List<ViewPropertyAnimator> viewAnimators = new ArrayList<>();
    private List<ValueAnimator> heightAnimators = new ArrayList<>();
    private List<AnimatorSet> animatorSets = new ArrayList<>();

    public void setmAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setOnDismissCallback(DismissCallback callback) {
        dismissCallback = callback;
    }

    public SwipeDismissedListView(Context context) {
        this(context, null);
    }

    public SwipeDismissedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeDismissedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        touchSlop = viewConfiguration.getScaledTouchSlop();
        // Eight times the system minimum, so only fast flicks count as a fling dismissal.
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity() * 8;
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                return handleTouchMove(event);
            case MotionEvent.ACTION_CANCEL:
                if (swiping && swipedView != null) {
                    swipedView.animate()
                            .translationX(0)
                            .alpha(1.0f)
                            .setDuration(animationTime)
                            .setListener(null);
                }
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                swiping = false;
                break;
        }
        // Down, up and cancel also reach ListView so clicks and scrolling keep working; move
        // returns from its handler directly.
        return super.onTouchEvent(event);
    }

    private void handleTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        pressedPosition = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives -1 off any row; then no tracker is created, so the following move
        // and up fall through to ListView.
        if (pressedPosition == -1) {
            return;
        }
        // Converts the adapter position to a child index, since only visible rows exist as
        // children.
        swipedView = getChildAt(pressedPosition - getFirstVisiblePosition());
        if (swipedView != null) {
            swipeWidth = swipedView.getWidth();
        }
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private boolean handleTouchMove(MotionEvent event) {
        if (velocityTracker == null || swipedView == null) {
            return super.onTouchEvent(event);
        }
        velocityTracker.addMovement(event);
        float deltaX = event.getX() - downX;
        float deltaY = event.getY() - downY;
        // Only a rightward drag can start a swipe, and once swiping is set it stays set until up
        // or cancel.
        if (deltaX > touchSlop && Math.abs(deltaY) < touchSlop) {
            swiping = true;
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            // A copy turned into ACTION_CANCEL, keeping the pointer index bits, makes ListView
            // drop its pressed state and scroll tracking.
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            super.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        }
        if (swiping) {
            swipedView.setTranslationX(deltaX);
            // Alpha is 1 - 2|dx|/width, clamped to 0..1. With width 400 and dx 100 it is 0.5; at
            // half the width the row is fully transparent.
            swipedView.setAlpha(Math.max(0f, Math.min(1f, (1f - Math.abs(deltaX) * 2 / (float) swipeWidth))));
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void handleTouchUp(MotionEvent event) {
        if (velocityTracker == null || swipedView == null || !swiping) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return;
        }

        float moveDeltaX = event.getX() - downX;
        velocityTracker.computeCurrentVelocity(1000);
        float velocityX = Math.abs(velocityTracker.getXVelocity());
        float velocityY = Math.abs(velocityTracker.getYVelocity());
        boolean dismiss = false;
        boolean dismissRight = false;
        // Distance rule: more than a quarter of the row width (integer division), e.g. over 100 px
        // for 400. Otherwise the fling rule applies: x speed in px/s within the min/max range and
        // greater than y speed.
        if (Math.abs(moveDeltaX) > swipeWidth / 4) {
            dismiss = true;
            dismissRight = moveDeltaX > 0;
        } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX) {
            dismiss = true;
            dismissRight = velocityTracker.getXVelocity() > 0;
        }
        // Only rightward dismissals animate out; anything else, including a leftward fling, takes
        // the snap-back branch.
        if (dismiss && dismissRight) {
            // Captured now so the end listener works on this row and position even if a later
            // touch overwrites the fields.
            final View dismissedView = swipedView;
            final int dismissedPosition = pressedPosition;
            swipedView.animate()
                    .translationX(dismissRight ? swipeWidth : -swipeWidth)
                    .alpha(0.0f)
                    .setDuration(animationTime)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            collapseItem(true, dismissedView, dismissedPosition);
                        }
                    });
        } else {
            swipedView.animate()
                    .translationX(0)
                    .alpha(1.0f)
                    .setDuration(animationTime)
                    .setListener(null);
            if (dismissCallback != null) {
                dismissCallback.onCancelled();
            }
        }

        // Every swipe release ends here with the tracker freed and swiping reset for the next
        // gesture.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        swiping = false;
    }

    private float[] getRandomXValues() {
        return new float[]{0, 8, -8, 4, -3, 4};
    }

    private float[] getRandomYValues() {
        return new float[]{0, 8, 4, -6, 5, -4};
    }

    /**
     * Animates the row height from its current value to 0, writing it into the row's layout params
     * on each frame. At the end it reports the dismissal, then restores alpha, translation and a
     * wrap_content height so the recycled row shows normally again.
     */
    private void collapseItem(final boolean dismissed, final View view, final int position) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getHeight(), 0).setDuration(animationTime);
        valueAnimator.start();
        heightAnimators.add(valueAnimator);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (dismissCallback != null) {
                    // The callback runs while the row is still collapsed to 0 height and faded
                    // out, before the restore below.
                    dismissCallback.onDismissed(dismissed, position);
                }
                view.setAlpha(1.0f);
                view.setTranslationX(0);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * onDismissed fires after the collapse with the position captured at touch down; onCancelled
     * fires when a swipe is released without a rightward dismissal.
     */
    public interface DismissCallback {

        void onDismissed(boolean dismiss, int position);

        void onCancelled();
    }

}
