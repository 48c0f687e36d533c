/*
 * Extends ExpandableListView so that a header view stays pinned at the top, showing the group of
 * the first visible row and sliding up as the next group's row reaches it. onMeasure measures the
 * header. onLayout then calls updatePinnedHeader, which asks the adapter for a state, lays the
 * header out and sets pinnedHeaderVisible. dispatchDraw paints the background drawable, then the
 * rows, then the header on top. Touch handling claims presses inside the header's bounds and
 * reports taps through onHeaderClick. A global-layout listener builds a ViewValueAnimation once
 * the first row exists; its current value shifts the background, and while animatingHeader is set
 * only the first row is drawn.
 */
package com.special.widgets.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.special.utils.DisplayUtils;
import com.special.widgets.animation.ViewValueAnimation;

import java.util.ArrayList;

public class PinnedHeaderExpandableListView extends ExpandableListView {

    /**
     * Return values of PinnedHeaderAdapter.getHeaderState; updatePinnedHeader switches on them.
     */
    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_VISIBLE = 1;
    private static final int PINNED_HEADER_PUSHED_UP = 2;

    private View pinnedHeaderView;

    private boolean pinnedHeaderVisible;

    private int headerWidth;

    private int headerHeight;

    private PinnedHeaderAdapter pinnedHeaderAdapter;

    private Drawable noListHeaderBg;

    private ViewValueAnimation headerAnimation;
    private boolean animatingHeader;
    private Animation.AnimationListener animationListener;

    private float downX;

    private float downY;

    /**
     * Vertical offset at which the header is laid out; onTouchEvent also uses it as the top of the
     * header's tappable area.
     */
    private int extendHeaderHeight = 0;
    private boolean enableHeaderClick = true;
    /**
     * 是否刷新Header
     */
    private boolean refreshHeader = true;

    /**
     * 是否通过PinnedHeaderExpandableListView.setExtendHeaderHeight（）来设置可扩展顶部高度
     */
    private boolean extendHeaderSet = false;

    /**
     * 推动状态下用来计算Header位置的子View下标
     */
    private int firstItem = 0;

    int pinnedGroupPosition = -1;

    public void setRefreshHeader(boolean refreshHeader) {
        this.refreshHeader = refreshHeader;
    }

    /**
     * 是否容忍顶部PinnedHeadView点击时的touch事件
     */
    public void setEnableHeaderClick(boolean enableHeaderClick) {
        this.enableHeaderClick = enableHeaderClick;
    }

    /**
     * The list's adapter must implement this, because both setAdapter overrides cast the adapter
     * to it and a non-implementing adapter throws ClassCastException.
     */
    public interface PinnedHeaderAdapter {
        /**
         * layout推动时，调用
         */
        void configureHeader(View pinnedHeader, int groupPosition);

        /**
         * 获取Header的状态
         */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * Bounds the lookup of the group after the first visible one in updatePinnedHeader.
         */
        int getGroupCount();

        /**
         * Called from onTouchEvent on a tap inside the header, with the touch coordinates in this
         * list's space.
         */
        void onHeaderClick(View headerView, float clickX, float clickY);
    }

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        initHeader();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        // Until this line the field is false, so setOverScrollMode drops
        // OVER_SCROLL_IF_CONTENT_SCROLLS requests; from here on it passes every mode to the
        // superclass. Any Throwable from the helper is swallowed.
        overScrollEnabled = true;
        try {
            DisplayUtils.disableOverScroll(this);
        } catch (Throwable t) {
        }

