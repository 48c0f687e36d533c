/*
 * Backs a ListView with a mutable list of feed items and binds each row through the item's own
 * getView, adding click, banner-close and dislike handlers to the returned view. setItems,
 * appendItems and prependItems arrange the list so at most one sticky item leads it and at most
 * three stay pinned. They then go through a Throttle whose trigger renumbers items from 1 and
 * notifies the list. Binding also records cards in id-keyed maps that the report methods pass to
 * NewsReporter and the take methods count and clear. Ad presenters found while binding are
 * collected so the host can pause or destroy them together.
 */
package com.cm.content.onews.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.special.news.model.HexFormatter;
import com.cm.content.onews.icon.PrefsStore;
import com.cm.content.onews.logging.ContentManager;
import com.cm.content.onews.logging.Logger2;
import com.cm.content.onews.report.ReportBuffer;
import com.cm.content.onews.service.LocalServiceSdk;
import com.cm.content.onews.stats.StatsCache;
import com.cm.content.onews.ui.item.AdNewsItem;
import com.cm.content.onews.ui.item.NewsItemBase;
import com.cm.content.onews.ui.item.NewsItemFactory;
import com.cm.content.onews.ui.item.RightIconItem;
import com.cm.content.onews.ui.item.ThreeIconItem;
import com.cm.content.onews.ui.item.TopBannerAdItem;
import com.cm.content.onews.view.FeedItem;
import com.cm.content.onews.view.ItemInfo;
import com.cm.content.onews.view.NewsReporter;
import com.cmcm.ad.ui.view.style.AdViewPresenter;
import com.cmcm.report.TopBannerReport;
import com.special.news.R;
import com.special.news.event.NewsBodyEvent;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsFeedAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    private LayoutInflater inflater;

    private boolean adsEnabled;
    private boolean showDislike;
    private boolean expanded;
    private boolean scenarioReported = false;
    private ReportBuffer sdkHelper;
    private KeywordPopup.KeywordPopupListener listener;

    /**
     * Cards bound to a view whose news item has STimes of zero or less, keyed by id; the report
     * methods drain it.
     */
    private Map<String, NewsItemBase> boundCards = new HashMap<>();
    /**
     * Clicked cards whose news item has CTimes of zero or less, keyed by id; filled by row clicks
     * and by applyScenarioUpdate.
     */
    private Map<String, NewsItemBase> clickedCards = new HashMap<>();
    /**
     * Every distinct id that passed the checks in cacheShownItem; getCachedCount returns its size.
     */
    private Map<String, FeedItem> shownItems = new HashMap<>();
    /**
     * Backing list for getCount and getView; every edit changes this list in place, so the
     * reference itself is never replaced.
     */
    private List<FeedItem> items = new ArrayList<>();
    /**
     * RightIconItem and ThreeIconItem cards bound since the last takeAdCacheCount, keyed by id.
     */
    private Map<String, NewsItemBase> adCache = new HashMap<>();
    private Map<String, NewsItemBase> pendingCache = new HashMap<>();

    /**
     * getView appends a presenter on each bind, so a presenter on a recycled view can appear here
     * more than once.
     */
    private List<AdViewPresenter> adViews = new ArrayList<>(5);
    private boolean flagSet = false;

    /**
     * Incremented by performCardClick; takeClickCount reads it and resets it.
     */
    private int clickCount = 0;
    private int classCount = 0;

    private Throttle refresher;

    public NewsFeedAdapter(Context context, ListView listView, boolean adsEnabled, ReportBuffer sdkHelper) {
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
        this.adsEnabled = adsEnabled;
        this.sdkHelper = sdkHelper;
        this.refresher = new Throttle() {
            @Override
            protected void onTrigger() {
                // Positions are rewritten before notifying, so rows see 1-based positions in the
                // current order; handlers that call notifyDataSetChanged directly skip this
                // renumbering.
                reindexItems();
                notifyDataSetChanged();
            }
        };
    }

    /**
     * 不感兴趣功能设置
     */
    public void setShowDislike(boolean showDislike) {
        // getView reads this on each bind, so a change reaches a row only when that row is bound
        // again.
        this.showDislike = showDislike;
    }

    public void setListener(KeywordPopup.KeywordPopupListener listener) {
        this.listener = listener;
    }

    /**
     * 获取ListView Item 个数
     *
     * @return Item size
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getListItem(position);
    }

    public FeedItem getListItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return NewsItemFactory.viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end and null entries get the factory's last type id instead of
        // failing.
        if (position >= items.size()) {
            return NewsItemFactory.lastTypeId;
        }
        FeedItem item = items.get(position);
        return item != null ? item.getViewType() : NewsItemFactory.lastTypeId;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FeedItem item = getListItem(position);
        if (item != null) {
            // The item builds or reuses the row view; a null item leaves convertView as passed in,
            // and a null view is returned to the list as is.
            convertView = item.getView(inflater, convertView, parent, adsEnabled);
        }
        if (convertView == null) {
            return null;
        }
        convertView.clearAnimation();
        convertView.setVisibility(View.VISIBLE);
        // Gives the row AbsListView layout params at full width and content height, whatever
        // params the item's view had.
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        convertView.clearAnimation();
        View listItem = convertView.findViewById(R.id.item_container);

        if (convertView instanceof AdViewPresenter) {
            AdViewPresenter ad = (AdViewPresenter) convertView;
            // Resumed on every bind, then paused at once while expanded, so ads stay paused in an
            // expanded adapter.
            ad.resume();
            if (expanded) {
                ad.pause();
            }
            adViews.add(ad);
        }
        if (listItem != null) {
            // A new listener is set on each bind so it captures this row's position and item; it
            // fires the ListView's item click, then the item's own handler, then records the
            // click.
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.performItemClick(v, position, getItemId(position));
                    item.onClicked();
                    cacheClickedItem(item);
                }
            });
        }

        View closeBtn = convertView.findViewById(R.id.onews_list_top_banner_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal goes straight to notifyDataSetChanged and not through refresher, so
                    // the remaining positions are not renumbered here.
                    items.remove(item);
                    new TopBannerReport().setAct(3).report2();
                    notifyDataSetChanged();
                }
            });
        }

        if (showDislike) {
            View dislikeLayout = convertView.findViewById(R.id.dislike_close_btn_layout);
            final Button dislikeBtn = (Button) convertView.findViewById(R.id.dislike_close_btn);
            // The dislike layout is shown only when the row's layout has both views.
            if (dislikeLayout != null && dislikeBtn != null) {
                dislikeLayout.setVisibility(View.VISIBLE);
                bindDislikeButton(item, dislikeLayout, dislikeBtn);
            }
        }
        // Runs on every bind, including rebinds while scrolling; the id-keyed maps keep only the
        // first entry per id.
        cacheShownItem(item);
        cacheAdItem(item);
        return convertView;
    }

    public void pauseAds() {
        // Pauses every presenter collected so far; the list keeps them afterwards.
        if (adViews == null || adViews.isEmpty()) {
            return;
        }
        for (AdViewPresenter ad : adViews) {
            if (ad != null) {
                ad.pause();
            }
        }
    }

    /**
     * Calls destroy on every collected presenter and leaves the references in adViews.
     */
    public void resumeAds() {
        if (adViews == null || adViews.isEmpty()) {
            return;
        }
        for (AdViewPresenter ad : adViews) {
            if (ad != null) {
                ad.destroy();
            }
        }
    }

    public void showAdsInRange(int start, int end) {
        // Only the first ad item found in the range is refreshed; hideAdsInRange pauses that same
        // first match.
        AdNewsItem item = getItemsInRange(start, end);
        if (item == null) {
            return;
        }
        AdViewPresenter presenter = item.getAdView();
        if (presenter != null) {
            presenter.refresh();
        }
    }

    public void hideAdsInRange(int start, int end) {
        AdNewsItem item = getItemsInRange(start, end);
        if (item == null) {
            return;
        }
        AdViewPresenter presenter = item.getAdView();
        if (presenter != null) {
            presenter.pause();
        }
    }

    /**
     * Clamps both bounds to the list; on an empty list start becomes -1 and then 0, end becomes
     * -1, and null is returned.
     */
    public AdNewsItem getItemsInRange(int start, int end) {
        int size = items.size();
        if (start >= size) {
            start = size - 1;
        }
        if (end >= size) {
            end = size - 1;
        }
        if (start < 0) {
            start = 0;
        }
        if (end < start) {
            return null;
        }
        // subList excludes end, so with six items and a range of 1 to 9, end is clamped to 5 and
        // indices 1 to 4 are scanned.
        List<FeedItem> feedItems = items.subList(start, end);
        for (FeedItem item : feedItems) {
            if (item instanceof AdNewsItem) {
                return (AdNewsItem) item;
            }
        }
        return null;
    }

    private void bindDislikeButton(final FeedItem item, View dislikeLayout, final Button dislikeBtn) {
        dislikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes every row with a dislike button belongs to a NewsItemBase.
                final NewsItemBase itemBase = (NewsItemBase) item;
                if (itemBase != null) {
                    NewsItem newsItem = itemBase.getNewsItem();
                    // With no keyword list the click does nothing, and neither the listener nor
                    // the popup is called.
                    if (newsItem.getKeywordList() != null) {
                        int keywordSize = newsItem.getKeywordList().size();
                        // Takes at most the first three keywords: five keywords give three, and
                        // two give two.
                        if (keywordSize < 3) {
                            keywordSize = newsItem.getKeywordList().size();
                        } else {
                            keywordSize = 3;
                        }
                        List<String> keywords = new ArrayList<>();
                        for (int i = 0; i < keywordSize; i++) {
                            keywords.add(newsItem.getKeywordList().get(i));
                        }
                        // onConfirm runs before the popup opens; the dismiss listener later
                        // reports onCancel.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        showDislikePopup(itemBase, keywords, dislikeBtn, item);
                    }
                }
            }
        });
    }

    private void showDislikePopup(final NewsItemBase itemBase, List<String> keywords, Button dislikeBtn, final FeedItem item) {
        final KeywordPopup popup = new KeywordPopup(context, dislikeBtn, keywords).show();
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        popup.setOnSubmitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original selection and the added keywords are reported before the row is
                // removed.
                reportItemInteraction(itemBase, popup.getOriginalSelection(), popup.getAddedKeywords());
                popup.dismiss();
                // Removed by object and notified directly, so positions are not renumbered.
                items.remove(item);
                notifyDataSetChanged();
            }
        });
    }

    private void cacheAdItem(FeedItem item) {
        if (item == null) {
            return;
        }
        if (!adCache.containsKey(item.getId())) {
            // Only the first bind of each id counts, and only for RightIconItem and ThreeIconItem
            // rows.
            if (item instanceof RightIconItem || item instanceof ThreeIconItem) {
                adCache.put(item.getId(), (NewsItemBase) item);
            }
        }
    }

    public void resetFlag() {
        flagSet = false;
    }

    public boolean isFlagSet() {
        return flagSet;
    }

    /**
     * Returns the number of entries in pendingCache and empties it.
     */
    public int clearCachedItems() {
        int size = 0;
        if (pendingCache != null) {
            size = pendingCache.size();
            pendingCache.clear();
        }
        return size;
    }

    /**
     * Read-and-reset, like takeClickCount.
     */
    public int takeClassCount() {
        int count = classCount;
        classCount = 0;
        return count;
    }

    public int takeAdCacheCount() {
        int size = 0;
        if (adCache != null) {
            size = adCache.size();
            adCache.clear();
        }
        // Counts below four get four added: 0 gives 4, 3 gives 7, 4 stays 4 and 9 stays 9. The
        // cache is emptied either way.
        return size < 4 ? size + 4 : size;
    }

    public int takeClickCount() {
        int count = clickCount;
        clickCount = 0;
        return count;
    }

    public void setItems(List<FeedItem> items) {
        // A null or empty list is ignored, so clearItems is the only way to empty the list.
        if (items == null || items.isEmpty()) {
            return;
        }
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            // pickFirstAd runs on the caller's list, so sticky flags are also cleared on the
            // caller's item objects, which this list shares.
            FeedItem firstAd = pickFirstAd(items);
            moveToFront(this.items, firstAd);
            // The pin cap runs after the sticky item is moved to the front, so it counts from the
            // new first row.
            limitVisibleAds(this.items);
            refresher.trigger(true);
        }
    }

    public void appendItems(List<FeedItem> newItems) {
        if (newItems == null || newItems.isEmpty() || items == null) {
            return;
        }
        mergeItems(newItems, false);
    }

    public void prependItems(List<FeedItem> newItems) {
        if (newItems == null || newItems.isEmpty() || items == null) {
            return;
        }
        mergeItems(newItems, true);
    }

    /**
     * Both paths cap pins over the merged list and refresh through refresher so positions are
     * renumbered.
     */
    private void mergeItems(List<FeedItem> newItems, boolean prepend) {
        if (prepend) {
            prependMerged(items, newItems);
        } else {
            appendMerged(items, newItems);
        }
        limitVisibleAds(items);
        refresher.trigger(true);
    }

    /**
     * Ad items are never treated as duplicates, so they are always kept; news cards are compared
     * with NewsItemBase.isDuplicate against the current list.
     */
    public List<FeedItem> filterNewItems(List<FeedItem> items) {
        List<FeedItem> fresh = new ArrayList<>();
        for (FeedItem item : items) {
            if (!containsDuplicate(this.items, item)) {
                fresh.add(item);
            }
        }
        return fresh;
    }

    private boolean containsDuplicate(List<FeedItem> existing, FeedItem candidate) {
        // Iterates over a snapshot, so edits to the live list during the scan cannot break the
        // loop.
        List<FeedItem> existingCopy = new ArrayList<>(existing);
        for (FeedItem item : existingCopy) {
            if (candidate instanceof AdNewsItem || item instanceof AdNewsItem) {
                continue;
            }
            if (candidate instanceof NewsItemBase && item instanceof NewsItemBase) {
                if (NewsItemBase.isDuplicate((NewsItemBase) item, (NewsItemBase) candidate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param originList  原有列表
     * @param targetList  新增列表
     */
    private void prependMerged(List<FeedItem> originList, List<FeedItem> targetList) {
        // Keeps one sticky item at the top. For existing [H sticky, A] and new [X, Y] with nothing
        // sticky, the list becomes [X, Y, H, A] and then [H, X, Y, A]. If new contains a sticky S,
        // H loses its flag and S leads. If H is not sticky, the new items are simply put in front.
        if (originList.isEmpty()) {
            originList.addAll(0, targetList);
            FeedItem newAd = pickFirstAd(targetList);
            moveToFront(originList, newAd);
        } else {
            FeedItem header = originList.get(0);
            FeedItem newAd = pickFirstAd(targetList);
            if (newAd != null) {
                header.setSticky(false);
                originList.addAll(0, targetList);
                moveToFront(originList, newAd);
            } else if (newAd == null && header.isSticky()) {
                originList.addAll(0, targetList);
                moveToFront(originList, header);
            } else {
                originList.addAll(0, targetList);
            }
        }
    }

    /**
     * Appended items lose their sticky flag, so an appended batch can never take the top spot.
     */
    private void appendMerged(List<FeedItem> originList, List<FeedItem> targetList) {
        for (FeedItem item : targetList) {
            item.setSticky(false);
        }
        originList.addAll(targetList);
    }

    /**
     * Removes the first equal element and inserts the target at index 0; a target not in the list
     * is still inserted.
     */
    private void moveToFront(List<FeedItem> items, FeedItem target) {
        if (target == null || items == null) {
            return;
        }
        items.remove(target);
        items.add(0, target);
    }

    /**
     * Keeps the sticky flag only on the first sticky item and clears it on every later one; with
     * no sticky item it returns null.
     */
    private FeedItem pickFirstAd(List<FeedItem> items) {
        FeedItem firstAd = null;
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.isSticky() && firstAd == null) {
                firstAd = item;
            } else {
                item.setSticky(false);
            }
        }
        return firstAd;
    }

    // At most three items stay pinned.
    private void limitVisibleAds(List<FeedItem> items) {
        // Walks in list order, so with pinned items at indices 1, 4, 6 and 9, the item at index 9
        // loses its pin.
        int visible = 0;
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            if (item.isPinned() && visible < 3) {
                visible++;
            } else {
                item.setPinned(false);
            }
        }
    }

    public void refreshDislikeSetting() {
        // Reads isShowImage into adsEnabled, which getView passes to item views and cacheShownItem
        // checks.
        adsEnabled = PrefsStore.getInstance(context).isShowImage();
        refresher.trigger(true);
    }

    public void requestRefresh() {
        refresher.trigger(true);
    }

    public void cacheShownItem(FeedItem item) {
        if (item == null) {
            return;
        }
        // The early return also skips the StatsCache call, so such items get no detail id.
        if (!adsEnabled && !item.isCacheable()) {
            return;
        }
        if (!boundCards.containsKey(item.getId())) {
            if (item instanceof NewsItemBase) {
                if (isEligibleForAdCache(item)) {
                    boundCards.put(item.getId(), (NewsItemBase) item);
                }
            }
        }
        if (!shownItems.containsKey(item.getId())) {
            shownItems.put(item.getId(), item);
        }
        // Called on every bind, including repeated binds of the same id.
        StatsCache.getInstance().addDetailId(item.getId());
    }

    private boolean isEligibleForAdCache(FeedItem item) {
        NewsItem newsItem = ((NewsItemBase) item).getNewsItem();
        return newsItem.getSTimes() <= 0;
    }

    public void cacheClickedItem(FeedItem item) {
        if (item == null) {
            return;
        }
        if (!clickedCards.containsKey(item.getId())) {
            if (item instanceof NewsItemBase) {
                if (isEligibleForClickCache(item)) {
                    clickedCards.put(item.getId(), (NewsItemBase) item);
                }
            }
        }
    }

    private boolean isEligibleForClickCache(FeedItem item) {
        NewsItem newsItem = ((NewsItemBase) item).getNewsItem();
        return newsItem.getCTimes() <= 0;
    }

    /**
     * Reports both maps, then empties them so the next report starts fresh.
     */
    public void reportAndClearCache(ONewsScenario scenario) {
        NewsReporter.reportItems(scenario, collectItems(boundCards), collectItems(clickedCards));
        boundCards.clear();
        clickedCards.clear();
    }

    public void reportWithSource(ONewsScenario scenario, String source) {
        // The maps are not cleared, but collectItems nulls their values. Later reports skip those
        // ids, and the kept keys stop the same ids being recorded again.
        NewsReporter.reportItemsWithRef(scenario, collectItems(boundCards), collectItems(clickedCards), source);
    }

    public void reportWithSources(ONewsScenario scenario, String notifyLabel, String source) {
        NewsReporter.reportItemsWithRefAndHeader(scenario, collectItems(boundCards), collectItems(clickedCards), notifyLabel, source);
    }

    public void reportCustomEvent(ONewsScenario scenario, ItemInfo info) {
        // Type and id are turned into strings by concatenation, and the third value is always "0".
        NewsReporter.reportAdFill(scenario, "" + info.type, "" + info.id, "" + "0");
    }

    public void reportItemInteraction(NewsItemBase item, List<String> original, List<String> addedKeywords) {
        // Nothing is reported when the item, its scenario or its news item is null.
        if (item == null) {
            return;
        }
        NewsItem newsItem = item.getNewsItem();
        ONewsScenario scenario = item.getScenario();
        if (scenario == null || newsItem == null) {
            return;
        }
        NewsReporter.reportFilterReason(newsItem, scenario, original, addedKeywords);
    }

    private List<com.cm.content.onews.view.NewsItem> collectItems(Map<String, NewsItemBase> source) {
        List<com.cm.content.onews.view.NewsItem> items = new ArrayList<com.cm.content.onews.view.NewsItem>();
        for (Map.Entry<String, NewsItemBase> entry : source.entrySet()) {
            // A null value fails instanceof, so entries nulled by an earlier collect are skipped.
            if (entry.getValue() instanceof NewsItemBase) {
                // Each card is cast to the view NewsItem type and then nulled in the map, so the
                // map keeps the key but drops the card.
                items.add((com.cm.content.onews.view.NewsItem) entry.getValue());
                entry.setValue(null);
            }
        }
        return items;
    }

    /**
     * Sets bookmark to zero on every card and refreshes only when the list is not empty.
     */
    public void resetReadCounts() {
        if (items != null && !items.isEmpty()) {
            for (FeedItem item : items) {
                if (item instanceof NewsItemBase) {
                    ((NewsItemBase) item).getNewsItem().setBookmark(0);
                }
            }
            refresher.trigger(true);
        }
    }

    /**
     * Only the first card matching both scenario and id is marked read and refreshed.
     */
    public void applyReadState(ONewsScenario scenario, String itemId) {
        if (items != null && !items.isEmpty()) {
            for (FeedItem item : items) {
                if (item instanceof NewsItemBase) {
                    NewsItemBase news = (NewsItemBase) item;
                    if (NewsItemBase.matchesIdAndScenario(news, scenario, itemId)) {
                        news.getNewsItem().setIsRead(1);
                        refresher.trigger(true);
                        break;
                    }
                }
            }
        }
    }

    public void handleItemClick(int position, Activity activity) {
        // Out-of-range positions are ignored; any other item, of whatever type, has its id added
        // to the click stats.
        if (position < 0) {
            return;
        }
        if (position >= getCount()) {
            return;
        }
        FeedItem item = getListItem(position);
        if (item instanceof NewsItemBase) {
            performCardClick((NewsItemBase) item, activity);
        } else if (item instanceof TopBannerAdItem) {
            ((TopBannerAdItem) item).release();
        }
        StatsCache.getInstance().addClickId(item.getId());
    }

    private void performCardClick(NewsItemBase item, Activity activity) {
        clickCount++;
        // Marking the card read, the refresh and the read notification happen only on the first
        // click of an unread card whose action is not HexFormatter.formatHex(64). The click count
        // and the card-click report happen on every call.
        if (!item.getNewsItem().isRead()
                && !HexFormatter.formatHex(64).equals(item
                        .getNewsItem().getAction())) {
            item.getNewsItem().setIsRead(1);
            requestRefresh();
            LocalServiceSdk.sendNewsRead(activity, item.getId(), item.getScenario());
        }
        // The news item is opened after its read flag may have been set, so it opens already
        // marked read.
        ContentManager.INSTAMCE.openNewsLegacy(activity, item.getScenario(),
                item.getNewsItem(), 50, null);
    }

    public void applyDownloadState(NewsBodyEvent event) {
        boolean notified = false;
        for (FeedItem item : items) {
            // Item ids are compared with the event news id, and the title is then set from the
            // event title. Only the first match is changed.
            if (item instanceof NewsItemBase && item.getId().equals(event.getNewsId())) {
                ((NewsItemBase) item).getNewsItem().setTitle(event.getTitle());
                if (Logger2.debugEnabled) {
                    Logger2.logEvent(event.getNewsId());
                }
                notified = true;
                break;
            }
        }
        // Refreshes only when some item matched the event.
        if (notified) {
            refresher.trigger(false);
        }
    }

    /**
     * Every model is bound, even after a match: for models m1 (no match), m2 (match) and m3, all
     * three are bound and one refresh follows.
     */
    public void updateFromModels(List<NewsItem> models) {
        boolean shouldRefresh = false;
        for (NewsItem model : models) {
            if (!shouldRefresh) {
                shouldRefresh = bindModel(model);
            } else {
                bindModel(model);
            }
        }
        if (shouldRefresh) {
            refresher.trigger(false);
        }
    }

    /**
     * Updates body and head image on the first card whose id equals the model's content id and
     * returns true; returns false when no card matches.
     */
    private boolean bindModel(NewsItem model) {
        for (FeedItem item : items) {
            if (item instanceof NewsItemBase && item.getId().equals(model.getContentId())) {
                ((NewsItemBase) item).getNewsItem().setBody(model.getBody());
                ((NewsItemBase) item).getNewsItem().setHeadImage(model.getHeadImage());
                if (Logger2.debugEnabled) {
                    Logger2.logEvent(model.getBody());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Does not notify the list; the caller has to refresh.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Only the first matching card is offered to cacheClickedItem, which still applies the CTimes
     * check.
     */
    public void applyScenarioUpdate(NewsItem newsItem, ONewsScenario scenario) {
        if (items != null && !items.isEmpty()) {
            for (FeedItem item : items) {
                if (item instanceof NewsItemBase) {
                    NewsItemBase base = (NewsItemBase) item;
                    if (NewsItemBase.matchesModel(newsItem, scenario, base)) {
                        cacheClickedItem(base);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Positions start at 1, so the item at index 0 gets position 1.
     */
    private void reindexItems() {
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            item.setPosition(i + 1);
        }
    }

    /**
     * The scenario and news item come from the first NewsItemBase in the list.
     */
    public void reportScrollEvent(int position, long timestamp) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ONewsScenario scenario = null;
        NewsItem newsItem = null;
        for (FeedItem item : items) {
            if (item instanceof NewsItemBase) {
                newsItem = ((NewsItemBase) item).getNewsItem();
                scenario = ((NewsItemBase) item).getScenario();
                break;
            }
        }
        if (scenario != null) {
            // The scenario report goes out once per adapter; the dwell report goes out on every
            // call.
            if (!scenarioReported) {
                NewsReporter.reportScenarioFromScenario(scenario, newsItem);
                scenarioReported = true;
            }
            NewsReporter.reportDwellFromScenario(scenario, newsItem, position);
        }
    }

    public int getCachedCount() {
        return shownItems != null ? shownItems.size() : 0;
    }

    /**
     * Clamps both bounds to 0 through size minus 1 and scans from start up to but not including
     * end. With five items, start 2 and end 10, end becomes 4 and indices 2 and 3 are checked;
     * when start equals end nothing is checked.
     */
    public boolean containsItemInRange(AdNewsItem ad, int start, int end) {
        if (items.isEmpty() || ad == null) {
            return false;
        }
        if (start < 0) {
            start = 0;
        }
        if (start >= items.size() - 1) {
            start = items.size() - 1;
        }
        if (end <= 0) {
            end = 0;
        }
        if (end >= items.size() - 1) {
            end = items.size() - 1;
        }
        if (start > end) {
            return false;
        }
        for (int i = start; i < end; i++) {
            if (i > items.size() - 1) {
                return false;
            }
            FeedItem item = items.get(i);
            if (item != null && item instanceof AdNewsItem) {
                // Compared by reference, so only this exact ad object matches.
                if (item == ad) {
                    return true;
                }
            }
        }
        return false;
    }
}
