/*
 * Tracks vertical drags in dispatchTouchEvent, which only watches the events and always passes
 * them on to the inner ListView, so scrolling keeps working while a pull is measured. A drag down
 * from the top that is released past pullThreshold calls setRefreshing. A drag up past the end, or
 * the scroll listener seeing the last row, calls startLoadMore. The refreshing and loadingMore
 * flags block a second request until onRefreshComplete or onLoadMoreComplete clears them, and
 * canLoadMore gates load-more entirely. The header is a fixed-height TextView above the list, not
 * a row inside it.
 */
package com.cm.content.onews.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.content.onews.pulltorefresh.internal.NoOpLogger;
import com.cm.content.onews.pulltorefresh.internal.ViewPostHelper;
import com.special.news.R;

/**
 * A ListView under a pull-down header. Pulling down at the top (or setRefreshing) shows the
 * header and asks the OnLoadListener to refresh until onRefreshComplete; pulling up at the end,
 * or scrolling the last row into view, shows the load-more footer and asks it for more until
 * onLoadMoreComplete.
 */
public class NewsListView extends LinearLayout {
    private final ListView listView;
    private final TextView header;
    /**
     * Drag distance in pixels, 60dp scaled by the display density: on a density 3 screen this is
     * 180 px. It is also the header's height, and a drag of minus this value counts as a pull up
     * for load-more.
     */
    private final int pullThreshold;
    private Mode mode = Mode.BOTH;
    private OnLoadListener loadListener;
    private OnLoadMoreListener loadMoreListener;
    private AbsListView.OnScrollListener scrollListener;
    private View loadMoreView;
    private boolean canLoadMore = false;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Y of the last ACTION_DOWN, or -1 between gestures, so MOVE events that arrive without a seen
     * DOWN are ignored.
     */
    private float downY = -1;
    /**
     * Signed drag length of the current gesture: positive for a pull down at the top, negative for
     * a pull up at the end, otherwise 0. It is reset on DOWN, UP and CANCEL.
     */
    private int pulled = 0;

    public NewsListView(Context context) {
        this(context, null);
    }

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.news_onews_sdk_pull_to_refresh);
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, pullThreshold));

        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This listener stays on the ListView. A caller's listener is kept in scrollListener and
        // forwarded from here, so setOnScrollListener never replaces the end detection.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // The footer counts as a row, so the end is reached when it shows.
                if (visibleItemCount > 0 && totalItemCount > listView.getFooterViewsCount()
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore(false);
                }
            }
        });
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // This only hides the footer. Turning load-more back on leaves it hidden until the next
        // startLoadMore shows it.
        if (loadMoreView != null && !canLoadMore) {
            loadMoreView.setVisibility(GONE);
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public ListView getRefreshableView() {
        return listView;
    }

    /**
     * The footer shown while more rows load; a tap on it is passed to the OnLoadMoreListener.
     */
    public void setLoadMoreView(View view) {
        // The old footer is removed first, so repeated calls leave a single load-more footer in
        // the list.
        if (loadMoreView != null) {
            listView.removeFooterView(loadMoreView);
        }
        loadMoreView = view;
        if (view != null) {
            view.setVisibility(GONE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMoreClick();
                    }
                }
            });
            // The footer is added as not selectable, so the list's item click handling skips it
            // and a tap goes only through the click listener above.
            listView.addFooterView(view, null, false);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the refreshing header and starts a pull-down refresh, as a pull past the header does.
     */
    public void setRefreshing() {
        // Blocks a second refresh while one runs, whether it came from a pull or from a caller.
        if (refreshing) {
            return;
        }
        refreshing = true;
        header.setText(R.string.news_onews_sdk_refreshing);
        header.setVisibility(VISIBLE);
        NoOpLogger.log("refresh start");
        if (loadListener != null) {
            loadListener.onPullDownRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        NoOpLogger.log("refresh done");
        // Hiding is deferred through ViewPostHelper and checks refreshing again when it runs, so a
        // refresh started in between keeps its header showing.
        ViewPostHelper.post(this, new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    header.setVisibility(GONE);
                    header.setText(R.string.news_onews_sdk_pull_to_refresh);
                }
            }
        });
    }

    /**
     * @param noMore true when the server has nothing further; the footer then stays hidden.
     */
    public void onLoadMoreComplete(boolean noMore) {
        loadingMore = false;
        // noMore can only turn load-more off. A false value leaves canLoadMore as it was, so
        // reaching the end again asks for more.
        if (noMore) {
            canLoadMore = false;
        }
        if (loadMoreView != null) {
            loadMoreView.setVisibility(GONE);
        }
        NoOpLogger.log("load more done, no more: " + noMore);
    }

    private void startLoadMore(boolean pulledUp) {
        // Each load is single: a trigger while loadingMore is set, or while canLoadMore is off,
        // does nothing.
        if (!canLoadMore || loadingMore || mode != Mode.BOTH) {
            return;
        }
        loadingMore = true;
        if (loadMoreView != null) {
            loadMoreView.setVisibility(VISIBLE);
        }
        if (loadListener != null) {
            if (pulledUp) {
                loadListener.onPullUpLoad();
            } else {
                loadListener.onScrollToEnd();
            }
        }
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top, so it can still be pulled to refresh.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // The first row must sit fully down at the top padding; a partly scrolled first row does
        // not count as the top.
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    private boolean isAtEnd() {
        int count = listView.getCount();
        // An empty list is never at the end, so a pull up on it starts no load-more.
        if (count == 0 || listView.getChildCount() == 0) {
            return false;
        }
        View last = listView.getChildAt(listView.getChildCount() - 1);
        // Both the last adapter position (footers included) and the bottom edge of the last row
        // must lie inside the list.
        return listView.getLastVisiblePosition() == count - 1 && last.getBottom() <= listView.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // While a refresh runs, drags are ignored and pulled stays 0, so the release
                // cannot start another request.
                if (downY >= 0 && !refreshing) {
                    int dy = (int) (ev.getY() - downY);
                    if (dy > 0 && isAtTop()) {
                        pulled = dy;
                        header.setVisibility(VISIBLE);
                        // With a 180 px threshold, a drag of 100 px shows the pull text and a drag
                        // of 200 px shows the release text.
                        header.setText(dy >= pullThreshold ? R.string.news_onews_sdk_release_to_refresh
                                : R.string.news_onews_sdk_pull_to_refresh);
                    } else if (dy < 0 && isAtEnd()) {
                        pulled = dy;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP acts on the pull; CANCEL just resets. With a 180 px threshold,
                // pulled 200 refreshes and pulled -200 loads more.
                if (pulled >= pullThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                } else if (pulled <= -pullThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore(true);
                } else if (!refreshing) {
                    header.setVisibility(GONE);
                }
                downY = -1;
                pulled = 0;
                break;
            default:
                break;
        }
        // Every event reaches the ListView, so it scrolls and takes clicks normally during a pull.
        return super.dispatchTouchEvent(ev);
    }
}
