/*
 * Reads and writes cached news lists, their response headers and child (album) items through the
 * app's ContentResolver, using URIs from ONewsProvider and ONewsScenario. Saving first gives each
 * item an x_seq so new items sort above or below the cached ones. The header update, optional
 * scenario wipe and bulk insert then run on DbBackgroundThread. Queries funnel into queryNews,
 * which turns each cursor row into a NewsItem. Most entry points call ensureInitialized first, so
 * NewsSdk needs a context before use.
 */
package com.special.news.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.cm.content.onews.logging.Logger2;
import com.special.news.base.BaseRequest;
import com.special.news.channel.AppEnvUtils;
import com.special.news.channel.DbBackgroundThread;
import com.special.news.config.NewsSdk;
import com.special.news.model.NewsItem;
import com.special.news.model.NewsResponse;
import com.special.news.model.ONewsScenario;
import com.special.news.model.ResponseHeader;

import java.util.ArrayList;
import java.util.List;

public class NewsRepository {
    private static volatile NewsRepository instance;

    /**
     * Fills in ONewsProvider's URIs from the SDK context only while its authority is still empty,
     * so the header and scenario URIs used below are ready before any call.
     */
    private NewsRepository() {
        // 初始化
        if (TextUtils.isEmpty(ONewsProvider.authority)) {
            ONewsProvider.initUris(NewsSdk.INSTAMCE.getContext());
        }
    }

    public static NewsRepository getInstance() {
        if (instance == null) {
            synchronized (NewsRepository.class) {
                if (instance == null) {
                    instance = new NewsRepository();
                }
            }
        }
        return instance;
    }

