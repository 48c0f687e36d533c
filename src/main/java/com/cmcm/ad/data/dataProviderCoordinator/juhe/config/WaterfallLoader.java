/*
 * Loads ads for one placement by asking a list of ad platforms in priority order and reporting a
 * single loaded or failed outcome to a listener. clearCache starts a round: it fetches the
 * platform list and builds a provider per platform. It then requests platforms one at a time
 * (isPreload) or in batches of a cloud-configured size. Providers report back through
 * onLoadSuccess or onLoadFail, which record the outcome in resultMap and call checkLoadFinished. A
 * 4-second fixed-rate timer and a 4-second delayed concurrentLoadTask move the round forward when
 * platforms stay silent, and getCachedAds later collects ads from the providers in the same order.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.data.dataProviderCoordinator.api.AdDataProvider;
import com.cmcm.ad.data.dataProviderCoordinator.util.UiThread2;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.AbstractAdProvider;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.ConfigItem;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.SdkSettings;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.bean.AdDataItem;
import com.cmcm.ad.data.core.item.AdItem;
import com.cmcm.ad.interfaces.TypedSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the LoadCallback of each provider handed out by getOrCreateLoader, so platform outcomes
 * for this placement come back to this instance.
 */
public class WaterfallLoader extends BaseLoader implements LoadCallback {
    //广告平台配置列表
    private List<AdDataItem> configs;
    //TAG
    public static final String TAG = "case";
    //线程池
    private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2);
    //返回结果
    private final Map<String, ConfigItem> resultMap = new HashMap<>();
    //锁
    private final Object lock = new Object();
    //这个posid下具体平台广告的提供者
    private Map<String, AdDataProvider> loaderCache = new HashMap<>();
    //这个posid下具体平台的广告特有逻辑
    private Map<String, AbstractAdProvider> loaders = new HashMap<>();
    //回调监听
    private AdDataProvider.ProviderCallback listener;
    private boolean unusedFlag = false;
    //预取
    boolean preload = false;
    //是否为打底逻辑
    private boolean isPreload = false;
    //取消
    private ScheduledFuture<?> timeoutTask;
    private boolean timeoutFlag = false;
    //有无广受广告
    private boolean hasCmRequest = false;
    //超时
    private boolean preloadTimedOut = false;
    //是否已完成
    private volatile boolean isFinished = true;
    //预取是否已完成
    private volatile boolean isPreloadFinished = true;
    //最大缓存数
    private int maxCount = 2;
    //当前加载的平台
    private int nextLoadIndex;
    //并发加载时候的平台
    private int nextConcurrentIndex;
    //并发加载时候的平台数
    private int concurrency;
    /**
     * Set once by the constructor and passed to LoaderFactory for every loader this instance
     * creates.
     */
    private int loadType = 0;
    /**
     * Load steps, result callbacks and timeout checks run on the main thread; the scheduler's
     * threads only post the timeout checks here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    //超时计数
    private int timeoutTicks;
    //调试
    public static final String DEBUG_TAG = WaterfallLoader.class.getSimpleName() + "_debug";

    /**
     * Selects the mode for later rounds: true requests platforms one by one through
     * issueToLoadNext, false in batches through loadConcurrently. It sets isPreload, not the
     * package-private preload field that enables the cm shortcut.
     */
    public void setPreload(boolean preload) {
        isPreload = preload;
    }

    /**
     * The step that moves a round forward. It is posted once at round start and re-posted with a
     * 4-second delay by each load step, so a platform that never answers does not stall the round.
     */
    private Runnable concurrentLoadTask = new Runnable() {

        @Override
        public void run() {
            // Holds the resultMap monitor, the same one putResult takes, so no result is recorded
            // while this step runs.
            synchronized (resultMap) {
                AdLogger.logDebugTagged(TAG,
                        "mIssueToLoadNextTask posid " + posId + ", thread = " + Thread.currentThread());
                //如果还有未加载的平台
                if (nextLoadIndex < configs.size()) {
                    //如果是打底逻辑
                    if (isPreload) {
                        //加载下一个平台
                        issueToLoadNext();
                    } else {
                        //并发加载下一批平台
                        loadConcurrently();
                    }
                } else {
                    // Every platform has been requested, so missing answers are treated as timed
                    // out and checkLoadFinished can skip them and decide.
                    preloadTimedOut = true;
                    checkLoadFinished();
                }
            }
        }
    };


    /**
     * 构造方法
     */
    public WaterfallLoader(Context context,
            String posId,
            int loadType) {
        super(context, posId, "ad");

        // Kept only for LoaderFactory; it does not change how this class schedules requests.
        this.loadType = loadType;
    }

    /**
     * Starts a load round rather than only clearing a cache; requestConfig calls clearCache on
     * each provider for the same purpose. A call made while a round is running returns without
     * action, and the listener later hears the outcome of the running round.
     */
    @Override
    public void clearCache() {
        AdLogger.logInfoTagged(DEBUG_TAG, "posid " + posId + " loadAd...");

        if (!SdkSettings.isSdkEnabled()) {
            AdLogger.logInfoTagged(TAG, "sdk has stop work");
            return;
        }
        //如果上一次请求还未完成
        if (!isFinished || !isPreloadFinished) {
            AdLogger.logInfoTagged(TAG, "wait and reuse for last result");
            return;
        }
        // Both flags start true, so the first call passes the guard; notifyAdLoaded and
        // notifyAdFailed set them back to true.
        isFinished = false;//当前请求正在运行
        isPreloadFinished = false;//当前预取请求正在运行
        //获取该posid的平台配置
        AdRequestConfig.getInstance().fetch(posId, new AdRequestConfig.AdRequestCallback() {
            // Works on a copy of the fetched list and treats null as an empty list.
            @Override
            public void onResult(String posId, List<AdDataItem> configs) {
                //如果有可用平台列表
                List<AdDataItem> newBeans = configs == null ? new ArrayList<AdDataItem>()
                        : new ArrayList<>(configs);
                //没有可用的了,打出log
                if (newBeans.isEmpty()) {
                    AdLogger.logErrorTagged(TAG, "the posid:" + WaterfallLoader.this.posId + "no config, may be has closed");
                    //直接通知执行失败的方法
                    notifyAdFailed(10001);
                    // notifyAdFailed has already set both flags, so the next clearCache can start
                    // a new fetch.
                    isFinished = true;
                    return;
                }
                // configs is swapped under lock because getCachedAds reads it under the same lock.
                synchronized (lock) {
                    //保存平台列表
                    WaterfallLoader.this.configs = newBeans;
                }
                //为每个平台创建loader
                buildLoaderCache();
                //恢复默认值
                resetResults();
                //如果是预取 是打底逻辑
                if (isPreload) {
                    //开启预取
                    preloadWaterfall();
                } else {
                    //开始实时拉取、并发请求广告
                    startRealtimeConcurrent();
                }
            }
        });
    }

    /**
     * Registers a provider for each valid config under config.key. Configs that are invalid, or
     * that LoaderFactory cannot serve, are left out, so the cache can be smaller than configs, and
     * index only advances for configs that produced a provider. Entries from earlier rounds are
     * not removed.
     */
    private void buildLoaderCache() {
        //记录配置的位置
        int index = 0;
        for (AdDataItem config : configs) {
            //获取相应细分平台的加载接口
            AdDataProvider dataProvider = getOrCreateLoader(context, config);
            if (dataProvider != null) {
                dataProvider.setMaxCount(index);
                //记录下来
                loaderCache.put(config.key, dataProvider);
                index++;
            }
        }
        AdLogger.logInfoTagged(DEBUG_TAG, "mConfigBeans size:" + configs.size());
        AdLogger.logInfoTagged(TAG, "mLoaderCache size:" + loaderCache.size());
    }

    /**
     * Clears the previous round's outcomes so checkLoadFinished sees only this round's results;
     * nextConcurrentIndex is reset separately in startRealtimeConcurrent.
     */
    private void resetResults() {
        //清空返回结果
        resultMap.clear();
        //是否请求过cm
        hasCmRequest = false;
        //加载序位
        nextLoadIndex = 0;
    }

    /**
     * Reuses the AbstractAdProvider cached in loaders under config.key, or creates it once through
     * LoaderFactory with the current maxCount and loadType. Each call reloads the request data and
     * registers this instance as listener, so both buildLoaderCache and requestConfig do this for
     * the same config. Returns null for a null or invalid config, an empty key, or a type the
     * factory cannot create.
     */
    private AdDataProvider getOrCreateLoader(Context context, AdDataItem config) {
        if (config == null || TextUtils.isEmpty(config.key) || !config.isValid()) {
            return null;
        }
        AbstractAdProvider loader = null;
        //具体的平台有没有定义 || 重新定义
        if (loaders.containsKey(config.key)) {
            loader = loaders.get(config.key);
        } else {
            loader = LoaderFactory.createLoader(context, config, maxCount, loadType, posId);
            if (loader != null) {
                loaders.put(config.key, loader);
            }
        }
        if (loader != null) {
            //填充广告请求数据
            loader.load(String.valueOf(config.priority), config.unitId);
            //纳入监听列表
            loader.setListener(this);
        }
        return loader;
    }

    /**
     * Lets a caller supply a provider for adType. It goes into both maps under lock, so
     * getOrCreateLoader reuses it for a config with the same key instead of creating one.
     */
    public void putLoader(String adType, AbstractAdProvider loader) {
        if (TextUtils.isEmpty(adType) || loader == null) {
            return;
        }
        synchronized (lock) {
            loaders.put(adType, loader);
            loaderCache.put(adType, loader);
        }
    }

    /**
     * 顺序打底逻辑 预取瀑布流
     */
    private void preloadWaterfall() {
        AdLogger.logDebugTagged(DEBUG_TAG, "Waterfall 预拉取 顺序请求 " + posId);
        //如果没东西加载，返回
        if (configs == null || configs.isEmpty() || TextUtils.isEmpty(posId)) {
            // With no configs or no posId, neither the timer nor the first load step is started.
            return;
        }
        //重置超时计数
        timeoutTicks = 0;
        //定时检查
        startTimeoutTask(new Runnable() {

            // Runs every 4 seconds on the main thread. Example with 3 configs: ticks 1 and 2 (at 4
            // s and 8 s) only inspect results, and tick 3 at 12 s marks the round timed out. A
            // recorded success also sets the flag, so a higher platform that has not answered no
            // longer blocks it.
            @Override
            public void run() {
                //已完成
                if (isFinished || isPreloadFinished) {
                    // A tick posted before cancelTimeoutTask can still run after the round ended;
                    // this check ignores it.
                    return;
                }
                //记次数
                timeoutTicks++;
                //超时次数达到平台数
                if (timeoutTicks >= configs.size()) {
                    AdLogger.logDebugTagged(DEBUG_TAG, "Waterfall 预拉取 所有平台已请求完 超时" + posId);
                    preloadTimedOut = true;
                    checkLoadFinished();
                    return;
                }
                AdLogger.logDebugTagged(DEBUG_TAG, "Waterfall 预拉取 4s 超时 " + posId);
                Set<String> keys = resultMap.keySet();
                //返回的结果
                if (!keys.isEmpty()) {
                    for (String adType : keys) {
                        ConfigItem result = resultMap.get(adType);
                        //判断是否可用
                        boolean isSuccess = result.isEnabled();
                        AdLogger.logInfoTagged(TAG, "Waterfall preload 4s timeout, key = " + result + ", isSuccess = " + isSuccess);
                        //如果有成功的结果，标记超时
                        if (isSuccess) {
                            preloadTimedOut = true;
                        }
                    }
                }
                //检查加载是否结束
                AdLogger.logInfoTagged(TAG, "Waterfall preloadAd checkLoadFinished");
                checkLoadFinished();
            }
        }, 4000L);

        //开始请求这个posid的平台
        handler.post(concurrentLoadTask);
    }

    /**
     * Uses the same 4-second timer as preloadWaterfall, but requests platforms in batches of
     * concurrency through loadConcurrently.
     */
    private void startRealtimeConcurrent() {
        AdLogger.logDebugTagged(DEBUG_TAG, "Waterfall 实时并发请求 " + posId);
        //初始化开始位置
        nextConcurrentIndex = 0;
        //复位
        timeoutTicks = 0;
        //取并发数
        String sectionCode = "load_ad_opt_section_" + posId;
        TypedSettings settings = AdSdkManager.getInstance().getConfigProvider();
        if (settings != null) {
            // Cloud setting with a default of 2 platforms per batch. When there is no config
            // provider, the same default of 2 is used.
            concurrency = settings.getIntSetting(1, sectionCode, "load_ad_opt_platform_num_key", 2);
        } else {
            concurrency = 2;
        }
        AdLogger.logDebugTagged(DEBUG_TAG, "Waterfall 云控实时并发请求 平台数 " + concurrency);
        //4s超时
        startTimeoutTask(new Runnable() {

            // Same tick logic as the preload timer: a success or the last tick sets
            // preloadTimedOut, so missing answers stop blocking the decision.
            @Override
            public void run() {
                //加载完成了
                if (isFinished || isPreloadFinished) {
                    return;
                }
                //+1
                timeoutTicks++;
                //超时次数达到平台数
                if (timeoutTicks >= configs.size()) {
                    AdLogger.logDebugTagged(DEBUG_TAG, "Waterfall 实时并发请求 所有平台已请求完 超时" + posId);
                    preloadTimedOut = true;
                    checkLoadFinished();
                    return;
                }
                AdLogger.logDebugTagged(DEBUG_TAG, "Waterfall 实时并发请求 4s 超时 " + posId);
                //拿到结果map
                Set<String> keys = resultMap.keySet();
                if (!keys.isEmpty()) {
                    for (String adType : keys) {
                        ConfigItem result = resultMap.get(adType);
                        boolean isSuccess = result.isEnabled();
                        AdLogger.logInfoTagged(TAG, "loadAdConCurr 4s timeout, key = " + result + ", isSuccess = " + isSuccess);
                        if (isSuccess) {
                            preloadTimedOut = true;
                        }
                    }
                }
                //超时检查
                AdLogger.logInfoTagged(TAG, "optAdLoad checkLoadFinished");
                checkLoadFinished();
            }
        }, 4000L);

        //开始并发请求
        handler.post(concurrentLoadTask);

    }

    /**
     * Requests the next batch of up to concurrency configs starting at nextConcurrentIndex, and
     * first posts concurrentLoadTask with a 4-second delay so the batch after it starts even if
     * nobody answers. Example: 5 configs and concurrency 2 give batches 0–1, 2–3 and 4. After
     * that, nextConcurrentIndex is 5 and later calls return at the size check.
     */
    private void loadConcurrently() {
        if (isFinished || isPreloadFinished) {
            return;
        }
        AdLogger.logDebugTagged(TAG, "loadAdConCurr " + posId);
        if (configs == null || configs.isEmpty() || nextConcurrentIndex >= configs.size()) {
            return;
        }
        //发送一个Callback
        handler.postDelayed(concurrentLoadTask,
                4000L);
        //创建设置集合
        List<AdDataItem> tempBeans = new ArrayList<>(concurrency);
        AdLogger.logDebugTagged(TAG, "loadAdConCurr mNextLoadIndex = " + nextLoadIndex + "concurrIndex = " + nextConcurrentIndex);
        //取出本批平台
        for (int i = 0; i < concurrency; i++) {
            if (nextConcurrentIndex < this.configs.size()) {
                tempBeans.add(this.configs.get(nextConcurrentIndex));
                nextConcurrentIndex++;
            }
        }
        if (tempBeans.isEmpty()) {
            return;
        }
        //开始加载本批平台
        for (int i = 0; i < tempBeans.size(); i++) {
            AdDataItem tempBean;
            synchronized (lock) {
                tempBean = tempBeans.get(i);
            }
            // requestConfig advances nextLoadIndex, which concurrentLoadTask compares with
            // configs.size() to tell whether platforms remain.
            requestConfig(tempBean);
        }
    }

    /**
     * Returns false when no provider exists and reports that config as failed with code 10005
     * through onLoadFail, so the round moves on as if the platform had answered. nextLoadIndex
     * advances in both cases.
     */
    private boolean requestConfig(AdDataItem config) {
        nextLoadIndex++;
        AdDataProvider dataProvider = getOrCreateLoader(context, config);
        String adType = config.getAdType();
        AdLogger.logInfoTagged(DEBUG_TAG, "去请求 " + adType);
        //如果dataProvider有东西
        if (dataProvider != null) {
            //如果是cm
            if (adType.equals("cm")) {
                hasCmRequest = true;
            }
            AdLogger.logInfoTagged(TAG, "requestBean posid " + posId);
            if (AdCacheConfig.isCloudSwitchOn(posId)) {
                dataProvider.pause();
            }
            //开始加载广告数据
            dataProvider.clearCache();
            return true;
        } else {//如果没有加载器，直接回调失败
            onLoadFail(posId, adType, 10005,
                    String.valueOf(10005));
            return false;
        }
    }


    /**
     * Each scheduler run only posts timerTask to handler, so the check itself runs on the main
     * thread. preloadTimedOut is cleared here at round start. If scheduling throws, the exception
     * is printed and the round has no periodic timer, only the delayed concurrentLoadTask.
     */
    private void startTimeoutTask(final Runnable timerTask, long delay) {
        timeoutFlag = false;
        preloadTimedOut = false;
        try {
            //按固定周期执行超时检查
            AdLogger.logInfoTagged(TAG, "startTimeOutTask timerTask = " + timerTask + ", time = " + delay);
            // The scheduler's threads post the timeout checks to the main thread, at a fixed rate
            // equal to the first delay.
            timeoutTask =
                    scheduler.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(timerTask);
                        }
                    }, delay, delay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the round in priority order. It walks configs from the top, and the first platform
     * with a success ends the round as loaded. A platform with no result yet makes it wait unless
     * preloadTimedOut is set, in which case it is skipped; a failed platform is passed over.
     * Example: with configs a and b, if b succeeds while a is silent and not timed out, it
     * returns; once a fails, it passes a and reports b's success.
     */
    private void checkLoadFinished() {
        AdLogger.logDebugTagged(TAG, "checkLoadFinished " + posId + ", mIsPreloadFinished = " + isPreloadFinished);
        if (isPreloadFinished) {
            AdLogger.logWarnTagged(TAG, "posid = " + posId + ", preload already finished");
            return;
        }
        // When preload is set and the cm provider already holds a ready ad, the round succeeds at
        // once, whatever the order of configs.
        if (preload) {
            AdDataProvider loader = loaderCache.get("cm");
            if (loader != null && loader.isReady()) {
                handler.removeCallbacks(concurrentLoadTask);
                notifyAdLoaded();
            }
        }
        if (!isPreloadFinished) {
            if (configs == null || configs.isEmpty()) {
                return;
            }
            for (AdDataItem config : configs) {
                String adType = config.getAdType();
                // Types containing an underscore are looked up by the part before the first
                // underscore. String.split drops trailing empty strings, so a type made only of
                // underscores yields an empty array and the check ends the method.
                if (adType.contains("_")) {
                    String[] parts = adType.split("_");
                    if (parts.length < 1) {
                        return;
                    }
                    adType = parts[0];
                }
                AdLogger.logInfoTagged(TAG, "posid = " + posId + ", adType = " + adType + ", mPreloadTimeOut = " + preloadTimedOut);
                ConfigItem result = resultMap.get(adType);
                if (result == null) {
                    if (preloadTimedOut) {
                        //如果当前posid下的广受平台超时了
                        continue;
                    } else {
                        AdLogger.logWarnTagged(TAG, "is preload timeout:" + preloadTimedOut + "...wait");
                        // A higher platform is still pending, so later successes must wait; the
                        // timer is left running.
                        return;
                    }
                } else {
                    //如果状态位可用
                    if (result.isEnabled()) {
                        //remove当前超时器
                        handler.removeCallbacks(concurrentLoadTask);
                        //通知界面
                        notifyAdLoaded();
                        // notifyAdLoaded has set isPreloadFinished, so the failure block below is
                        // skipped and only the timer is cancelled.
                        break;
                    }
                }
            }
        }

        // Still unfinished here means every config was passed without a success: 10002 when all
        // answered with failures, 10004 when missing answers were skipped after a timeout.
        if (!isPreloadFinished) {
            if (!preloadTimedOut) {
                AdLogger.logWarnTagged(TAG, "posid = " + posId + ", checkLoadFinished notifyAdFailed 10002");
                notifyAdFailed(10002);
            } else {
                notifyAdFailed(10004);
            }
        }
        // Reached only once the round has ended in this call; the waiting returns above leave the
        // timer running.
        cancelTimeoutTask();
    }

    /**
     * 预取时顺序加载下一个平台
     */
    private void issueToLoadNext() {
        // Requests the platform at nextLoadIndex and posts concurrentLoadTask with a 4-second
        // delay, so if that platform neither succeeds nor fails in time, the next one is requested
        // anyway. When no platform is left, the step just posted is removed again and the round
        // waits for the timer or for pending answers.
        if (isFinished || isPreloadFinished) {
            AdLogger.logDebugTagged(TAG, "issueToLoadNext return " + posId);
            return;
        }
        AdLogger.logDebugTagged(TAG, "issueToLoadNext " + posId);
        //发送一个Callback
        handler.postDelayed(concurrentLoadTask, 4000L);
        AdLogger.logInfoTagged(TAG, "issue to load next ad index : " + nextLoadIndex + ", config size : " + configs.size());
        //预取当前posid的下一个位置的平台
        if (nextLoadIndex < configs.size()) {
            AdDataItem tempBean;
            synchronized (lock) {
                tempBean = configs.get(nextLoadIndex);
            }
            requestConfig(tempBean);
        } else {
            AdLogger.logInfoTagged(TAG, "the load index is last one end,remove no callback task");
            //结束超时
            handler.removeCallbacks(concurrentLoadTask);
        }
    }

    /**
     * Both flags are set before the listener runs, so later callbacks and timer ticks return early
     * and the listener may start a new round from its callback.
     */
    private void notifyAdLoaded() {
        AdLogger.logInfoTagged(DEBUG_TAG, "广告加载成功 notifyAdLoaded " + posId);
        isFinished = true;
        isPreloadFinished = true;
        timeoutTicks = 0;
        if (UiThread2.isMainThread()) {
            notifySuccess();
        } else {
            UiThread2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifySuccess();
                }
            });
        }
    }

    /**
     * Same ordering as notifyAdLoaded; the error code passes unchanged to the listener's onError.
     */
    private void notifyAdFailed(final int errorCode) {
        AdLogger.logInfoTagged(DEBUG_TAG, "广告加载失败 notifyAdFailed posid = " + posId + ", errorCode = " + errorCode);
        isFinished = true;
        isPreloadFinished = true;
        timeoutTicks = 0;
        if (UiThread2.isMainThread()) {
            notifyFailure(errorCode);
        } else {
            UiThread2.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(errorCode);
                }
            });
        }
    }


    /**
     * Records the success even when the round has already ended, then stops. Otherwise
     * checkLoadFinished decides whether this success may end the round; in both modes that depends
     * on the platforms above it.
     */
    @Override
    public void onLoadSuccess(final String posId, final String adType) {
        UiThread2.post2(new Runnable() {
            @Override
            public void run() {
                AdLogger.logInfoTagged(DEBUG_TAG, "posid = " + WaterfallLoader.this.posId + ", " + adType + " 请求成功");
                if (!putResult(adType, true, null)) {
                    return;
                }
                AdLogger.logInfoTagged(TAG, "posid = " + WaterfallLoader.this.posId + ", mIsFinished = "
                        + isFinished + ", mIsPreload = " + isPreload + ", mIsPreloadFinished = "
                        + isPreloadFinished + ", " + adType
                        + " load success");
                if (isFinished || isPreloadFinished) {
                    return;
                }
                //如果是打底逻辑
                if (isPreload) {
                    AdLogger.logInfoTagged(TAG, "posid = " + WaterfallLoader.this.posId + ", isPreload asyncCheckIfPreloadFinished before");
                    //检查这个posid下的广告是否加载完了
                    checkLoadFinished();
                } else {
                    AdLogger.logInfoTagged(TAG, "adLoaded isOpt checkOptLoadFinished");
                    //检查这个posid下的广告是否加载完了
                    checkLoadFinished();
                }
            }
        });
    }

    /**
     * Does nothing for this loader; pausing applies only to individual providers in requestConfig.
     */
    @Override
    public void pause() {

    }

    /**
     * Returns false only for an empty name; a later result under the same name replaces the
     * earlier one.
     */
    public boolean putResult(String adName, boolean isLoaded, String error) {
        if (TextUtils.isEmpty(adName)) {
            return false;
        }
        synchronized (resultMap) {
            AdLogger.logInfoTagged(TAG, "push " + adName + " to result map ,is scuccess:" + isLoaded);
            resultMap.put(adName, new ConfigItem(isLoaded, error));
            return true;
        }
    }

    /**
     * The delayed concurrentLoadTask is removed before moving on, so the 4-second fallback does
     * not repeat the same step. checkLoadFinished runs first, so if this failure settles the
     * round, the following issueToLoadNext or loadConcurrently return at their finished checks. In
     * batch mode one failure starts the next batch even while others in the current batch are
     * pending.
     */
    @Override
    public void onLoadFail(final String posId, final String adType,
            final int errorCode, final String errorMsg) {
        UiThread2.post2(new Runnable() {
            @Override
            public void run() {
                AdLogger.logInfoTagged(DEBUG_TAG, "posid = " + WaterfallLoader.this.posId + ", " + adType
                        + " 请求失败 :error"
                        + errorMsg + "errorCode:" + errorCode);
                if (!putResult(adType, false, errorMsg)) {
                    return;
                }
                if (isFinished || isPreloadFinished) {
                    return;
                }
                if (isPreload) {
                    AdLogger.logInfoTagged(TAG, "mIsPreload adFailedToLoad");
                    //不再检查超时
                    handler.removeCallbacks(concurrentLoadTask);
                    //检查是否加载结束
                    checkLoadFinished();
                    //加载下一个平台
                    issueToLoadNext();
                } else {
                    AdLogger.logInfoTagged(TAG, "mIsOpt adFailedToLoad");
                    //remove当前的超时器
                    handler.removeCallbacks(concurrentLoadTask);
                    //检查是否加载结束
                    checkLoadFinished();
                    //并发加载下一批平台
                    loadConcurrently();
                }
            }
        });
    }

    /**
     * cancel(true) stops further fixed-rate runs; a check already posted to handler can still run,
     * and its finished test ignores it.
     */
    private void cancelTimeoutTask() {
        try {
            if (timeoutTask != null) {
                timeoutTask.cancel(true);
                timeoutTask = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With no listener set, the outcome is dropped.
     */
    private void notifySuccess() {
        if (listener != null) {
            listener.onLoaded();
        }
    }

    private void notifyFailure(int errorCode) {
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    /**
     * Returns null when the SDK is disabled, otherwise a list that is empty when nothing is
     * cached. With preload set, cm ads are taken first; then providers are asked in config order
     * for the remainder. Example: for count 3, if the first provider returns 2 ads, the next is
     * asked for 1, and the loop stops once 3 are collected.
     */
    @Override
    public List<AdItem> getCachedAds(final int count) {
        AdLogger.logInfoTagged(DEBUG_TAG, "getAdList");
        if (!SdkSettings.isSdkEnabled()) {
            AdLogger.logInfoTagged(TAG, "sdk has stop work");
            return null;
        }
        List<AdItem> adList = new ArrayList<AdItem>();
        synchronized (lock) {
            if (configs != null && !configs.isEmpty() && loaderCache != null) {
                //是预取
                if (preload) {
                    //取cm广告
                    List<AdItem> cmAdList = getCmAdList(count);
                    if (cmAdList != null && !cmAdList.isEmpty()) {
                        adList.addAll(cmAdList);
                    }
                }
                for (AdDataItem config : configs) {
                    String adType = config.getAdType();
                    int requestCount = count - adList.size();
                    //拿到每个平台对应的请求器
                    AdDataProvider dataProvider = loaderCache.get(adType);
                    if (dataProvider != null) {
                        //获取这个平台的广告返回
                        List<AdItem> ads = dataProvider.getCachedAds(requestCount);
                        if (ads != null && !ads.isEmpty()) {
                            adList.addAll(ads);
                            AdLogger.logDebugTagged(DEBUG_TAG, "adName = " + adType + ", this adList size =" + adList.size());
                        }
                    }
                    //已取够数量
                    if (adList.size() >= count) {
                        break;
                    }
                }
            }
        }
        return adList;
    }

    /**
     * Uses getAds rather than getCachedAds on the cm provider; returns null when no cm provider is
     * registered.
     */
    protected List<AdItem> getCmAdList(int count) {
        AdDataProvider dataProvider = loaderCache.get("cm");
        if (dataProvider != null) {
            return dataProvider.getAds(count);
        }
        return null;
    }

    /**
     * Only one listener is kept; a later call replaces it, and notifySuccess and notifyFailure
     * read it when the outcome is delivered.
     */
    @Override
    public void setLoadListener(AdDataProvider.ProviderCallback loadListener) {
        this.listener = loadListener;
    }

    /**
     * Affects only loaders created after this call; providers already cached in loaders keep the
     * value they were built with.
     */
    public void setLoaderMaxCount(int loaderMaxCount) {
        maxCount = loaderMaxCount;
    }

}
