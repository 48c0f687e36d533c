/*
 * WebView for an article page that turns touch and scroll movement into callbacks on one
 * OnDetailWebviewTouchListener and exposes the current NewsItem to page script. Scroll changes,
 * raw touch events and a GestureDetector fling check each decide on their own when to fire
 * onPullDown, onScrollUp, onTouchMove or a swipe. Methods marked @JavascriptInterface either read
 * the item given to setONews or post a WebViewHeightEvent, WebViewImageEvent or StringEvent.
 */
package com.cm.content.onews.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;

import com.special.news.event.StringEvent;
import com.special.news.event.WebViewHeightEvent;
import com.special.news.event.WebViewImageEvent;
import com.special.news.model.NewsItem;
import com.special.webview.BaseWebView;

public class DetailWebview extends BaseWebView {

    private NewsItem oNews;
    private String TAG = "DetailWebview";
    private boolean pageReady;

    public DetailWebview(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // gestureListener is a field initializer, and Java runs those before this constructor
        // body, so the detector gets a non-null listener.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        setHorizontalScrollBarEnabled(false);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
    }

    public void setNeedReSetTitle(boolean needReSetTitle) {
        this.needReSetTitle = needReSetTitle;
    }

    public void setOnDetailWebviewTouchListener(OnDetailWebviewTouchListener listener) {
        this.touchListener = listener;
    }

    public interface OnDetailWebviewTouchListener {
        void onSwipeRight();

        void onSwipeLeft();

        void onTouchMove();

        void onScrollUp();

        void onPullDown();
    }

    public DetailWebview(Context context) {
        this(context, null);
    }

    private int scrollUpCount = 0;
    private int scrollDownCount = 0;
    private int lastScrollY = 0;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // t below oldt means the view scrolled toward the top of the content. t equal to oldt
        // falls into the downward case.
        if (t < oldt) {
            //scroll up
            scrollUpCount++;
            scrollDownCount = 0;

            // The first event in a run only records a reference position; from the second event
            // on, the distance from it is tested. Example: oldt 500 and t 490 set lastScrollY to
            // 490, then t 478 gives 12 > 10, fires onPullDown and restarts the count.
            if (scrollUpCount < 2) {
                lastScrollY = t;
            } else if (lastScrollY - t > 10) {
                if (touchListener != null) {
                    touchListener.onPullDown();
                }
                scrollUpCount = 0;
            }
        } else {
            //scroll down
            scrollUpCount = 0;
            scrollDownCount++;
            if (scrollDownCount < 2) {
                lastScrollY = t;
            } else if (t - lastScrollY > 120) {
                if (touchListener != null) {
                    touchListener.onScrollUp();
                }
                scrollDownCount = 0;
            }
        }
    }

    private float touchDownY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchListener != null) {
                touchListener.onTouchMove();
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A finger that lifts more than 100 px below where it went down also fires onPullDown,
            // apart from the scroll-based check.
            if (event.getY() - touchDownY > 100) {
                if (touchListener != null) {
                    touchListener.onPullDown();
                }
            }
        }

        // The detector's result is ignored, and super still handles every event, so the page keeps
        // scrolling while gestures are watched.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private GestureDetector gestureDetector;
    private OnDetailWebviewTouchListener touchListener;

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();

            if (touchListener != null) {
                //移动距离足够大 (移动距离大于屏幕宽度的 15%)
                if (Math.abs(x1 - x2) > screenWidth * 15 / 100f
                        && Math.abs(velocityX) > 100) {
                    // The swipe counts only if horizontal travel is at least twice the vertical,
                    // and x1 > x2 means the finger moved left. Example on a 1080 px screen, where
                    // the threshold is 162 px: 200 px left and 60 px down gives onSwipeLeft.
                    if (Math.abs(x1 - x2) >= Math.abs(y1 - y2) * 2) {
                        if (x1 > x2) {
                            touchListener.onSwipeLeft();
                        } else {
                            touchListener.onSwipeRight();
                        }
                    }
                    // Returns true once distance and speed pass, even when the direction test
                    // fails and no callback fires.
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    };

    private float screenWidth = 0;
    private Context context;
    final int directionNone = 0;
    final int directionForward = 1;
    final int directionBackward = -1;
    int pendingGesture = directionNone;
    private int pendingFlag = 0;
    private int scrollMode = 0;

    private boolean needReSetTitle = true;

    @JavascriptInterface
    public String getArticle() {
        // setONews must have been called before page script reaches this or the other item
        // getters.
        return oNews.getBody();
    }

    /**
     * Not annotated, so page script cannot call it.
     */
    public String getShareUrl() {
        return oNews.getUrl();
    }

    @JavascriptInterface
    public String getOrignalNewsUrl() {
        return oNews.getOriginalUrl();
    }

    public void setONews(NewsItem oNews) {
        this.oNews = oNews;
    }

    public NewsItem getONews() {
        return oNews;
    }

    public void setPageReady(boolean _pageReady) {
        pageReady = _pageReady;
    }

    public boolean isPageReady() {
        return pageReady;
    }

    /**
     * The page's content height in CSS pixels (dp), once the article is in.
     */
    @JavascriptInterface
    public void onContentHeight(int height) {
        new WebViewHeightEvent(height).post();
    }

    /**
     * A tap on an image left out in no-image mode: the element id and the image to load into it.
     */
    @JavascriptInterface
    public void onImageClick(String url, String id) {
        new WebViewImageEvent(url, id).post();
    }

    /**
     * A tap on the "read source" link.
     */
    @JavascriptInterface
    public void onReadSource(String url) {
        new StringEvent(url).post();
    }

    public boolean hasArticle() {
        // False for a null or empty body.
        return oNews.getBody() != null && !"".equals(oNews.getBody());
    }
}
