/*
 * Base for news pages. It reads the scenario that attachScenario stored in the arguments and times
 * how long the page is visible with a UsageTimer. It routes events to empty hooks that subclasses
 * override. onEventInUiThread drops every event once the activity is gone, then calls the hook
 * that matches the event's type. The timer is started and stopped from three places:
 * setUserVisibleHint starts or stops it at once, onResume restarts it only if the last hint was
 * visible, and onPause always stops it.
 */
package com.cm.content.onews.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.cm.content.onews.icon.UsageTimer;
import com.cm.content.onews.logging.Logger2;
import com.special.news.event.BaseEvent;
import com.special.news.event.ClearOfflineEvent;
import com.special.news.event.ImageConfigEvent;
import com.special.news.event.NewsAdClickEvent;
import com.special.news.event.NewsListEvent;
import com.special.news.event.NewsBodyEvent;
import com.special.news.event.NewsReadEvent;
import com.special.news.event.NightModeChangedEvent;
import com.special.news.event.OfflineEvent;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

/**
 * 新闻页面的基类
 */
public class BaseNewsFragment extends Fragment {
    /**
     * Made with the no-argument constructor at field setup, so it posts to the looper of the
     * thread that constructs the fragment.
     */
    protected Handler uiHandler = new Handler();
    protected ONewsScenario scenario;
    protected String pageTag;
    protected int pageState;
    protected String pendingUrl = null;
    protected volatile boolean loaded = false;
    protected volatile boolean pendingLoad = false;
    /**
     * Last value given to setUserVisibleHint; onResume reads it to decide whether to restart the
     * timer.
     */
    protected volatile boolean userVisible = false;
    protected UsageTimer helper = new UsageTimer();
    /**
     * Whole seconds, set in onCreate from milliseconds divided by 1000.
     */
    protected long startTime = 0;

    protected NewsItem newsModel;

    /**
     * 设置当前场景
     *
     * @param fragment
     * @param scenario 当前场景
     * @return
     */
    public static BaseNewsFragment attachScenario(BaseNewsFragment fragment, ONewsScenario scenario) {
        Bundle args = new Bundle();
        args.putParcelable(":scenario", scenario);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retrieve argument
        Bundle args = getArguments();
        // With no arguments, scenario stays null.
        if (null != args) {
            this.scenario = args.getParcelable(":scenario");
        }
        // Integer division drops the fraction: 12,345 ms becomes 12 seconds.
        this.startTime = System.currentTimeMillis() / 1000;
    }

    /**
     * True both when the fragment has no activity (detached) and while the activity is finishing,
     * so event handling stops during teardown.
     */
    protected boolean isActivityGone() {
        Activity activity = getActivity();
        if (activity == null) {
            return true;
        } else {
            return activity.isFinishing();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.userVisible) {
            this.helper.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops whatever the visibility, so no time is counted while paused.
        this.helper.stop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // A hint can arrive while the fragment is paused, and then the timer starts here without
        // waiting for onResume.
        if (isVisibleToUser) {
            this.helper.start();
        } else {
            this.helper.stop();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending load so it is not carried over after the page stops.
        this.pendingLoad = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void onNightModeChanged(NightModeChangedEvent event) {
        if (Logger2.debugEnabled) {
            Logger2.logNewsList("onHandleEvent_EventNightModeChanged ");
        }
    }

    // subclass can use
    protected boolean isErrorState() {
        // True only when pageState is exactly 99; isReadyState likewise checks for exactly 4.
        return pageState == 99;
    }

    public boolean isReadyState() {
        return pageState == 4;
    }

    public void onVisibilityChanged(boolean isVisible) {

    }

    /**
     * The type checks run in order, so an event that matches more than one type reaches only the
     * first matching hook. Event types not listed here are ignored.
     */
    public void onEventInUiThread(BaseEvent e) {
        if (isActivityGone()) {
            return;
        }
        if (e instanceof ImageConfigEvent) {
            onImageConfigEvent();

        } else if (e instanceof ClearOfflineEvent) {
            onClearOfflineEvent();

        } else if (e instanceof NewsReadEvent) {
            onNewsReadEvent((NewsReadEvent) e);

        } else if (e instanceof OfflineEvent) {
            onOfflineEvent((OfflineEvent) e);

        } else if (e instanceof NewsListEvent) {
            onNewsListEvent((NewsListEvent) e);

        } else if (e instanceof NewsAdClickEvent) {
            onNewsAdClickEvent((NewsAdClickEvent) e);

        } else if (e instanceof NewsBodyEvent) {
            onNewsBodyEvent((NewsBodyEvent) e);

        } else if(e instanceof NightModeChangedEvent){
            onNightModeChanged((NightModeChangedEvent)e);
        }

    }

    protected void onNewsBodyEvent(NewsBodyEvent newsBodyEvent) {
    }

    protected void onNewsAdClickEvent(NewsAdClickEvent newsAdClickEvent) {
    }

    protected void onNewsListEvent(NewsListEvent newsListEvent) {
    }

    protected void onOfflineEvent(OfflineEvent offlineEvent) {

    }

    protected void onNewsReadEvent(NewsReadEvent newsReadEvent) {

    }

    protected void onClearOfflineEvent() {
    }

    protected void onImageConfigEvent() {
    }


    public void onRefresh() {

    }

    /**
     * The page came back into view (news tab shown again).
     */
    public void onResumeFragment() {
    }

    /**
     * The page is left: report what was shown and for how long.
     */
    public void refreshContent() {
    }

    public void onDisplayed() {
    }

    /**
     * Clears the page's busy flags.
     */
    public void resetState() {
    }

    /**
     * Only a page whose view is set up can refresh.
     */
    public boolean canRefresh() {
        // loaded starts false, so refresh is refused until it is set to true.
        return loaded;
    }

    /**
     * Both return 0 here; a subclass that has its own resource ids overrides them.
     */
    public int getContentResId(){
        return 0;
    }

    public int getTitleResId(){
        return 0;
    }
}