    /**
     * 查询新闻头信息
     */
    public ResponseHeader queryHeader(final ONewsScenario scenario) {
        // This check runs before the null check, so a missing SDK context throws even for a null
        // scenario. Otherwise an empty ResponseHeader is returned for a null scenario, for no
        // matching row and for a failed query.
        ensureInitialized();
        ResponseHeader header = new ResponseHeader();
        if (scenario == null) {
            return header;
        }
        Cursor cursor = null;
        try {
            cursor = NewsSdk.INSTAMCE.getContext().getContentResolver().query(
                    ONewsProvider.headerUri,
                    null,
                    "scenario=? ", new String[]{scenario.getHexId()}, null
            );
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first row matching the scenario's hex id is read.
                    header = header.readFromCursor(cursor);
                    if (Logger2.debugEnabled) {
                        Logger2.logOnewsProvider(" HEADER QUERY : " + header.toString());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return header;
    }

    /**
     * 更新新闻头
     */
    private long updateHeader(final ResponseHeader newHeader) {
        ensureInitialized();
        long updatedRows;
        // Returns the number of header rows the provider updated for the scenario's hex id; an
        // exception is logged and also yields 0.
        try {
            ContentValues cv = newHeader.toContentValues();
            updatedRows = NewsSdk.INSTAMCE.getContext().getContentResolver().update(
                    ONewsProvider.headerUri, cv,
                    "scenario=? ",
                    new String[]{newHeader.getScenario().getHexId()}
            );

        } catch (Exception ex) {
            Logger2.logStackTrace(ex.getStackTrace());
            return 0;
        }

        return updatedRows;
    }

    /**
     * 保存新闻头或者新闻内容
     *
     */
    public int saveNewsList(final NewsResponse response, final BaseRequest request) {
        ensureInitialized();
        final ResponseHeader header = response.getHeader();
        // A failed header stores nothing. Every path of this method returns 0, because
        // insertNewsAsync does its work later.
        if (!header.isSuccess()) {
            return 0;
        }

        // 批量处理新闻序号
        if (request.isForceReload()) {
            // 添加到数据库上方，序号要小于数据库中最小序号
            int minSeq = getMinSeq(response.getScenario());
            // On force reload, items go above the cache and are numbered from minSeq minus the
            // list size up to minSeq minus 1, in list order. With minSeq 10 and three items they
            // get 7, 8, 9; an empty table gives minSeq 0, so -3, -2, -1.
            int start = response.getItems().size();
            for (NewsItem newsItem : response.getItems()) {
                newsItem.setSeq(minSeq - start);
                start--;
            }
        } else {
            // 加载更多，添加到数据库底部，序号大于数据库中最大序号
            int maxSeq = getMaxSeq(response.getScenario());
            // On load more, numbering continues after the largest cached x_seq, so maxSeq 20 and
            // three items give 21, 22, 23; an empty table starts at 1.
            for (NewsItem newsItem : response.getItems()) {
                maxSeq++;
                newsItem.setSeq(maxSeq);
            }
        }

        // The sequence numbers are already set on the response items, so the queued task stores
        // them with these values.
        return insertNewsAsync(response, request.isForceReload());
    }

    private int insertNewsAsync(final NewsResponse response, final boolean forceReload) {
        // The header update, reset and insert run later on DbBackgroundThread; this method returns
        // 0 without waiting for them.
        DbBackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                long updatedRows = updateHeader(response.getHeader()); // 更新新闻头
                if (Logger2.debugEnabled) {
                    Logger2.logOnewsProvider("+ HEADER : " + updatedRows);
                }
                // Goes ahead whenever updateHeader returns zero or more, which includes the 0 it
                // returns after an exception.
                if (updatedRows >= 0) {
                    // A reset header wipes this scenario and its next scenario before the batch is
                    // inserted, so the list then holds only the fresh items.
                    if (response.getHeader().isReset()) {
                        if (Logger2.debugEnabled) {
                            Logger2.logOnewsProvider("isNeedReset");
                        }
                        clearScenario(response.getScenario());
                    }

                    // The scenario builds a before URI for a force reload and an after URI for
                    // load more, and the provider receives the batch at that URI. A null or empty
                    // item list skips the insert.
                    if (forceReload) {
                        ContentValues[] contentValues = toContentValues(response);
                        if (contentValues != null && contentValues.length > 0) {
                            try {
                                NewsSdk.INSTAMCE.getContext().getContentResolver().bulkInsert(
                                        response.getScenario().buildBeforeUri(AppEnvUtils.getAppContext()),
                                        contentValues
                                );
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        ContentValues[] contentValues = toContentValues(response);
                        if (contentValues != null && contentValues.length > 0) {
                            try {
                                NewsSdk.INSTAMCE.getContext().getContentResolver().bulkInsert(
                                        response.getScenario().buildAfterUri(AppEnvUtils.getAppContext()),
                                        contentValues
                                );
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                if (Logger2.debugEnabled) {
                    Logger2.logOnewsProvider("+ NEWS : " + 0 + " ANCHOR="
                            + 0 + " " + (forceReload ? "前插" : "后插"));
                }
            }
        });

        return 0;
    }

    /**
     * 查询置顶新闻
     */
    public List<NewsItem> queryStickyNews(final ONewsScenario scenario) {
        // Sticky rows are those with stick equal to 1, returned in ascending x_seq order.
        return queryNews(scenario, null, "stick=?", new String[]{"1"}, null, null, "x_seq ASC", null);
    }

    public List<NewsItem> queryNewsById(final ONewsScenario scenario, final String contentId) {
        return queryNews(scenario, null, "contentid=?", new String[]{contentId}, null, null, null, null);
    }

    public List<NewsItem> queryNewsAfter(final ONewsScenario scenario, final int seq, final int count) {
        Logger2.logOnewsProvider("START---> " + seq);
        // seq is concatenated into the selection, so only rows with a strictly greater x_seq come
        // back, in order; a negative count means no limit.
        return queryNews(scenario, null, "x_seq>" + seq, null, null, null, "x_seq ASC", count >= 0 ? String.valueOf(count) : null);
    }

    /**
     * 查询详情为空的新闻列表
     */
    public List<NewsItem> queryNewsWithEmptyBody(final ONewsScenario scenario, final int limit) {
        // The limit has the form offset,count: a limit of 5 gives "0,5", the first five rows whose
        // body equals the empty string. Rows with a NULL body do not match body=?.
        String limitStr = "0," + limit;
        return queryNews(scenario, null, "body=?", new String[]{""}, null, null, "x_seq ASC", limitStr);
    }

    public List<NewsItem> queryNewsByParent(final ONewsScenario scenario, final String cid) {
        return queryNews(scenario, null, "x_parent_cid=?", new String[]{cid}, null, null, "x_seq ASC", null);
    }

    /**
     * Always returns a list, never null. A null cursor or any read error is caught, and the rows
     * read so far are returned.
     */
    protected List<NewsItem> queryNews(final ONewsScenario tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        List<NewsItem> newsList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryCursor(tableName, selection, selectionArgs, groupBy, having, sortOrder, limit);
            // On an empty cursor, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NewsItem news = new NewsItem();
                news = news.readFromCursor(cursor);
                newsList.add(news);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return newsList;
    }

    /**
     * groupBy, having, sortOrder and limit travel inside the URI built by the scenario, not as
     * query arguments, and the resolver's own sort argument is null. The result may be null;
     * queryNews handles that.
     */
    private Cursor queryCursor(final ONewsScenario scenario, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit) {
        ensureInitialized();
        return NewsSdk.INSTAMCE.getContext().getContentResolver().query(
                scenario.buildQueryUri(AppEnvUtils.getAppContext(), groupBy, having, sortOrder, limit),
                null,
                selection,
                selectionArgs,
                null);
    }

    @WorkerThread
    public void updateNewsBodiesAsync(NewsResponse response) {
        final NewsResponse fResponse = response;

        // Queues updateNewsBodies on DbBackgroundThread and returns at once, discarding its result
        // code.
        DbBackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                updateNewsBodies(fResponse);
            }
        });
    }

    /**
     * Returns 0 on success or when the header failed, and -1 when any update throws; items updated
     * before the exception stay written.
     */
    public int updateNewsBodies(NewsResponse response) {
        ensureInitialized();
        final ResponseHeader header = response.getHeader();
        if (!header.isSuccess()) {
            return 0;
        }
        try {
            for (NewsItem item : response.getItems()) {
                // body and the like and dislike counts are always written. headimage, originalurl,
                // url, bodyimages and cpid are written only when non-empty, so a blank value in
                // the response leaves the stored one unchanged.
                ContentValues cv = new ContentValues();
                cv.put("body", item.getBody());
                cv.put("likecount", item.getLikeCount());
                cv.put("dislikecount", item.getDislikeCount());
                if (!TextUtils.isEmpty(item.getHeadImage())) {
                    cv.put("headimage", item.getHeadImage());
                }
                if (!TextUtils.isEmpty(item.getOriginalUrl())) {
                    cv.put("originalurl", item.getOriginalUrl());
                }
                if (!TextUtils.isEmpty(item.getUrl())) {
                    cv.put("url", item.getUrl());
                }
                if (!TextUtils.isEmpty(item.getBodyImages())) {
                    cv.put("bodyimages", item.getBodyImages());
                }
                if (!TextUtils.isEmpty(item.getCpid())) {
                    cv.put("cpid", item.getCpid());
                }
                // One update per item, matched by content id in the scenario's table.
                NewsSdk.INSTAMCE.getContext().getContentResolver().update(
                        response.getScenario().buildScenarioUri(AppEnvUtils.getAppContext()),
                        cv,
                        "contentid=?",
                        new String[]{item.getContentId()}
                );
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }

    public void updateNewsAsync(final NewsResponse response, final String parentCid) {
        // Runs replaceChildNews on DbBackgroundThread.
        DbBackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                replaceChildNews(response, parentCid);
            }
        });
    }

    public void replaceChildNews(NewsResponse response, String parentCid) {
        ensureInitialized();
        final ResponseHeader header = response.getHeader();
        if (!header.isSuccess()) {
            return;
        }
        // An empty batch returns before the header update and the delete, so existing children are
        // kept.
        if (response.getItems() == null || response.getItems().isEmpty()) {
            return;
        }
        // Taken from the header before the header is updated, then stamped onto each child as its
        // last update time.
        String lastTime = String.valueOf(response.getHeader().getLastUpdateTime());
        long updatedRows = updateHeader(response.getHeader());
        if (Logger2.debugEnabled) {
            Logger2.logStorage("+ HEADER : " + updatedRows);
        }
        if (updatedRows < 0) {
            return;
        }
        // The delete comes before the insert, so the parent's children are replaced rather than
        // merged. If the bulk insert then throws, the parent is left with no children.
        deleteChildNews(response.getScenario(), parentCid);
        insertChildNews(response, parentCid, lastTime);
    }

    /**
     * Deletes, through the album URI, every row whose x_parent_cid equals parentCid, and returns
     * the provider's count. Unlike most methods here, it neither calls ensureInitialized nor
     * catches exceptions.
     */
    public int deleteChildNews(final ONewsScenario scenario, String parentCid) {
        int value = NewsSdk.INSTAMCE.getContext().getContentResolver().delete(
                scenario.buildAlbumUri(AppEnvUtils.getAppContext()),
                "x_parent_cid=?",
                new String[]{parentCid});

        return value;
    }

    public void insertChildNews(NewsResponse response, String parentCid, String lastTime) {
        for (NewsItem item : response.getItems()) {
            // The items are changed in place, so the response keeps the parent id and time
            // afterwards.
            item.setParentCid(parentCid).setLastUpdateTime(lastTime);
        }
        ContentValues[] contentValues = toContentValues(response);
        if (contentValues != null && contentValues.length > 0) {
            try {
                NewsSdk.INSTAMCE.getContext().getContentResolver().bulkInsert(
                        response.getScenario().buildAlbumUri(AppEnvUtils.getAppContext()),
                        contentValues
                );
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void markShown(ONewsScenario scenario, List<String> ids) {
        ensureInitialized();
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // 场景类型3和5不记录
        if (scenario == null || 3 == scenario.getPrimary() || 5 == scenario.getPrimary()) {
            return;
        }
        //统计单条新闻浏览次数
        try {
            // Each id gets its own update that sends x_stimes as 1 to the scenario table; an
            // exception stops the remaining ids.
            for (String id : ids) {
                ContentValues cv = new ContentValues();
                cv.put("x_stimes", 1);
                NewsSdk.INSTAMCE.getContext().getContentResolver().update(
                        scenario.buildScenarioUri(AppEnvUtils.getAppContext()),
                        cv,
                        "contentid=?",
                        new String[]{id}
                );
            }
        } catch (Exception ex) {
            Logger2.logStackTrace(ex.getStackTrace());
        }
    }

    public void markClicked(ONewsScenario scenario, List<String> ids) {
        ensureInitialized();
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // 场景类型3和5不记录
        if (scenario == null || 3 == scenario.getPrimary() || 5 == scenario.getPrimary()) {
            return;
        }
        //统计单条新闻点击次数
        try {
            // Same shape as markShown but writes x_ctimes; a failure on one id abandons the rest.
            for (String id : ids) {
                ContentValues cv = new ContentValues();
                cv.put("x_ctimes", 1);
                NewsSdk.INSTAMCE.getContext().getContentResolver().update(
                        scenario.buildScenarioUri(AppEnvUtils.getAppContext()),
                        cv,
                        "contentid=?",
                        new String[]{id});
            }
        } catch (Exception ex) {
            Logger2.logStackTrace(ex.getStackTrace());
        }
    }

    private int getMaxSeq(ONewsScenario scenario) {
        // Reads every row of the scenario in descending x_seq order and takes the first. Returns 0
        // for an empty table or a failed query.
        List<NewsItem> newsList = queryNews(scenario, null, null, null, null, null, "x_seq DESC", null);
        if (newsList == null || newsList.isEmpty()) {
            return 0;
        }
        return newsList.get(0).getSeq();
    }

    private int getMinSeq(ONewsScenario scenario) {
        // Reads every row in ascending order to get the smallest x_seq, or 0 when there are none.
        List<NewsItem> newsList = queryNews(scenario, null, null, null, null, null, "x_seq ASC", null);
        if (newsList == null || newsList.isEmpty()) {
            return 0;
        }
        return newsList.get(0).getSeq();
    }

    private void clearScenario(ONewsScenario scenario) {
        ensureInitialized();
        try {
            // Deletes all rows, using a null selection, first from the scenario's table and then
            // from its next scenario's. Failures are ignored, and a throw on the first delete
            // skips the second.
            NewsSdk.INSTAMCE.getContext().getContentResolver().delete(
                    scenario.buildScenarioUri(AppEnvUtils.getAppContext()), null, null);
            NewsSdk.INSTAMCE.getContext().getContentResolver().delete(
                    scenario.toNextScenario().buildScenarioUri(AppEnvUtils.getAppContext()), null, null);
        } catch (Exception ex) {
        }
    }

    private ContentValues[] toContentValues(NewsResponse response) {
        // Returns null, not an empty array, for a null or empty item list; the callers check for
        // both.
        if (response.getItems() == null || response.getItems().isEmpty()) {
            return null;
        }
        List<NewsItem> items = response.getItems();
        int count = items.size();
        ContentValues[] contentValues = new ContentValues[count];
        for (int i = 0; i < count; i++) {
            contentValues[i] = items.get(i).toContentValues();
        }
        return contentValues;
    }

    /**
     * Throws NullPointerException when NewsSdk has no context, so calls stop before any resolver
     * access.
     */
    public void ensureInitialized() {
        if (NewsSdk.INSTAMCE.getContext() == null) {
            throw new NullPointerException("NewsUISdk Context is null,you must init NewsUISdk");
        }
    }
}
