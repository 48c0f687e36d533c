/*
 * Extends ListView with a pull-down header and an end-of-list hook. A TopAdvertisementView is
 * added as the first header and hidden by a negative top padding equal to its height. While
 * headerEnabled is true, dragging down at the top reduces that padding to reveal it, switches its
 * status between NORMAL and MANUAL as it becomes fully shown or not, and on release animates it
 * shut and calls onRefresh if pulled far enough. The list is its own scroll listener, reacting
 * when scrolling stops on the last item.
 */
package com.special.widgets.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;

public class RefreshedListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header states held in adStatus; updateAdStatus maps them to the header's status.
     */
    private final int stateIdle = 0;
    private final int statePulled = 1;
    private final int stateRefreshing = 2;

    private TopAdvertisementView adHeader;
    private int headerHeight;
    private int adStatus = stateIdle;

    private boolean loadingMore = false;
    private boolean touchStarted = false;

    private int touchStartY;
    private OnRefreshListener refreshListener;

    private boolean headerEnabled = false;

    public RefreshedListView(Context context) {
        this(context, null);
    }

    public RefreshedListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupScrollListener();
        initHeaderAd();
    }

    private void initHeaderAd() {
        // measure header view
        adHeader = new TopAdvertisementView(getContext());
        // UNSPECIFIED lets the header take its natural height, used as both the hidden offset and
        // the pull range.
        adHeader.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        headerHeight = adHeader.getMeasuredHeight();
        // A top padding of minus its height keeps the header fully out of view until dragged.
        adHeader.setPaddingTop(-headerHeight);
        this.addHeaderView(adHeader);
    }

    private void setupScrollListener() {
        this.setOnScrollListener(this);
    }

    public View getAdHeaderVeiw() {
        return adHeader;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE: {
            // Pulling is ignored while refreshing; super.onTouchEvent still runs below, so the
            // list scrolls as usual.
            if (headerEnabled && adHeader != null && adStatus != stateRefreshing) {
                // If no ACTION_DOWN set the start point, the first move does.
                if (!touchStarted) {
                    touchStartY = (int)ev.getY();
                    touchStarted = true;
                }
                // With headerHeight 300, a 120 px drag gives currentY -180 and shows 120 px of
                // header; a 350 px drag gives 50, clamped to 0, fully shown.
                int offsetY = (int)(ev.getY() - touchStartY);
                int originY = -headerHeight;
                int currentY = originY + offsetY;
                if (currentY > 0) {
                    currentY = 0;
                }
                // Upward drags (currentY at or below -headerHeight) or drags while the list is not
                // at its top leave the padding as it is.
                if (currentY > -headerHeight && getFirstVisiblePosition() == 0) {
                    adHeader.setPadding(0, currentY, 0, 0);
                    // 状态切换为adStatus刷新
                    if (currentY >= 0 && adStatus == stateIdle) {
                        // Status changes only on crossing 0: idle to pulled on reaching it, pulled
                        // back to idle on dropping below it.
                        adStatus = statePulled;
                        updateAdStatus();
                    }
                    else if (currentY < 0 && adStatus == statePulled) {
                        adStatus = stateIdle;
                        updateAdStatus();
                    }
                }
            }
        }
            break;
        case MotionEvent.ACTION_UP: {
            if (headerEnabled && adHeader != null) {
                touchStarted = false;
                int offsetY = (int)(ev.getY() - touchStartY);
                int originY = -headerHeight;
                // Capping at the padding last set during moves means a release whose moves never
                // updated the header counts as no pull.
                int currentY = Math.min(originY + offsetY, adHeader.getPaddingTop());
                // 弹回去
                animateHeader(currentY);
                // 判断是否刷新
                int triggerDistance = headerHeight / 3;
                // With headerHeight 300 the trigger is 100, so onRefresh fires when currentY >
                // -200, more than 100 px of header shown; the header collapses either way.
                if (currentY > -headerHeight + triggerDistance) {
                    // 刷新
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }
        }
            break;
        case MotionEvent.ACTION_DOWN:
            touchStartY = (int)ev.getY();
            touchStarted = true;
            break;
        default:
            break;
        }

        return super.onTouchEvent(ev);
    }

    private void animateHeader(int currentY) {
        // Positive values start from 0; the animator calls the header's setPaddingTop from startY
        // back to -headerHeight over 600 ms.
        int startY = currentY > 0 ? 0 : currentY;
        ObjectAnimator animator = ObjectAnimator.ofInt(adHeader, "paddingTop", new int[] {
                startY, -headerHeight});
        animator.setDuration(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    private void updateAdStatus() {
        switch (adStatus) {
        case stateIdle:
            adHeader.setAdStatus(TopAdvertisementView.AdStatus.NORMAL);
            break;
        case statePulled:
            adHeader.setAdStatus(TopAdvertisementView.AdStatus.MANUAL);
            break;
        // No header status is set for this state.
        case stateRefreshing:
            break;
        default:
            break;
        }
    }

    /**
     * Acts when scrolling comes to rest with the last position, headers included in getCount, in
     * view.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 是否滚动到底部
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && this.getLastVisiblePosition() == getCount() - 1) {
            // loadingMore is set only while loadMore runs.
            if (!loadingMore) {
                loadingMore = true;
                loadMore();
                loadingMore = false;
            }
        }
    }

    private void loadMore() {
        // Asks the list to select position getCount(), at its end.
        setSelection(getCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    public interface OnRefreshListener {

        public void onRefresh();

    }

}