        // Global layout fires on every layout pass, but headerInitialized makes the setup run
        // once, on the first pass where a row exists.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean headerInitialized = false;
            @Override
            public void onGlobalLayout() {
                View firstChild = PinnedHeaderExpandableListView.this.getChildAt(0);
                if (!headerInitialized && null != firstChild) {
                    headerInitialized = true;
                    // The animation runs from the list height minus the first row's height down to
                    // 0; for a list 800 high with a first row 200 high it goes 600 → 0.
                    float from = PinnedHeaderExpandableListView.this.getHeight() - firstChild.getHeight();
                    headerAnimation = new ViewValueAnimation(PinnedHeaderExpandableListView.this, from, 0.0F);
                    // If animatingHeader is already set, the animation starts at its offset value;
                    // otherwise it rests at 0, which leaves the background unshifted.
                    if (animatingHeader) {
                        headerAnimation.setCurrentValue(from);
                    } else {
                        headerAnimation.setCurrentValue(0.0F);
                    }
                    headerAnimation.setDuration(300);
                    headerAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation paramAnimation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation paramAnimation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation paramAnimation) {
                            // Forwards the end first, then clears animatingHeader so that
                            // drawChild draws every child again.
                            if (null != animationListener) {
                                animationListener.onAnimationEnd(paramAnimation);
                            }
                            animatingHeader = false;
                        }
                    });
                }
            }

        });
    }

    /**
     * 设置列表首项下方区域的背景
     */
    public void setNoListHeaderBg(Drawable drawable) {
        noListHeaderBg = drawable;
        invalidate();
    }

    /**
     * 设置 PinnedHeader
     */
    public void setPinnedHeaderView(View view) {
        // The fading edge is set to zero length so that no fade is drawn under the header. A null
        // view clears the pinned group. requestLayout makes onMeasure and onLayout measure and
        // place the new header.
        pinnedHeaderView = view;
        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        } else {
            pinnedGroupPosition = -1;
        }
        requestLayout();
    }

    public View getPinnedHeaderView() {
        return pinnedHeaderView;
    }

    /**
     * 设置可以扩展顶部高度
     */
    public void setExtendHeaderHeight(int height) {
        // Once this is set, onLayout stops calling updatePinnedHeader, so the caller must call it
        // itself, usually from scroll handling.
        extendHeaderSet = true;
        extendHeaderHeight = height;
    }

    public PinnedHeaderAdapter getPinnedHeaderAdapter() {
        return pinnedHeaderAdapter;
    }

    public void setPinnedHeaderVisible(boolean visible) {
        pinnedHeaderVisible = visible;
    }

    /**
     * @return Returns true if pinned header view is visible
     */
    public boolean getPinnedHeaderVisible() {
        return pinnedHeaderVisible;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast requires the adapter to implement PinnedHeaderAdapter.
        pinnedHeaderAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        pinnedHeaderAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // Measured with the list's own specs; the cached width and height drive the layout and
            // the touch hit tests.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeaderView.getMeasuredWidth();
            headerHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView != null && !extendHeaderSet) {
            updatePinnedHeader(getFirstVisiblePosition());
        }
    }

    public void setFirstItem(int paramFirstItem) {
        firstItem = paramFirstItem;
    }

    /**
     * Maps a flat row position to its group, picks a header state and places pinnedHeaderView
     * accordingly. Call it after layout, because the pushed-up case reads the current bottom of
     * the first child.
     */
    public void updatePinnedHeader(int firstVisibleFlatPosition) {
        if (pinnedHeaderAdapter != null && pinnedHeaderView != null) {
            long packedPosition = getExpandableListPosition(firstVisibleFlatPosition);
            int firstVisibleGroupPos = getPackedPositionGroup(packedPosition);

            // The group is -1 when the flat position is not a group or child row, such as a list
            // header or footer view; the header is then left as it is.
            if (firstVisibleGroupPos == -1) {
                return;
            }

            // Flat position of the next group's row, or -1 when the first visible group is the
            // last one.
            int groupPosition = firstVisibleGroupPos + 1;
            int nextFlatPosition = -1;
            if (groupPosition < pinnedHeaderAdapter.getGroupCount()) {
                nextFlatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
            }
            firstItem = 0;

            // The adapter is given the next group's index, and the first visible flat position as
            // the second argument.
            int state = pinnedHeaderAdapter.getHeaderState(groupPosition, firstVisibleFlatPosition);
            // Pushing only happens when the next group's row sits directly below the first visible
            // row. If the first visible row is 5 and the next group is at 6, the header stays
            // pushed; if the next group is at 9, or there is none, it is shown at rest.
            if (nextFlatPosition != firstVisibleFlatPosition + 1 && state == PINNED_HEADER_PUSHED_UP) {
                state = PINNED_HEADER_VISIBLE;
            }

            switch (state) {
                case PINNED_HEADER_GONE:
                    pinnedHeaderVisible = false;
                    pinnedGroupPosition = -1;
                    break;

                case PINNED_HEADER_VISIBLE: {
                    // 在重置一下顶部
                    measurePinnedHeader(pinnedHeaderView, firstVisibleGroupPos, 255);
                    pinnedHeaderView.layout(0, extendHeaderHeight, headerWidth, headerHeight + extendHeaderHeight);
                    pinnedHeaderVisible = true;
                    break;
                }
                // The header is laid out above its rest position so that its bottom follows the
                // first row's bottom.
                case PINNED_HEADER_PUSHED_UP: {
                    View firstView = getChildAt(firstItem);
                    if (firstView == null) {
                        pinnedHeaderView.layout(0, extendHeaderHeight, headerWidth, headerHeight + extendHeaderHeight);
                        pinnedHeaderVisible = true;
                    } else {
                        int bottom = firstView.getBottom();
                        // This local holds the header's current laid-out height and shadows the
                        // field. The layout call below uses the measured field instead.
                        int headerHeight = pinnedHeaderView.getHeight();
                        int y;
                        int alpha;
                        // Example: header 100 high, extendHeaderHeight 0, first row bottom 40.
                        // Then y = -60 and alpha = (100-60)*255/100 = 102, and the header is laid
                        // out from -60 to 40. When the row bottom is at or below the header's
                        // bottom, the header stays at rest.
                        if (bottom < headerHeight + extendHeaderHeight) {
                            y = (bottom - headerHeight - extendHeaderHeight);
                            if (headerHeight == 0) {
                                alpha = 255;
                            } else {
                                alpha = (headerHeight + y) * 255 / headerHeight;
                            }
                        } else {
                            y = 0;
                            alpha = 255;
                        }
                        measurePinnedHeader(pinnedHeaderView, firstVisibleGroupPos, alpha);
                        pinnedHeaderView.layout(0, extendHeaderHeight + y, headerWidth, this.headerHeight + y + extendHeaderHeight);
                        pinnedHeaderVisible = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * 配置PinnedHeader的内容，并重新测量
     */
    private void measurePinnedHeader(View view, int position, int alpha) {
        if (null == pinnedHeaderAdapter) {
            return;
        }
        pinnedHeaderAdapter.configureHeader(pinnedHeaderView, position);
        if (!refreshHeader) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = pinnedHeaderView.getLayoutParams();
        // A fixed layout height is measured exactly. MATCH_PARENT and WRAP_CONTENT are negative,
        // so they become UNSPECIFIED with size 0 and the view takes the height it wants.
        int mode = layoutParams.height >= 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED;
        int size = Math.max(layoutParams.height, 0);

        // The width matches the list's content width, which is the view width minus the list
        // padding.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(size, mode);
        // 强制measure
        pinnedHeaderView.requestLayout();
        // The preceding requestLayout forces a real measure even when the specs match the previous
        // pass, so content changed in configureHeader is picked up.
        pinnedHeaderView.measure(widthSpec, heightSpec);
        headerWidth = pinnedHeaderView.getMeasuredWidth();
        headerHeight = pinnedHeaderView.getMeasuredHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order matters: the background goes first so the rows cover it, and the header goes last
        // so it covers the rows. Exceptions from drawing the rows are swallowed.
        drawPinnedHeader(canvas);
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }

        if (pinnedHeaderVisible && pinnedHeaderView != null) {
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    @Override
    public int getPositionForView(View view) {
        // The pinned header is not an adapter row, so it reports -1 instead of a list position.
        if (view == pinnedHeaderView) {
            return -1;
        }
        return super.getPositionForView(view);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // While the header animation runs, only the list's first child is drawn. Every other
        // child, the pinned header included, is skipped and the call reports true.
        if (child == null) {
            return true;
        }
        if (animatingHeader) {

            if (getChildCount() > 0 && child == getChildAt(0)) {
                return super.drawChild(canvas, child, drawingTime);
            } else {
                return true;
            }
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    /**
     * Fills the area below the first row when row 0 is visible, and otherwise the whole view. The
     * drawable is shifted down by the animation's current value and clipped to its own bounds in
     * the shifted space.
     */
    private void drawPinnedHeader(Canvas canvas) {
        if (noListHeaderBg != null) {
            int top = 0;
            if (getFirstVisiblePosition() == 0 && getChildAt(0) != null) {
                top = getChildAt(0).getBottom();
            }
            noListHeaderBg.setBounds(0, top, getWidth(), getHeight());
            canvas.save();
            if (headerAnimation != null) {
                canvas.translate(0, headerAnimation.getCurrentValue());
            }
            canvas.clipRect(noListHeaderBg.getBounds());
            noListHeaderBg.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only active while the header is visible. A DOWN inside the header area (x up to
        // headerWidth, y from 0 to the header's bottom) is consumed so that the matching UP also
        // comes here rather than reaching a row.
        if (pinnedHeaderVisible) {
            int top = extendHeaderHeight;
            int bottom = headerHeight + top;

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = ev.getX();
                    downY = ev.getY();

                    if (pinnedHeaderView != null) {
                        bottom = pinnedHeaderView.getBottom();
                    }

                    if (enableHeaderClick && downX <= headerWidth && downY <= bottom && downY >= 0) {
                            return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    float mX = ev.getX();
                    float mY = ev.getY();

                    // 判断是否是点击事件，如果touch的位置变化不大，则为点击
                    float xGap = Math.abs(mX - downX);
                    float yGap = Math.abs(mY - downY);

                    if (pinnedHeaderView != null) {
                        bottom = pinnedHeaderView.getBottom();
                    }

                    // It counts as a tap when the UP lands in the header area and the finger moved
                    // no more than the header's width and height. onHeaderClick fires only when y
                    // is at or below extendHeaderHeight, but the event is consumed either way.
                    if (enableHeaderClick && mX <= headerWidth && mY <= bottom
                            && mY >= 0 && xGap <= headerWidth && yGap <= headerHeight) {

                        if (null != pinnedHeaderView && mY >= top) {
                            pinnedHeaderAdapter.onHeaderClick(pinnedHeaderView, mX, mY);
                        }
                        // 消费掉此次点击事件
                        return true;
                    }
                    break;
                }
            }
        }

        try {
            // Exceptions from the list's own handling are swallowed and reported as not handled.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts a DOWN on the header so that rows underneath never see it; the recorded
        // coordinates are reused by onTouchEvent's tap test.
        if (pinnedHeaderVisible) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                int top = headerHeight;
                int bottom = top;

                downX = ev.getX();
                downY = ev.getY();

                if (pinnedHeaderView != null) {
                    bottom = pinnedHeaderView.getBottom();
                }

                if (enableHeaderClick && downX <= headerWidth && downY <= bottom) {
                    return true;
                }
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    private boolean touchMoveEnabled = true;// true::touch正常运行，false::touch事件阻塞
    private boolean touchEnabled = true;// true::touch正常运行，false::touch事件阻塞

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // MOVE events are dropped while touchMoveEnabled is false, and all events while
        // touchEnabled is false; dropped events are still reported as handled.
        if ((ev.getAction() == MotionEvent.ACTION_MOVE && !touchMoveEnabled) || !touchEnabled) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void addChildrenForAccessibility(ArrayList<View> childrenForAccessibility) {
        final ListAdapter adapter = getAdapter();
        if (adapter != null) {
            int count = adapter.getCount();
            int childCount = getChildCount();
            // When the adapter reports fewer items than there are child views, no children are
            // added for accessibility.
            if (count < childCount) {
                return;
            }
        }
        super.addChildrenForAccessibility(childrenForAccessibility);
    }

    private boolean overScrollEnabled;

    @SuppressLint("NewApi")
    @Override
    public void setOverScrollMode(int mode) {
        // Ignores IF_CONTENT_SCROLLS until initHeader has set overScrollEnabled; every other mode
        // is always passed through.
        if(!overScrollEnabled && mode == View.OVER_SCROLL_IF_CONTENT_SCROLLS){
            return ;
        } else {
            super.setOverScrollMode(mode);
        }
    }
}
