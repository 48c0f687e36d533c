/*
 * Keeps an in-memory pool of ad items in three lists: splash items, ready-to-show items and items
 * already handed out. Producers pass finished loads to setResult, which files each item and posts
 * a background trim. Consumers call isLoaded to learn whether the ready pool has fallen below its
 * minimum, and createListener to get the best-ranked item. Ranking, filtering of invalid items
 * against installed packages, and size trimming each run under the monitor of the list they touch.
 * setLimits must run before setResult or release, since it creates the position counter, and a
 * listener must be set before any item is added.
 */
package com.cmcm.ad.data.cache2;

import android.text.TextUtils;

import com.cmcm.ad.data.contract.AdRequest;
import com.cmcm.ad.data.contract.TaskCallback;
import com.cmcm.ad.data.core.item.AdItem;
import com.special.concurrent.background.BackgroundThread;
import com.cmcm.ad.data.vendor.GdtCacheAd;
import com.cmcm.ad.data.vendor.KsCacheAd;
import com.cmcm.ad.data.vendor.ThirdPartyAdCard;
import com.cmcm.ad.logging.core.AdLogger;
import com.special.base.application.BaseApplication;
import com.special.utils.InstalledPackages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicInteger;

public class AdCacheManager implements AdRequest {

    public static final String LOG_TAG = "do";

    /**
     * Ready-to-show items, re-sorted before each pick; the list object also serves as its own
     * lock.
     */
    private ArrayList<AdItem> cachedAds = new ArrayList<AdItem>();
    /**
     * Splash items, kept apart from the ready pool; setResult adds them without a position and
     * without posting a trim.
     */
    private ArrayList<AdItem> privateAds = new ArrayList<AdItem>();
    /**
     * Items already handed out; the shown trim task clears non-reusable entries and cuts this list
     * to maxShownSize.
     */
    private ArrayList<AdItem> shownAds = new ArrayList<AdItem>();
    private TaskCallback listener;
    private String logPrefix;

    /**
     * Defaults used until setLimits runs: isLoaded reports true below minCacheSize, and the trim
     * tasks cut the ready and shown lists to maxCacheSize and maxShownSize.
     */
    private int minCacheSize = 3;
    private int maxCacheSize = 10;
    private int maxShownSize = 20;
    /**
     * Created lazily by scheduleCleanup and then reused, so repeated results post the same two
     * runnables.
     */
    private Runnable trimCacheTask = null;
    private Runnable trimShownTask = null;
    /**
     * Gives each ready item an increasing position, used as the last sort tiebreak; it stays null
     * until setLimits runs.
     */
    private AtomicInteger sequence = null;

    public AdCacheManager() {

    }

    public void setLogPrefix(String logPrefix) {
        this.logPrefix = logPrefix;
    }

    /**
     * Replaces the three limits and restarts the position counter at 0, so items already cached
     * can share positions with items added afterwards.
     */
    @Override
    public void setLimits(int minCacheSize, int maxCacheSize, int maxShownSize) {
        this.minCacheSize = minCacheSize;
        this.maxCacheSize = maxCacheSize;
        this.maxShownSize = maxShownSize;
        sequence = new AtomicInteger(0);
    }

    /**
     * Splash items go to privateAds and return early. Other items go to the ready pool with the
     * next position when not destroyed, or when custom-rendered or needing reset even if
     * destroyed. A destroyed plain item goes to shownAds. Example: destroyed=true,
     * isCustomRender=false and needsReset=false files the item in shownAds. The trim posted
     * afterwards is the shown trim when destroyed is true, otherwise the cache trim.
     */
    @Override
    public void setResult(final AdItem adCard, boolean destroyed) {
        if (adCard == null) {
            return;
        }
        if (adCard.isSplash()) {
            addAds(privateAds, null, adCard);
            return;
        }
        else if (!destroyed || adCard.isCustomRender() || adCard.needsReset()) {
            adCard.setPosition(sequence.getAndIncrement());
            addAds(cachedAds, null, adCard);
            AdLogger.logInfoTagged(LOG_TAG, logPrefix + "  " + describeAd(adCard) + " [addAdIntoCache] 加入缓存的广告描述: " + adCard.getDescription());
        } else {
            addAds(shownAds, null, adCard);
        }
        scheduleCleanup(destroyed);
    }

