/*
 * Loads full news bodies on an AsyncTask worker thread. doInBackground hands every request to
 * loadAll, which uses each request's state to pick one of three network paths or a local database
 * shortcut. loadAll appends each LoadResult to a single ResultMerger and logs it. The network
 * paths check connectivity first and then call NewsService; some of them also write bodies to
 * NewsRepository and post EventDispatcher notifications. Timing lines under the time_setp tag
 * carry this instance's hash code, so lines from loaders that run interleaved can be told apart.
 */
package com.special.news.loader;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cm.content.onews.logging.Logger2;
import com.special.news.base.LoadRequest;
import com.special.news.base.LoadResult;
import com.special.news.base.ResultMerger;
import com.special.news.channel.NetworkUtils;
import com.special.news.config.NewsSdk;
import com.special.news.event.EventDispatcher;
import com.special.news.http.NewsService;
import com.special.news.model.NewsItem;
import com.special.news.model.NewsResponse;
import com.special.news.storage.NewsRepository;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsDetailLoader extends AsyncTask<LoadRequest, Void, LoadResult> {

    /**
     * Logs creation only when debug logging is on; the hash code ties later time_setp lines to
     * this instance.
     */
    public NewsDetailLoader() {
        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + "new instance");
        }
    }

    /**
     * 依次处理所有请求
     */
    protected LoadResult loadAll(LoadRequest... requests) {

        // Start of the whole batch, used for the two elapsed-time log lines and for the timestamp
        // stored on the merged result.
        long startTime = System.currentTimeMillis();
        ResultMerger result = new ResultMerger();

        // Requests are handled one after another in array order, so a slow network call delays
        // every later request.
        for (LoadRequest request : requests) {
            // State 3, set by markNoNetwork, selects the comma-joined detail request;
            // loadRemoteGcm still checks connectivity itself and returns a no-network result when
            // it is down.
            if (request.isNoNetwork()) {
                LoadResult oneLoad = loadRemoteGcm(request);
                result.append(oneLoad);
                logDone(oneLoad);
            } else if (request.isNoMoreContent()) {
                LoadResult oneLoad = loadOffline(request);

                result.append(oneLoad);
                logDone(oneLoad);
            } else {
                //先从数据库取，取到断定数据完整就跳过网络加载，否则去请求网络
                if (Logger2.debugEnabled) {
                    Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " query_Specific_ONEWS");
                }
                // Only the first key is looked up, so this path needs a non-empty key list;
                // otherwise get(0) throws IndexOutOfBoundsException.
                List<NewsItem> itemList = NewsRepository.getInstance().queryNewsById(request.getScenario(), request.getKeys().get(0));
                if (Logger2.debugEnabled) {
                    Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " query_Specific_ONEWS end");
                }
                // The local copy counts as complete when the first returned item has a non-empty
                // body, and then no network call is made.
                if (itemList.size() > 0 && !TextUtils.isEmpty(itemList.get(0).getBody())) {
                    NewsResponse response = new NewsResponse();
                    response.getHeader().withRet(0);
                    response.setItems(itemList);
                    LoadResult oneLoad = new LoadResult();
                    oneLoad.setScenario(request.getScenario());
                    oneLoad.data = response;
                    result.append(oneLoad);
                    logDone(oneLoad);
                } else {
                    // The local copy is missing or has no body, so it is fetched from the server,
                    // which also stores the body and posts an event.
                    LoadResult oneLoad = loadRemoteDetail(request);
                    result.append(oneLoad);
                    logDone(oneLoad);
                }
            }
        }

        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " netload end-> " + (System.currentTimeMillis() - startTime) + "ms");
        }

        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " onLoadFinishedInBackground");
        }
        logFinished(result);
        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " onLoadFinishedInBackground end-> " + (System.currentTimeMillis() - startTime) + "ms");
        }

        // Elapsed milliseconds for the whole batch; for example, a start of 1000 and an end of
        // 1350 give 350.
        long loaderTime = System.currentTimeMillis() - startTime;
        result.setTimestamp(loaderTime);
        return null;
    }


    // ========================================================================
    //
    // 下载
    //
    // ========================================================================

    public LoadResult loadRemoteDetail(LoadRequest request) {
        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " LOAD_REMOTE_DETAIL");
        }

        // Checked before timing starts, so a no-network result carries status 3, no data and no
        // elapsed record.
        if (!NetworkUtils.isNetworkAvailable(NewsSdk.INSTAMCE.getContext())) {
            return new LoadResult().setNoNetwork();
        }

        long startTime = System.currentTimeMillis();
        NewsResponse body = null;
        // 加载source对应的新闻
        List<String> keys = request.getKeys();
        // With no keys nothing is requested: body stays null, and the result keeps an empty item
        // list and status 1.
        if (keys != null && !keys.isEmpty()) {
            body = NewsService.getInstance().requestNewsDetail(request, false);
            // useCache picks the asynchronous store call; otherwise the synchronous call runs
            // before the event is posted.
            if (request.isUseCache()) {
                NewsRepository.getInstance().updateNewsBodiesAsync(body);
            } else {
                NewsRepository.getInstance().updateNewsBodies(body);
            }
            //发送通知
            EventDispatcher.postNewsBody(request.getScenario(), body.getItems());
        }

        // The response is logged only when debug is on; a null body logs an empty string.
        if (Logger2.debugEnabled) {
            String s = "";
            if (body != null) {
                s += body.toString();
            }
            Logger2.logNewsLoader(s);
        }

        // setData makes the response's item list the result's items.
        LoadResult out = new LoadResult();
        out.setData(body);


        long loaderTime = System.currentTimeMillis() - startTime;

        recordElapsed(loaderTime);

        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " LOAD_REMOTE_DETAIL end");
        }

        return out;
    }

    /**
     * Fetches details for every key in a single request; unlike loadRemoteDetail, it neither
     * stores bodies nor posts events.
     */
    private LoadResult loadRemoteGcm(LoadRequest request) {
        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " LOAD_REMOTE_DETAIL_GCM");
        }

        if (!NetworkUtils.isNetworkAvailable(NewsSdk.INSTAMCE.getContext())) {
            return new LoadResult().setNoNetwork();
        }

        long startTime = System.currentTimeMillis();
        NewsResponse body = null;
        // 加载source对应的新闻
        List<String> keys = request.getKeys();
        if (keys != null && !keys.isEmpty()) {
            // For example, keys [a, b] become the single string "a,b".
            String joinedKeys = TextUtils.join(",", keys);
            body = NewsService.getInstance().requestDetail(joinedKeys, request.getScenario());
        }

        if (Logger2.debugEnabled) {
            String s = "";
            if (body != null) {
                s += body.toString();
            }
            Logger2.logNewsLoader(s);
        }

        LoadResult out = new LoadResult();
        out.setData(body);

        long loaderTime = System.currentTimeMillis() - startTime;
        recordElapsed(loaderTime);

        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " LOAD_REMOTE_DETAIL_GCM end");
        }

        return out;
    }

    /**
     * Adds to the request the ids of stored items that still lack a body, then fetches them
     * together with any keys already present. For requests that are not offline, it then stores
     * the bodies, posts an event and gathers image links.
     */
    public LoadResult loadOffline(LoadRequest request) {
        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " LOAD_REMOTE_DETAIL_OFFLINE");
        }

        if (!NetworkUtils.isNetworkAvailable(NewsSdk.INSTAMCE.getContext())) {
            return new LoadResult().setNoNetwork();
        }

        long startTime = System.currentTimeMillis();
        NewsResponse body = null;

        int requestCount = request.getCount();

        // 查询出请求需要下载的新闻
        List<NewsItem> unloadedLimitedSet = NewsRepository.getInstance().queryNewsWithEmptyBody(request.getScenario(), requestCount);
        // 加入请求的key
        request.addKeysFrom(unloadedLimitedSet);

        // 加载source对应的新闻
        List<String> keys = request.getKeys();
        // Keys already on the request come first, then the queried ids; an id present in both is
        // sent twice.
        if (keys != null && !keys.isEmpty()) {
            String joinedKeys = TextUtils.join(",", keys);
            body = NewsService.getInstance().requestDetail(joinedKeys, request.getScenario());

            // 非离线请求时，加载完成后更新新闻并发送通知
            if (!request.isOffline()) {
                // 更新新闻
                NewsRepository.getInstance().updateNewsBodies(body);

                EventDispatcher.postNewsBody(request.getScenario(),
                        body.getItems());

                // 记录图片链接
                downloadImages(body);

            }
        }

        if (Logger2.debugEnabled) {
            String s = "";
            if (body != null) {
                s += body.toString();
            }
            Logger2.logNewsLoader(s);
        }

        LoadResult out = new LoadResult();
        out.setData(body);

        long loaderTime = System.currentTimeMillis() - startTime;
        recordElapsed(loaderTime);

        if (Logger2.debugEnabled) {
            Log.v("time_setp", "ONewsDetailLoader" + this.hashCode() + " LOAD_REMOTE_DETAIL_OFFLINE end");
        }

        return out;
    }

    // ========================================================================
    // 日志
    // ========================================================================

    /**
     * 日志：当前Scenario的一个请求已经完成
     *
     * @param oneResult
     */
    protected void logDone(LoadResult oneResult) {
        // Uses LoadResult.toString, so each line shows the status text, whether the data came from
        // the server, and the item count.
        if (Logger2.debugEnabled) {
            Logger2.logNewsLoader(" * DONE         : " + oneResult);
        }
    }

    /**
     * 日志：当前Scenario的请求已经全部完成
     *
     * @param result
     */
    protected void logFinished(ResultMerger result) {
        // Marks the end of a batch; the merged result itself is not printed.
        if (Logger2.debugEnabled) {
            Logger2.logNewsLoader(" * FINISCHED    : " + "");
        }
    }

    // ------------------------------------------------------------------------
    // 图片链接
    // ------------------------------------------------------------------------

    private void downloadImages(NewsResponse response) {
        // Null responses and empty item lists log nothing.
        if (response == null) {
            return;
        }
        List<NewsItem> preloadItems = response.getItems();
        if (preloadItems != null && !preloadItems.isEmpty()) {
            for (NewsItem one : preloadItems) {
                // Each item's head image, first listed image and every body image are passed on
                // with its content id.
                collectImageUrls(one.getImages(), one.getBodyImages(), one.getHeadImage(), one.getContentId());
            }
        }
    }

    // 依次记录头图、首张图片和正文图片的链接
    private void collectImageUrls(String images, String bodyImages, String headImage, String contentId) {
        // Order is the head image, then the first entry of the images array, then every body
        // image. Example: images ["x","y"] and bodyImages ["p","q"] log x, p, q after any head
        // image.
        String url = null;
        if (!TextUtils.isEmpty(headImage)) {
            url = headImage;
            logImageUrl(url, contentId);
        }

        if (!TextUtils.isEmpty(images)) {
            // Malformed JSON is printed and skipped, and the body images are still processed.
            try {
                JSONArray jsonArray = new JSONArray(images);
                if (jsonArray.length() > 0) {
                    url = jsonArray.get(0).toString();
                    logImageUrl(url, contentId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(bodyImages)) {
            try {
                JSONArray jsonArray = new JSONArray(bodyImages);
                for (int i = 0; i < jsonArray.length(); i++) {
                    url = jsonArray.get(i).toString();
                    logImageUrl(url, contentId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (Logger2.debugEnabled) {
            // Only an empty bodyImages string is reported; an empty images string or head image
            // passes silently.
            Logger2.logPreLoadImage(String.format("新闻id %s， bodyimages 没有数据",
                    contentId));
        }

    }

    /**
     * The URL only reaches the debug log; nothing is downloaded here.
     */
    private void logImageUrl(String url, String contentId) {
        if (Logger2.debugEnabled) {
            Logger2.logPreLoadImage(String.format("新闻id %s，图片链接 %s",
                    contentId, url));
        }
    }



    private void recordElapsed(long time) {
    }

    /**
     * Runs on the AsyncTask worker thread, so the network and database work in loadAll stays off
     * the main thread.
     */
    @Override
    protected LoadResult doInBackground(LoadRequest... params) {
        return loadAll(params);
    }
}
