/*
 * Singleton entry point to the news SDK. init configures NewsSdk and FeatureFlags from the
 * application context. Each load method builds request objects and runs them on a task.
 * First-page, update and channel loads use NewsLoadTask and forward its callbacks to the caller's
 * ResultListener. Detail loads use NewsDetailLoader and pass their LoadResult as the listener's
 * third argument. Every task runs on ThreadPools.executor when that is non-null, and otherwise
 * through the task's own execute.
 */
package com.special.news;

import android.content.Context;

import com.cm.content.onews.logging.FeatureFlags;
import com.cmcm.ad.ErrorCodes;
import com.special.common.break_animation.ActivityLauncher;
import com.special.concurrent.pool.ThreadPools;
import com.special.news.base.BaseRequest;
import com.special.news.base.LoadRequest;
import com.special.news.base.LoadResult;
import com.special.news.base.ResultBase;
import com.special.news.base.ResultMerger;
import com.special.news.callback.ResultListener;
import com.special.news.channel.AppEnvUtils;
import com.special.news.config.CacheFlags;
import com.special.news.config.ContentFlags;
import com.special.news.config.ContentType;
import com.special.news.config.NewsSdk;
import com.special.news.loader.CachedNewsRequest;
import com.special.news.loader.ChannelNewsRequest;
import com.special.news.loader.NewsDetailLoader;
import com.special.news.loader.NewsLoadTask;
import com.special.news.loader.RemoteLoader;
import com.special.news.model.NewsItem;
import com.special.news.model.ONewsScenario;

public class NewsManager {

    private NewsManager() {

    }

    private static NewsManager instance;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static NewsManager getInstance() {
        if (null == instance) {
            synchronized (NewsManager.class) {
                if (null == instance) {
                    instance = new NewsManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        // The context comes through AppEnvUtils, which returns BaseApplication's application
        // context.
        Context context = AppEnvUtils.getAppContext();

        // 渠道和业务设置
        NewsSdk.Config.withContext(context);
        NewsSdk.Config.setCount(ActivityLauncher.getCount());
        NewsSdk.Config.setExtra(ErrorCodes.KeywordCodes.extraCode);
        NewsSdk.Config.initialize(context);

        // The numeric values are passed as they stand. Their meaning belongs to the SDK's
        // ContentType, CacheFlags and ContentFlags classes.
        NewsSdk.INSTAMCE.setContentType(
                new ContentType()
                        .addType(1)
                        .addType(2)
                        .addType(8)
                        .addType(16)

        ).setSpec(new CacheFlags()
                .addType(4)
                .addType(2)
                .addType(1)

        ).setFlags(new ContentFlags()
                .addType(1)
                .addType(2)
                .addType(4)
                .addType(32)
                .addType(64)
                .addType(512));

        /* 基础设置
         *     设置缓存大小
         */
        FeatureFlags.setCacheSize(3145728);   // 单位byte， 此处设置为3M
        FeatureFlags.init(context);
    }

    //首次请求News数据
    public void loadFirstPage(final ResultListener listener, int count, ONewsScenario scenario) {
        // A null listener returns at once, before any request or task is created.
        if (listener == null) {
            return;
        }
        CachedNewsRequest cachedNewsRequest = new CachedNewsRequest(scenario);
        // The count is applied only to the cached request. The remote first-page request gets no
        // count here.
        cachedNewsRequest.setCount(count);
        //获取网络数据的"load first"请求实体
        RemoteLoader remoteLoader = new RemoteLoader(scenario);
        // The first-page remote load passes true to setUseCache, whereas loadUpdatePage passes
        // false.
        remoteLoader.setUseCache(true);
        // The listener gets onBegin before any request runs, then onResult for each result passed
        // to onLoadResult, then onComplete with the merger. Each override calls super before
        // calling the listener.
        NewsLoadTask task = new NewsLoadTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.onBegin();
            }

            @Override
            protected void onLoadResult(BaseRequest request, ResultBase result) {
                super.onLoadResult(request, result);
                listener.onResult(request, result, null);
            }

            @Override
            protected void onLoadFinished(ResultMerger merger) {
                super.onLoadFinished(merger);
                listener.onComplete(merger);
            }
        };
        if (ThreadPools.executor != null) {
            // One task carries both requests, with the cached request ahead of the remote
            // loadFirst request.
            task.executeOnExecutor(ThreadPools.executor, new BaseRequest[]{cachedNewsRequest, remoteLoader.loadFirst()});
        } else {
            task.execute(cachedNewsRequest, remoteLoader.loadFirst());
        }
    }

    //请求News更新数据
    public void loadUpdatePage(final ResultListener listener, int count, ONewsScenario scenario) {
        if (listener == null) {
            return;
        }
        //获取网络数据的"load update"请求实体
        RemoteLoader remoteLoader = new RemoteLoader(scenario);
        remoteLoader.setUseCache(false);
        // This task has no onLoadFinished override, so for updates the listener gets onBegin and
        // onResult but never onComplete.
        NewsLoadTask task = new NewsLoadTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.onBegin();
            }

            @Override
            protected void onLoadResult(BaseRequest request, ResultBase result) {
                super.onLoadResult(request, result);
                listener.onResult(request, result, null);
            }
        };
        if (ThreadPools.executor != null) {
            // Only the remote loadUpdate request runs, with no cached request beside it.
            task.executeOnExecutor(ThreadPools.executor, remoteLoader.loadUpdate());
        } else {
            task.execute(remoteLoader.loadUpdate());
        }
    }


    //首次请求News详情页数据
    public void loadDetail(final ResultListener listener, String taskGroup, ONewsScenario scenario, int showType, String contentId) {
        LoadRequest request = new LoadRequest(scenario);
        // The detail request carries the single contentId as its key.
        request.getKeys().add(contentId);
        // A showType of 4 calls markNoNetwork on the request. Any other value leaves the request
        // unchanged.
        if (showType == 4) {
            request.markNoNetwork();
        }
        NewsDetailLoader loader = new NewsDetailLoader() {

            @Override
            protected void logDone(LoadResult data) {
                super.logDone(data);
                // Detail results arrive through logDone and are passed to the listener as the
                // third argument, with request and result both null.
                listener.onResult(null, null, data);
            }
        };
        if (ThreadPools.executor != null) {
            loader.executeOnExecutor(ThreadPools.executor, request);
        } else {
            loader.execute(request);
        }
    }

    /**
     * 加载频道数据
     */
    public void loadChannelNews(final ResultListener listener, ONewsScenario oldScenario, NewsItem sceneId) {
        // The channel request gets a new scenario built from the old scenario's tertiary value.
        // setChannel then adds the item's content id and the same tertiary value.
        ChannelNewsRequest request = new ChannelNewsRequest(ONewsScenario.createWithType(oldScenario.getTertiary()));
        // Only onLoadResult is forwarded, so channel loads never call the listener's onBegin or
        // onComplete.
        NewsLoadTask task = new NewsLoadTask() {
            @Override
            protected void onLoadResult(BaseRequest request, ResultBase result) {
                super.onLoadResult(request, result);
                listener.onResult(request, result, null);
            }
        };
        if (ThreadPools.executor != null) {
            task.executeOnExecutor(ThreadPools.executor, request.setChannel(sceneId.getContentId(), oldScenario.getTertiary()));
        } else {
            task.execute(request.setChannel(sceneId.getContentId(), oldScenario.getTertiary()));
        }
    }
}
