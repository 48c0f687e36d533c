/*
 * Keeps a news-list fragment's feed adapter in step with bus events and flushes its usage reports
 * when content is refreshed. Each event handler first passes the event to the base class, then
 * forwards it to the adapter only when a scenario and the adapter both exist and the event's
 * scenario matches. refreshContent sends the list report, the tab-time and news-count reports, and
 * the exposure report, then resets the timer and exposure counters so the same interval is not
 * sent twice. onDestroyView clears the loaded flag and page counters.
 */
package com.cm.content.onews.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.stats.NewsCountReport;
import com.cm.content.onews.stats.TabTimeReport;
import com.cm.content.onews.ui.NewsFeedAdapter;
import com.cm.content.onews.view.ExposureStats;
import com.special.news.event.NewsAdClickEvent;
import com.special.news.event.NewsListEvent;
import com.special.news.event.NewsBodyEvent;
import com.special.news.event.NewsReadEvent;
import com.special.news.event.OfflineEvent;
import com.special.news.model.ONewsScenario;

public class NewsListFragment2 extends BaseNewsFragment {

	/**
	 * Feed adapter; every handler here checks it for null before use.
	 */
	protected NewsFeedAdapter newsView;

	/**
	 * Collects item exposures between refreshes; refreshContent flushes it and resets it.
	 */
	protected ExposureStats exposureStats = new ExposureStats();
	protected int pageIndex = 0;

	protected int loadCount = 0;

	protected int loadMoreCount = 0;

	public static BaseNewsFragment newInstance(ONewsScenario scenario) {
		return attachScenario(new NewsListFragment(), scenario);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
	}

	@Override
	public void onResumeFragment() {
		super.onResumeFragment();
	}

	@Override
	public void refreshContent() {
		super.refreshContent();
		// Reports only after a load and outside the error state, so an empty or failed feed sends
		// nothing.
		if (newsView != null && loaded && !isErrorState()) {
			// Report variant: ready state sends the pending URL with the page tag, a non-empty
			// pending URL alone sends only that URL, and otherwise the adapter reports and clears
			// its cache.
			if (isReadyState()) {
				newsView.reportWithSources(scenario, pendingUrl, pageTag);
			}  else if (!TextUtils.isEmpty(pendingUrl)) {
				newsView.reportWithSource(scenario, pendingUrl);
			} else {
				newsView.reportAndClearCache(scenario);
			}
			// Time and count reports go out only once some time has passed; the helper is reset
			// afterwards so the next refresh measures a new interval.
			if (this.helper.getElapsedSeconds() > 0) {
				// The scroll report is skipped whenever a pending URL is set.
				if (TextUtils.isEmpty(pendingUrl)) {
					newsView.reportScrollEvent(this.helper.getElapsedSeconds(), startTime);
				}
				new TabTimeReport().setNewsType(scenario.getTertiary()).setNetwork().setTabTime(this.helper.getElapsedSeconds()).report();
				new NewsCountReport().setNewsCount(newsView.getCachedCount()).setNewsType(scenario.getTertiary()).report();

				this.helper.reset();
			}

			if (exposureStats.count > 0) {
				newsView.reportCustomEvent(scenario, exposureStats);
			}
			// Reset even when nothing was counted, so each refresh starts from zero.
			exposureStats.reset();
		}
	}

	@Override
	public void onDisplayed() {
		super.onDisplayed();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		loaded = false;
		pageIndex = 0;
		loadCount = 0;
	}

	@Override
	protected void onNewsListEvent(NewsListEvent event) {
		super.onNewsListEvent(event);

		// Events for other tabs are dropped by comparing tertiary scenario values.
		if (scenario != null && scenario.getTertiary() == event.getScenario().getTertiary() && newsView != null) {
			// A null or empty item list leaves the adapter's current content untouched.
			if (event.getItems() != null && !event.getItems().isEmpty()) {
				newsView.updateFromModels(event.getItems());
			}
		}
	}

	@Override
	protected void onNewsBodyEvent(NewsBodyEvent event) {
		super.onNewsBodyEvent(event);
		if (scenario != null && scenario.getTertiary() == event.getScenario().getTertiary() && newsView != null) {
			// The download state is applied only when the body event has both a title and a news
			// id.
			if (!TextUtils.isEmpty(event.getTitle()) && !TextUtils.isEmpty(event.getNewsId())) {
				newsView.applyDownloadState(event);
			}
		}
	}

	@Override
	protected void onImageConfigEvent() {
		super.onImageConfigEvent();
		// Reads the field once into a local, so the null check and the call use the same adapter.
		NewsFeedAdapter newsView = this.newsView;
		if (newsView != null) {
			newsView.refreshDislikeSetting();
		}
	}

	@Override
	protected void onNewsReadEvent(NewsReadEvent event) {
		super.onNewsReadEvent(event);
		if (Logger2.debugEnabled) {
			Logger2.logNewsList("onHandleEvent_EventNewsRead ");
		}
		// A fragment whose tertiary value is 0 accepts read events from every scenario.
		if (scenario != null && (scenario.getTertiary() == event.getScenario().getTertiary() ||
						scenario.getTertiary() == 0) && newsView != null) {
			newsView.applyReadState(event.getScenario(), event.getNewsId());
		}
	}

	@Override
	protected void onOfflineEvent(OfflineEvent event) {
		super.onOfflineEvent(event);
	}

	@Override
	protected void onNewsAdClickEvent(NewsAdClickEvent event) {
		super.onNewsAdClickEvent(event);
		if (event.getItem() != null && event.getScenario() != null) {
			// Ad clicks are matched by scenario hex id rather than by tertiary value.
			if (scenario != null && scenario.getHexId().equals(event.getScenario().getHexId())
				&& newsView != null) {
				newsView.applyScenarioUpdate(event.getItem(), event.getScenario());
			}
		}
	}

	protected class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (Logger2.debugEnabled) {
				Logger2.logNewsList("onItemClick  " + id);
			}
			if (newsView != null) {
				// The row id is cast to int before it goes to the adapter.
				newsView.handleItemClick((int)id, getActivity());
			}
		}

	}
}