    /**
     * Picks a log label from the item's concrete class, checked in order, with a generic label for
     * any other type.
     */
    private String describeAd(AdItem adCard) {
        if(adCard instanceof ThirdPartyAdCard) {
            return "头条广告";
        }
        if(adCard instanceof GdtCacheAd) {
            return "广点通广告";
        }
        if(adCard instanceof KsCacheAd) {
            return "快手广告";
        }
        return "未知广告";
    }

    /**
     * After dropping invalid items, returns true when the ready pool holds fewer than minCacheSize
     * items, which signals that more should be loaded. Example: a minimum of 3 with 2 valid items
     * left gives true; 3 items give false.
     */
    @Override
    public boolean isLoaded() {
        if (prunePrivateAds()) {
            resetCachedAds();
        }
        removeInvalidAds(cachedAds, false);
        synchronized (cachedAds) {
            AdLogger.logDebugTagged(LOG_TAG, logPrefix + "  真实缓存大小： " + cachedAds.size() + " 缓存区间最小缓存大小： " + minCacheSize);
            if (cachedAds.size() < minCacheSize) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 移除失效的广告；只有在能取得已安装包名列表时才会进行过滤
     */
    private void removeInvalidAds(List<AdItem> ads, boolean shown) {
        // The shown flag only reaches shouldRemove, where it also drops non-reusable items.
        if (ads == null || ads.isEmpty()) {
            return;
        }
        synchronized (ads) {
            ListIterator<AdItem> iterator = ads.listIterator();
            // The installed-package list is read on every call while the list is locked; if it is
            // null or empty, the list is left untouched and nothing is filtered.
            List<String> installedPackages = new InstalledPackages(BaseApplication.getAppContext().getPackageManager()).getInstalledPackageNames();
            if (installedPackages == null || installedPackages.isEmpty()) {
                return;
            }
            while (iterator.hasNext()) {
                // A failure while checking one item is printed and that item is kept, so one bad
                // entry does not stop the scan.
                try {
                    if (shouldRemove(shown, iterator.next(), installedPackages)) {
                        iterator.remove();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes an item that is null, non-reusable in the shown list, invalid or overdue, checked in
     * that order. Past those checks, only items of action type 1 are tested further, and they are
     * removed when their package name equals an installed one.
     */
    private boolean shouldRemove(boolean shown, AdItem adCard, List<String> installedPackages) {
        if (adCard == null || installedPackages == null || installedPackages.isEmpty()) {
            return true;
        }
        if (shown && !adCard.isReusable()) {
            return true;
        }
        if (!adCard.isValid()) {
            return true;
        }
        if (adCard.isOverdue()) {
            return true;
        }
        if (adCard.getActionType() != 1) {
            return false;
        }
        // 包名与已安装应用相同的广告也移除
        for (String packageName : installedPackages) {
            if (TextUtils.equals(packageName, adCard.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops invalid splash items, then returns hasFullScreen, which callers use to decide whether
     * to reset show counts in the ready pool; it returns false at once when no splash items
     * remain.
     */
    private boolean prunePrivateAds() {
        removeInvalidAds(privateAds, false);
        if (privateAds.isEmpty()) {
            return false;
        }
        boolean hasFullScreen = false;
        ArrayList<AdItem> clone = new ArrayList<AdItem>(privateAds.size());
        clone.addAll(privateAds);
        for (AdItem i : clone) {
        }
        return hasFullScreen;
    }


    /**
     * Calls resetShowCount on every ready item; since show count is a sort tier, this can change
     * which item createListener picks.
     */
    private void resetCachedAds() {
        synchronized (cachedAds) {
            if (!cachedAds.isEmpty()) {
                for (AdItem i : cachedAds) {
                    i.resetShowCount();
                }
            }
        }
    }


    /**
     * Returns the best-ranked ready item. A custom-rendered or reset-needing item stays in the
     * ready pool and only gets resetReported, so it can be returned again. Any other item gets
     * view type 1, moves to shownAds and triggers the shown trim. With an empty ready pool and
     * keepShownAds=true, the top shown item is returned after resetReported and destroy, and it
     * stays in shownAds; otherwise null is returned.
     */
    @Override
    public AdItem createListener(boolean keepShownAds) {
        if (prunePrivateAds()) {
            resetCachedAds();
        }
        AdItem rs = takeFirst(cachedAds);
        if (rs != null) {
            if (rs.isCustomRender() || rs.needsReset()) {
                rs.resetReported();
            } else {
                rs.setViewType(1);
                moveToShown(cachedAds, shownAds, rs);
                scheduleCleanup(true);
            }
            AdLogger.logInfoTagged(LOG_TAG, logPrefix + " 从缓存中获取一条广告 剩余广告数量： " + cachedAds.size());
            return rs;
        } else {
            if (keepShownAds) {
                rs = takeFirst(shownAds);
                if (rs != null) {
                    rs.resetReported();
                    rs.destroy();
                }
            }
            AdLogger.logInfoTagged(LOG_TAG, logPrefix + " 从缓存中获取一条已展示过的广告 剩余广告数量： " + shownAds.size());
            return rs;
        }

    }


    /**
     * 移除失效的广告，排序后取第一条广告
     */
    private AdItem takeFirst(List<AdItem> ads) {
        // Filtering and sorting happen under one lock, and removeInvalidAds re-enters the same
        // monitor. The item is returned but not removed, so callers decide whether it leaves the
        // list.
        synchronized (ads) {
            removeInvalidAds(ads, false);
            if (ads.size() > 0) {

                // doImageCheck=true adds the show-count tier, so fewer shows win right after the
                // custom-render, reset and preload tiers.
                sortAds(ads, true);

                return ads.get(0);
            }
            return null;
        }
    }

    /**
     * Adds to dst before removing from src, each under its own lock, so for a moment the item sits
     * in both lists.
     */
    private void moveToShown(List<AdItem> src, List<AdItem> dst, AdItem adCard) {
        synchronized (dst) {
            addAds(dst, null, adCard);
        }
        removeAds(src, null, adCard);
    }

    /**
     * 从列表中移除指定的广告
     */
    private void removeAds(List<AdItem> src, List<AdItem> remove, AdItem adCard) {
        if (src == null) {
            return;
        }

        // List.remove uses equals and drops only the first match of each item.
        if (remove != null) {
            synchronized (src) {
                for (AdItem i : remove) {
                    src.remove(i);
                }
            }
        }
        if (adCard != null) {
            synchronized (src) {
                src.remove(adCard);
            }
        }
    }

    /**
     * 向列表中加入新的广告，加入前通知监听者
     */
    private void addAds(List<AdItem> src, List<AdItem> newAds, AdItem newAd) {
        if (src == null) {
            return;
        }

        // For a batch, the listener is notified once per item already in src, before the batch is
        // appended; if src is empty, the batch is added with no notification.
        if (newAds != null) {
            synchronized (src) {
                for (AdItem i : src) {
                    notifyAdsChanged(newAds, i);
                }
                src.addAll(newAds);
            }
        }
        if (newAd != null) {
            // A single item triggers one onAdCached callback, sent while the list is locked and
            // before the item is added.
            synchronized (src) {
                notifyAdsChanged(src, newAd);
                src.add(newAd);
            }
        }
    }

    /**
     * Fires onAdCached once per call after walking ads; it throws NullPointerException if no
     * listener has been set.
     */
    @Deprecated
    private void notifyAdsChanged(List<AdItem> ads, AdItem ad) {
        for (AdItem i : ads) {
            if (i != null && ad != null) {
                i.getKey();
                ad.getKey();
            }
        }
        listener.onAdCached();
    }

    /**
     * When over size, sorts without the show-count tier and removes items from the front. The loop
     * stops at the first custom-rendered item, and the sort puts those first, so a list holding
     * any custom-rendered item is not shrunk. Example: a limit of 10 with 12 plain items removes
     * the two items at the front after sorting.
     */
    private void trimToSize(List<AdItem> l, int size) {
        synchronized (l) {
            if (l.size() > size) {
                sortAds(l, false);
            }
            while (l.size() > size) {
                AdItem item = l.get(0);
                if (item.isCustomRender()) {
                    break;
                }
                l.remove(0);
            }
        }
    }


    /**
     * Sorts in place under the list's lock. Tiers, the first difference deciding: custom-rendered
     * first, then needs-reset, then preload, then fewer shows (only with doImageCheck), lower ad
     * style, expired first, earlier start time and lower position.
     */
    private void sortAds(List<AdItem> src, final boolean doImageCheck) {
        synchronized (src) {
            Collections.sort(src, new Comparator() {

                @Override
                public int compare(Object object1, Object object2) {
                    return compareAds((AdItem) object1, (AdItem) object2);
                }

                private int compareAds(AdItem lhs, AdItem rhs) {
                    // Returns 0 only when all eight compared properties match; otherwise the tiers
                    // below decide, and the final position tiebreak never returns 0.
                    if (lhs.isCustomRender() == rhs.isCustomRender()
                            && lhs.getAdStyle() == rhs.getAdStyle()
                            && lhs.getShowCount() == rhs.getShowCount()
                            && lhs.getStartTime() == rhs.getStartTime()
                            && lhs.needsReset() == rhs.needsReset()
                            && lhs.isPreload() == rhs.isPreload()
                            && lhs.isExpired() == rhs.isExpired()
                            && lhs.getPosition() == rhs.getPosition()) {
                        return 0;
                    } else {
                        // 自渲染优先展示
                        if (doImageCheck) {
                            if (lhs.isCustomRender() != rhs.isCustomRender()) {
                                return rhs.isCustomRender() ? 1 : -1;
                            }
                            if (lhs.needsReset() != rhs.needsReset()) {
                                return rhs.needsReset() ? 1 : -1;
                            }
                            if (lhs.isPreload() != rhs.isPreload()) {
                                return rhs.isPreload() ? 1 : -1;
                            }
                            // 渲染时显示次数少的优先展示
                            if (lhs.getShowCount() != rhs.getShowCount()) {
                                // Example: show counts 1 and 3 give -1, so the item shown once
                                // sorts first.
                                return lhs.getShowCount() <= rhs.getShowCount() ? -1 : 1;
                            }
                            // 广告类型值小的优先展示
                            if (lhs.getAdStyle() != rhs.getAdStyle()) {
                                return lhs.getAdStyle() <= rhs.getAdStyle() ? -1 : 1;
                            }
                            if (lhs.isExpired() != rhs.isExpired()) {
                                // Expired items sort ahead of unexpired ones, so trimToSize
                                // reaches them earlier.
                                return lhs.isExpired() ? -1 : 1;
                            }
                            // 时间小的优先展示
                            if (lhs.getStartTime() != rhs.getStartTime()) {
                                return lhs.getStartTime() <= rhs.getStartTime() ? -1 : 1;
                            }
                            // Cache里面的顺序优先展示
                            return lhs.getPosition() <= rhs.getPosition() ? -1 : 1;
                        } else {
                            if (lhs.isCustomRender() != rhs.isCustomRender()) {
                                return rhs.isCustomRender() ? 1 : -1;
                            }
                            if (lhs.needsReset() != rhs.needsReset()) {
                                return rhs.needsReset() ? 1 : -1;
                            }
                            if (lhs.isPreload() != rhs.isPreload()) {
                                return rhs.isPreload() ? 1 : -1;
                            }
                            // 广告类型值小的优先展示
                            if (lhs.getAdStyle() != rhs.getAdStyle()) {
                                return lhs.getAdStyle() <= rhs.getAdStyle() ? -1 : 1;
                            }
                            if (lhs.isExpired() != rhs.isExpired()) {
                                return lhs.isExpired() ? -1 : 1;
                            }
                            // 时间小的优先展示
                            if (lhs.getStartTime() != rhs.getStartTime()) {
                                return lhs.getStartTime() <= rhs.getStartTime() ? -1 : 1;
                            }
                            // Cache里面的顺序优先展示
                            return lhs.getPosition() <= rhs.getPosition() ? -1 : 1;
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets positions to 0 and empties the ready and shown lists; splash items in privateAds are
     * kept. setLimits must have run first.
     */
    @Override
    public void release() {
        sequence.set(0);
        synchronized (cachedAds) {
            cachedAds.clear();
        }
        synchronized (shownAds) {
            shownAds.clear();
        }
    }

    /**
     * Builds both trim tasks once, then posts the shown trim when used is true and the cache trim
     * otherwise. Each task drops invalid items first, then trims to its limit, reading the limit
     * when it runs.
     */
    private void scheduleCleanup(boolean used) {
        if (trimShownTask == null) {
            trimShownTask = new Runnable() {

                @Override
                public void run() {
                    removeInvalidAds(shownAds, true);
                    trimToSize(shownAds, maxShownSize);
                }

            };
        }
        if (trimCacheTask == null) {
            trimCacheTask = new Runnable() {

                @Override
                public void run() {
                    removeInvalidAds(cachedAds, false);
                    trimToSize(cachedAds, maxCacheSize);
                }

            };
        }
        if (used) {
            BackgroundThread.post(trimShownTask);
        } else {
            BackgroundThread.post(trimCacheTask);
        }
    }

    /**
     * Receives the onAdCached callbacks; it must be set before any item is added.
     */
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
