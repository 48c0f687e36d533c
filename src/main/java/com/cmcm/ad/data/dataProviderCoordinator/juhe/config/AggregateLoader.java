/*
 * Coordinates one ad position's load across several ad-source loaders and reports a single success
 * or failure to the listener. clearCache fetches the position's config list asynchronously,
 * filters and reorders it, builds or reuses a loader per source key, then starts the first one or
 * two loaders plus an overall timer. Each loader calls back through onLoadSuccess or onLoadFail.
 * Results are recorded once per source key on the main thread, failures start the next config in
 * order, and checkFinish decides when the highest-priority answered source lets the load end.
 * getCachedAds later drains the loaders' cached ads in config order.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.ad.data.dataProviderCoordinator.api.AdDataProvider;
import com.cmcm.ad.data.dataProviderCoordinator.util.UiThread2;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.ConfigItem;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkSettings;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.util.AdShowHelper;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.data.loader.GdtLoader;
import com.cmcm.ad.logging.core.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 自有广告 以及第三方广告聚合的loader
 * 主要功能:
 * 向业务层传递请求结果
 * 异步获取广告数据,并需要缓存起来,供业务层回调时候获取
 * @hide
 */
public class AggregateLoader extends BaseLoader implements LoadCallback {
    /**
     * Configs of the current load in priority order. The list is replaced and read under lock, and
     * its order decides which success ends the load and the fill order in getCachedAds.
     */
    List<AdDataItem> configs;
    final Object lock = new Object();

    /**
     * True while idle. clearCache sets it false and notifyLoaded or notifyFailed sets it back, so
     * a second clearCache during a load returns early and the caller gets the running load's
     * result.
     */
    private volatile boolean finished = true;

    private ConfigFilter filter;

    /**
     * Set by TimeoutTask on the Timer thread; once true, checkFinish stops waiting for sources
     * that have no result yet.
     */
    private boolean timedOut = false;
    private Timer timer = null;
    /**
     * Marks that a success has already been held back by scheduleDelayCheck, so shouldDelay allows
     * the hold only once per load.
     */
    private boolean delayFinished = false;
    private boolean hasNoCallbackTask = false;
    private boolean preload = false;

    /**
     * 是否已发起自有广告加载
     */
    private boolean cmLoaded = false;

    /**
     * Loaders keyed by source key, filled by createLoaders and addLoader and read by getCachedAds
     * and shouldDelay.
     */
    Map<String, AdDataProvider> loaders = new HashMap<String, AdDataProvider>();

    /**
     * key :sourceKey, the source name each loader reports under
     * Map<sourceKey,ConfigItem<isSuccess,errorString>>
     */
    private Map<String, ConfigItem> results = new HashMap<String, ConfigItem>();

    /**
     * Loader instances reused across loads by source key, so a repeat load does not create a new
     * loader through LoaderFactory.
     */
    private Map<String, AbstractAdProvider> loaderCache = new HashMap<String, AbstractAdProvider>();
    /**
     * Index into configs of the next config to start. loadOne raises it even when no loader can be
     * made, so a failing config is still passed over.
     */
    private int nextLoadIndex;

    /**
     * How many configs start at once when not preloading; it is also passed to every newly created
     * loader.
     */
    private int requestNum = 2;
    private int adCount = 0 ;

    private AdDataProvider.ProviderCallback loadListener;
    private List<String> disabledTypes = new ArrayList<String>();

    private Handler handler;
    /**
     * Fires 4000 ms after a load with several configs starts. While no source has answered, it
     * starts the next config and re-arms itself every 4000 ms, and it stops once any result is
     * recorded. If loadNextLowPriority finds no config left, its removeCallbacks cancels the
     * re-arm that was just posted.
     */
    private Runnable noCallbackTask = new Runnable() {

        @Override
        public void run() {
            synchronized (results) {
                if (results.isEmpty()) {
                    handler.postDelayed(this, 4000);
                    AdLogger.logInfoTagged(TAG, posId + "   now load no callback , to issue next ");
                    loadNextLowPriority();
                } else {
                    AdLogger.logInfoTagged(TAG, posId + "   has callback,remove no callback task");
                    handler.removeCallbacks(this);
                }

            }
        }
    };
    
    /**
     * Runs checkFinish on the main handler. The immediate check and the delayed check after a
     * held-back success both post this one Runnable, so a single removeCallbacks clears either.
     */
    private Runnable delayCheckTask = new Runnable() {
        @Override
        public void run() {
            checkFinish();
        }
    };
    /**
     * Overall load limit in milliseconds; setTimeoutSeconds changes it for the next startTimeout.
     */
    private long timeoutMillis = 8000;
    private long loadStartTime;
    /**
     * Grace period for scheduleDelayCheck, read from SdkSettings.getMaxCacheSize() and used as
     * milliseconds because postDelayed receives it.
     */
    private int protectTime = SdkSettings.getMaxCacheSize();
    private static final String TAG = "CMCMADSDK";

    public AggregateLoader(Context context, String posId) {
        super(context, posId, "ad");
        // Tasks posted here run on the main looper, which puts them on the same thread as the
        // UiThread2-posted result handlers.
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * i counts only configs that yield a loader, so setMaxCount receives each loader's position
     * among the created loaders; for example, configs a, b (no loader) and c give a 0 and c 1.
     */
    private void createLoaders() {
        int i = 0 ;
        for (AdDataItem item : configs) {
            AdDataProvider loader = getOrCreateLoader(context, item);
            if (loader != null) {
                loader.setMaxCount(i);
                markFirstLoader(loader, i);
                loaders.put(item.sourceKey, loader);
                i++;
            }
        }

        AdLogger.logInfoTagged(TAG, posId + "   mConfigBeans size:" + configs.size() + "   " +
                "mLoaderCache size:" + loaders.size());

    }

    /**
     * Only a GdtLoader is changed: preload is enabled for the one at position 0 and turned off for
     * all others.
     */
    private void markFirstLoader(AdDataProvider loader, int index){
        if (!(loader instanceof GdtLoader)){
            return;
        }
        GdtLoader gdtLoader = (GdtLoader) loader;
        if (index == 0){
            gdtLoader.setPreloadEnabled(true);
        }else{
            gdtLoader.setPreloadEnabled(false);
        }
    }

    @Override
    public void setLoadListener(AdDataProvider.ProviderCallback callback) {
        loadListener = callback;
    }

    /**
     * With preload set, getLoadCount starts one config instead of requestNum.
     */
    public void setPreload(boolean isPreload) {
        this.preload = isPreload;
    }

    /**
     * 请求当前广告位的配置,并开始加载广告
     */
    @Override
    public void clearCache() {
        AdLogger.logInfoTagged(TAG, posId + "CM聚合开始请求加载广告");
        if (!SdkSettings.isSdkEnabled()) {
            AdLogger.logErrorTagged(TAG, posId + "CM聚合没有初始化！！！");
            return;
        }
        // A load in flight is not restarted; the listener receives that load's outcome instead.
        if (!finished) {
            AdLogger.logDebugTagged(TAG, posId + "   wait and reuse for last result");
            return;
        }
        finished = false;
        AdRequestConfig.getInstance().request(posId,
                new AdRequestConfig.AdRequestCallback() {

                    @Override
                    public void onConfigsLoaded(String pos, List<AdDataItem> list) {
                        // The list is copied so that filter and filterDisabled never change the
                        // list AdRequestConfig handed back. A null list becomes empty and fails
                        // below with 10001.
                        List<AdDataItem> tempList = list == null ? new ArrayList<AdDataItem>() : new ArrayList<AdDataItem>(list);
                        if (filter != null) {
                            tempList = filter.filterConfigs(tempList);
                        }
                        // The check below tests the enabled list, so if every item is disabled the
                        // load ends at once with 10001.
                        List<AdDataItem> enabledList = filterDisabled(tempList);

                        if (enabledList == null || enabledList.isEmpty()) {
                            AdLogger.logErrorTagged(TAG, "the posid:" + posId + "no config, may be has closed");
                            notifyFailed(10001);
                            finished = true;
                            return;
                        }

                        // AdShowHelper.moveToFront reorders enabledList before it becomes the
                        // priority order.
                        AdShowHelper.moveToFront(pos,enabledList);


                        // configs is swapped under lock because getCachedAds iterates it under the
                        // same lock.
                        synchronized (lock) {
                            configs = enabledList;
                        }
                        createLoaders();
                        loadConfigs();

                    }
                });
    }

    /**
     * Returns the input list itself when nothing can be removed, otherwise a copy without the
     * items whose ad type is in disabledTypes. Null items are kept.
     */
    private List<AdDataItem> filterDisabled(List<AdDataItem> list) {
        if (list == null || list.isEmpty() || disabledTypes.isEmpty()) {
            return list;
        }
        List<AdDataItem> tempList = new ArrayList<AdDataItem>();
        tempList.addAll(list);
        Iterator<AdDataItem> it = tempList.iterator();
        while (it.hasNext()) {
            AdDataItem item = it.next();
            if (item == null) {
                continue;
            }
            if (disabledTypes.contains(item.getAdType())) {
                AdLogger.logDebugTagged(TAG, "ad type:" + item.getAdType() + " is disable in posid:" + posId);
                it.remove();
            }
        }
        return tempList;
    }

    /**
     * Order matters here. resetState clears results and sets loadStartTime before any loader
     * starts, so no result of this load is wiped and scheduleDelayCheck measures from the start of
     * this load.
     */
    private void loadConfigs() {
        resetState();
        startTimeout();

        // A single config has nothing to fall back to, so the no-callback task is armed only for
        // two or more configs.
        if (configs.size() > 1){
            handler.postDelayed(noCallbackTask, 4000);
            hasNoCallbackTask = true;
        }

        int loadSize = getLoadCount();

        // For example, 5 configs with requestNum 2 start configs 0 and 1 and leave nextLoadIndex
        // at 2 for the fallbacks.
        for (int i = 0; i < loadSize; i++) {
            AdDataItem item;
            synchronized (lock) {
                item = configs.get(i);
            }
            loadOne(item);
        }
    }

    private int getLoadCount() {
        if (configs == null || configs.isEmpty()) {
            return 0;
        }
        int size ;
        if (preload) {
            AdLogger.logInfoTagged(TAG, posId + "   is preload,request size = 1");
            // Math.min keeps the count within the list; 1 config with requestNum 2 starts just 1.
            size = Math.min(configs.size(), 1);
        } else {
            size = Math.min(configs.size(), requestNum);
        }
        AdLogger.logInfoTagged(TAG, posId + "   getLoadAdTypeSize = " + size + " , mRequestNum = " + requestNum);
        return size;
    }


    /**
     * A new Timer is made for each load, and its TimeoutTask fires once after timeoutMillis unless
     * cancelTimer runs first.
     */
    private void startTimeout() {
        timedOut = false;
        try {
            timer = new Timer();
            timer.schedule(new TimeoutTask(), timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one config's loader through clearCache and returns true. When there is no loader, it
     * reports code 10005 through onLoadFail, which moves on to the next config.
     */
    private boolean loadOne(AdDataItem item) {
        nextLoadIndex++;
        AdDataProvider loader = getOrCreateLoader(context, item);
        String adtype = item.getAdType();
        AdLogger.logInfoTagged(TAG, posId + "   to load " + adtype);
        if (loader != null) {
            if (adtype.equals("cm")) {
                cmLoaded = true;
            }
            loader.clearCache();
            return true;
        } else {
            onLoadFail(posId, item.sourceKey, 10005, String.valueOf(10005));
            return false;
        }
    }

    /**
     * Returns null for a null item, an empty source key or an item that is not available.
     * Otherwise it reuses or creates the loader for the source key, and on every call passes it
     * slotId and sourceName through load and makes this object its listener.
     */
    private AbstractAdProvider getOrCreateLoader(Context context, AdDataItem item) {
        if (item == null || TextUtils.isEmpty(item.sourceKey) || !item.isAvailable()) {
            return null;
        }
        AbstractAdProvider loader = null;
        if (loaderCache.containsKey(item.sourceKey)) {
            loader = loaderCache.get(item.sourceKey);
        } else {
            loader = LoaderFactory.createLoader(context, item,requestNum,adCount,posId);
            if (loader != null) {
                loaderCache.put(item.sourceKey, loader);
            }
        }
        if(null != loader){
            String channel = item.sourceName ;
            String slotId = String.valueOf(item.slotId);
            loader.load(slotId, channel);
            loader.setListener(this);
        }
        return loader;
    }

    /**
     * Keeps the first result per source key; a repeat returns false so callers stop. Synchronized
     * because noCallbackTask and shouldDelay read results too.
     */
    public boolean addResult(String adType, boolean isSuccess, String error) {
        if (TextUtils.isEmpty(adType)) {
            return false;
        }
        synchronized (results) {
            if (results.containsKey(adType)) {
                AdLogger.logInfoTagged(TAG, posId + "   " + adType + "has callback result,may be this is a error");
                return false;
            }
            AdLogger.logInfoTagged(TAG, posId + "   push " + adType + " to result map ,is scuccess:" + isSuccess);
            results.put(adType, new ConfigItem(isSuccess, error));
            return true;
        }
    }

    @Override
    public void onLoadSuccess(final String posId, final String adType) {

        // Handling is posted through UiThread2.post2 so that results, finished and delayFinished
        // change on one thread, whatever thread the loader called from.
        UiThread2.post2(
                new Runnable() {

                    @Override
                    public void run() {
                        AdLogger.logInfoTagged(TAG, AggregateLoader.this.posId + "   " + adType + " load success");
                        boolean isAddSuccess = addResult(adType, true, null);
                        if (!isAddSuccess) {
                            return;
                        }
                        if (finished) {
                            return;
                        }
                        // A success is held back only while a "cm" loader exists and has not yet
                        // answered, which gives that source up to protectTime to report first.
                        if (shouldDelay()) {
                            delayFinished = true;
                            scheduleDelayCheck();
                        } else {
                            postCheckFinish();
                        }

                    }
                });
    }

    /**
     * For example, with protectTime 3000 and 1200 ms spent since loadStartTime, the check runs
     * after 1800 ms; once 3000 ms have passed, it runs at once.
     */
    private void scheduleDelayCheck() {
        long spendTime = System.currentTimeMillis() - loadStartTime;
        AdLogger.logInfoTagged(TAG, posId + "   load spend time: " + spendTime + "," +
                "picks protect time :" + protectTime);
        long realDelay = spendTime > protectTime ? 0 : protectTime - spendTime;
        AdLogger.logInfoTagged(TAG, posId + "   delay to check finish , need delay time :" + realDelay);
        handler.postDelayed(delayCheckTask, realDelay);
    }

    @Override
    public void onLoadFail(String posId, final String adType, final int errorCode, final String error) {

        // Callbacks for another position are dropped; the comparison ignores case.
        if (!posId.equalsIgnoreCase(this.posId)) {
            return;
        }
        UiThread2.post2(
                new Runnable() {
                    @Override
                    public void run() {
                        AdLogger.logInfoTagged(TAG, AggregateLoader.this.posId + "   " + adType + " load fail :error" + error);
                        boolean isAdd = addResult(adType, false, error);
                        if (!isAdd) {
                            return;
                        }
                        if (finished) {
                            return;
                        }
                        // The next config starts before the check, so checkFinish sees it as
                        // pending and waits for it unless timed out.
                        loadNextLowPriority();
                        postCheckFinish();
                    }
                });
    }

    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postCheckFinish() {
        handler.post(delayCheckTask);
    }

    /**
     * Only tasks this load posted are removed, as tracked by delayFinished and hasNoCallbackTask.
     */
    private void removeDelayTasks() {
        if (delayFinished) {
            AdLogger.logInfoTagged(TAG, posId + "   remove delay task");
            handler.removeCallbacks(delayCheckTask);
        }
        if (hasNoCallbackTask){
            AdLogger.logInfoTagged(TAG, posId + "   remove no callback task");
            handler.removeCallbacks(noCallbackTask);
        }
    }

    /**
     * Walks configs in priority order. A config with no result makes it wait unless timed out, a
     * result whose isEnabled() is true ends the load as loaded, and other results are skipped. For
     * example, with configs A then B, B succeeding while A is pending waits; once A fails, B's
     * success ends the load. With no enabled result the load fails with 10002, or 10004 after the
     * timeout.
     */
    private void checkFinish() {
        AdLogger.logInfoTagged(TAG, posId + "   check finish");
        // A late check after the load has ended only stops the timer.
        if (finished) {
            AdLogger.logWarnTagged(TAG, "already finished");
            if (timer != null) {
                cancelTimer();
            }
            return;
        }
        removeDelayTasks();

        if (!finished) {
            for (AdDataItem item : configs) {
                String type = item.sourceKey;
                ConfigItem configItem = results.get(type);
                if (configItem == null) {
                    if (!timedOut) {
                        AdLogger.logWarnTagged(TAG, "is timeout:" + timedOut + "...wait");
                        return;
                    }
                } else if (configItem.isEnabled()) {
                    finished = true;
                    notifyLoaded();
                    break;
                }
            }
        }

        if (!finished) {
            if (!timedOut) {
                notifyFailed(10002);
            } else {
                notifyFailed(10004);
            }
        }
        // The timer is cancelled on both outcomes but not on the early wait return, so the timeout
        // can still force a later check.
        cancelTimer();

    }

    /**
     * finished is set before dispatch. The listener is called directly on the main thread and
     * posted there from any other thread; notifyFailed does the same with the error code.
     */
    private void notifyLoaded() {
        AdLogger.logInfoTagged(TAG, posId + "   notifyAdLoaded");
        finished = true;
        if (UiThread2.isMainThread()) {
            callLoadSuccess();
        } else {
            UiThread2.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callLoadSuccess();
                }
            });
        }
    }

    private void callLoadSuccess(){
        if (null != loadListener){
            loadListener.onLoaded();
        }
    }

    private void callLoadFailed(final int errorCode){
        if (null != loadListener){
            loadListener.onError(errorCode);
        }
    }

    private void notifyFailed(final int errorCode) {
        AdLogger.logInfoTagged(TAG, posId + "   notifyAdFailed");
        finished = true;
        if (UiThread2.isMainThread()) {
            callLoadFailed(errorCode);
        } else {
            UiThread2.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callLoadFailed(errorCode);
                }
            });
        }
    }

    /**
     * Only per-load bookkeeping is reset; configs, loaders and the loader cache stay as they are.
     */
    private void resetState() {
        results.clear();
        cmLoaded = false;
        loadStartTime = System.currentTimeMillis();
        nextLoadIndex = 0;
        delayFinished = false;
    }

    private boolean shouldDelay() {
        //如果当前loaders没有自由广告，或者已经有了自有广告，或者已经延时执行过
        //则不需要再执行延时
        if (!loaders.containsKey("cm")) {
            AdLogger.logInfoTagged(TAG, posId + "   now loaders no picks, no need to delay");
            return false;
        } else {
            synchronized (results) {
                if (results.containsKey("cm")) {
                    AdLogger.logInfoTagged(TAG, posId + "   result map has picks, no need to delay");
                    return false;
                }
            }
        }
        // Reached only with a "cm" loader and no "cm" result, so the first success of the load is
        // held and any later one is not.
        AdLogger.logInfoTagged(TAG, posId + "   has delay to check finish :" + delayFinished);
        return !delayFinished;
    }


    /**
     * Starts configs[nextLoadIndex] if one is left; once all configs have started, it cancels the
     * no-callback task instead.
     */
    private void loadNextLowPriority() {
        AdLogger.logInfoTagged(TAG, posId + "   issue to load low priority ad");
        AdLogger.logInfoTagged(TAG, posId + "   next load index :" + nextLoadIndex + ",config size:" + configs.size());
        if (nextLoadIndex < configs.size()) {
            AdDataItem item;
            synchronized (lock) {
                item = configs.get(nextLoadIndex);
            }
            loadOne(item);
        } else {
            AdLogger.logInfoTagged(TAG, posId + "   the load index is last one,remove no callback task");
            handler.removeCallbacks(noCallbackTask);
        }

    }

    @Override
    public void pause() {

    }

    /**
     * Fills up to count ads in config order, asking each loader only for the shortfall; count 3
     * with 2 ads from the first loader asks the next for 1. Returns null while the SDK is disabled
     * and an empty list before any configs are set.
     */
    @Override
    public List<AdItem> getCachedAds(int count) {
        AdLogger.logInfoTagged(TAG, posId + "   getAdList");
        if (!SdkSettings.isSdkEnabled()) {
            AdLogger.logInfoTagged(TAG, posId + "   sdk has stop work");
            return null;
        }
        List<AdItem> list = new ArrayList<AdItem>();
        synchronized (lock) {
            if (configs == null || configs.isEmpty() || loaders == null) {
                return list;
            }
            for (AdDataItem config : configs) {
                AdDataProvider loader = loaders.get(config.sourceKey);
                if (loader != null) {
                    List<AdItem> adItemList = loader.getCachedAds(count - list.size());
                    if (adItemList != null && !adItemList.isEmpty()) {
                        list.addAll(adItemList);
                        AdLogger.logDebugTagged(TAG, "this mAdList size =" + list.size());
                    }
                }
                if (list.size() >= count) {
                    return list;
                }
            }
        }
        return list;
    }

    /**
     * Runs on the Timer's thread, so it only flags the timeout and hands checkFinish to the main
     * handler.
     */
    class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            AdLogger.logInfoTagged(TAG, posId + "   timeout, to check this load finish");
            timedOut = true;
            postCheckFinish();

        }

    }

    /**
     * Registers a loader under the given key in both maps, so a config with that source key reuses
     * it instead of going through LoaderFactory.
     */
    public void addLoader(String adtype, AbstractAdProvider loader) {
        if (TextUtils.isEmpty(adtype) || loader == null) {
            return;
        }
        synchronized (lock) {
            loaderCache.put(adtype, loader);
            loaders.put(adtype, loader);
        }
    }

    /**
     * Affects the next getLoadCount and loaders created afterwards; loaders already cached keep
     * the value they were built with.
     */
    public void setRequestNum(int requestNum) {
        this.requestNum = requestNum;
    }

    /**
     * Passed only to loaders that LoaderFactory creates after this call.
     */
    public void setAdCount(int adCount){
        this.adCount = adCount ;
    }

    /**
     * For example, 5 seconds become 5000 ms for the next load's timer.
     */
    @Override
    public void setTimeoutSeconds(int seconds) {
        timeoutMillis = seconds * 1000;
    }
}
