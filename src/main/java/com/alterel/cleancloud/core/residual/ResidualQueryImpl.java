/*
 * Resolves residual-data queries for paths and package names. Each input is wrapped in a result
 * object carrying an MD5-based digest, then handed to one of two CloudQueryLogic queues. The file
 * queue fills directory results from ResidualCache and the local query, and the handler queue
 * fills package results from the cache and the cloud query. Package results whose child
 * directories exist on disk start a chained directory query, and its completion is forwarded to
 * the original handler. Any request lazily starts two ScheduledTaskRunners that flush stats and
 * drop cached data when the store reports a change. initialize must run before queries are
 * accepted, and uninitialize stops the queues, clears the caches and removes the scheduled tasks.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.CloudQuery;
import com.alterel.cleancloud.TaskRunner;
import com.alterel.cleancloud.core.base.CloudQueryLogic;
import com.alterel.cleancloud.core.base.PathMapper;
import com.alterel.cleancloud.core.base.ResultStore;
import com.alterel.cleancloud.core.base.ScheduledTaskRunner;
import com.alterel.cleancloud.query.ChildResult;
import com.alterel.cleancloud.query.FileResult;
import com.alterel.cleancloud.query.FileStatus;
import com.alterel.cleancloud.query.ResidualDetail;
import com.alterel.cleancloud.query.ResidualResult;
import com.alterel.cleancloud.support.CleanCloudSettings;
import com.alterel.cleancloud.support.stats.QueryStats;
import com.alterel.cleancloud.support.stats.ScanInfo;
import com.alterel.cleancloud.support.util.HashUtil;
import com.alterel.util.ErrorReporter;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class ResidualQueryImpl implements CloudQuery {
    public static final String TAG = "KResidualCloudQueryImpl";

    /**
     * Durations in milliseconds: 1000 * 60 * 2 is 120000, two minutes. Both scheduler callbacks
     * use this as their timeout; the local callback uses the three-minute value as its interval
     * and the cloud callback uses the fifteen-minute value.
     */
    private static final long SHORT_WAIT_MS = 1000 * 60 * 2;
    private static final long MEDIUM_WAIT_MS = 1000 * 60 * 3;
    private static final long LONG_WAIT_MS = 1000 * 60 * 15;

    private CleanCloudConfig config;

    private ResultStore resultStore;
    private ResidualCache residualDataStore;

    private FileTaskQueue fileQueue;
    private HandlerTaskQueue handlerQueue;

    /**
     * Written only inside synchronized(this) in initialize and uninitialize, but read without the
     * lock by the query entry points and by postTask.
     */
    private boolean initialized = false;
    private String  language = "en";
    /**
     * Read lazily by DataDirFilter.load the first time a directory batch is dispatched. It is
     * reset to null by uninitialize.
     */
    private ExcludedPathSource pathSource = null;

    private DataDirFilter dataDirFilter = new DataDirFilter();
    private PathMapper pathMapper = new PathMapper();

    /**
     * Shared by every entry point and by the follow-up queries started during dispatch.
     * incrementAndGet makes the first id 1 and keeps ids unique across threads.
     */
    private AtomicInteger requestCounter = new AtomicInteger();

    /**
     * Double-checked flags that keep each scheduler from being started twice. flushPendingResults
     * clears localScheduled; refreshIfDataChanged and uninitialize clear cloudScheduled, so the
     * next startRequest starts that scheduler again.
     */
    private volatile boolean localScheduled = false;
    private volatile boolean cloudScheduled = false;
    /**
     * Stamped by every startRequest and returned by both scheduler callbacks through
     * getLastRunMillis.
     */
    private volatile long  lastUpdateTime = 0;

    /**
     * Besides gathering counts, each stats object is the monitor that flushPendingResults locks
     * while it moves a queue's counters into it.
     */
    private volatile ResidualStats cloudStats;
    private volatile ResidualStats localStats;

    private CloudSchedulerCallback cloudCallback = new CloudSchedulerCallback();
    private LocalSchedulerCallback localCallback = new LocalSchedulerCallback();
    private ScheduledTaskRunner cloudScheduler;
    private ScheduledTaskRunner localScheduler;

    private CloudResidualQuery cloudQuery;
    private LocalResidualQuery localQuery;

    public ResidualQueryImpl(Context context, CleanCloudConfig config) {

        this.config = config;
        this.resultStore = new ResultStore();
        this.residualDataStore = new ResidualCache(context, config);
        // The expiry setting is read from the settings singleton once here. Later changes to the
        // setting do not reach this store.
        this.residualDataStore.setDirExpireDays(CleanCloudSettings.getInstance().getDirExpireDays());

        this.fileQueue = new FileTaskQueue(context);
        this.handlerQueue = new HandlerTaskQueue(context);

        this.localQuery = new LocalResidualQuery(context, config);
        // The local and cloud queries get identical key setup and the default language.
        // setLanguage later pushes any change to both.
        this.localQuery.setQueryKeys((short)9002, "YOUR_QUERY_KEY", "YOUR_QUERY_SECRET");
        this.localQuery.setLanguage(this.language);

        this.cloudQuery = new CloudResidualQuery(context, config);
        this.cloudQuery.setQueryKeys((short)9002, "YOUR_QUERY_KEY", "YOUR_QUERY_SECRET");
        this.cloudQuery.setLanguage(this.language);

        this.cloudScheduler = new ScheduledTaskRunner(this.cloudCallback);
        this.localScheduler = new ScheduledTaskRunner(this.localCallback);

        cloudStats = new ResidualStats(config, 3);
        localStats = new ResidualStats(config, 1);
    }


    public void setLastUpdateTime(long time){
        lastUpdateTime = time;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    @Override
    public void cleanup() {
    }

    public void setReportPath(String str) {

    }

    @Override
    public boolean initialize() {
        // The lock makes concurrent calls start each queue only once. The method returns true
        // whether or not this call did the starting.
        synchronized (this) {
            if(!initialized) {
                fileQueue.start(resultStore);
                handlerQueue.start(resultStore);
                initialized = true;
            }
        }
        return true;
    }

    @Override
    public void uninitialize() {

        synchronized (this) {
            if(!initialized){
                return;
            }
            // Stats are flushed while the queues are still running, so their counters still hold
            // this session's counts before everything is torn down.
            flushPendingResults();

            {

                // With pathSource null, DataDirFilter.load returns early and no excluded
                // directories apply until setExcludedPathSource is called again.
                pathSource = null;
                initialized = false;

                resultStore.release();

                fileQueue.stop();

                handlerQueue.stop();

                residualDataStore.clearAll();

                cleanup();
            }

            pathMapper.clear();
            dataDirFilter.clear();
            // Both scheduler tasks are removed. Only cloudScheduled needs resetting here, because
            // flushPendingResults above has already cleared localScheduled.
            TaskRunner.getInstance().removeTask(localScheduler);
            TaskRunner.getInstance().removeTask(cloudScheduler);
            cloudScheduled = false;
        }
    }

    /**
     * For each queue that has counted at least one query, moves that queue's counters and its
     * query's scan info into the matching stats object, resets the sources and reports. Scan info
     * is read before it is reset, so the next report starts from zero. Clearing localScheduled
     * lets the next startRequest restart the local scheduler. It returns true in every case, and
     * the local callback's isPending returns this value.
     */
    private boolean flushPendingResults() {
        synchronized (localScheduler) {
            if(localScheduled) {
                localScheduled = false;
            }
        }

        synchronized (cloudStats) {
            QueryStats stats = handlerQueue.getStats();
            if(stats.queryCount > 0) {
                cloudStats.addScanInfo(cloudQuery.getScanInfo());
                cloudQuery.resetScanInfo();
                cloudStats.addQueryStats(stats);
                handlerQueue.resetStats();
                cloudStats.report();
            }
        }

        synchronized (localStats) {
            QueryStats stats = fileQueue.getStats();
            if(stats.queryCount > 0){
                localStats.addScanInfo(localQuery.getScanInfo());
                localQuery.resetScanInfo();
                localStats.addQueryStats(stats);
                fileQueue.resetStats();
                localStats.report();
            }
        }

        return true;
    }

    @Override
    public String getRootPath() {
        return pathMapper.getRootPath();
    }

    @Override
    public String getLanguage() {
        return residualDataStore.getLanguage();
    }

    /**
     * Combines the local query's scan info with the file queue's stats only. Counters from the
     * handler queue are not included.
     */
    @Override
    public QuerySummary getQuerySummary() {

        QuerySummary summary = new QuerySummary();

        ScanInfo sinfo = localQuery.getScanInfo();

        summary.localVersion = sinfo.version;
        summary.localStatus = sinfo.status;
        summary.localLoadTime = sinfo.loadTime;
        summary.localQueryCount = sinfo.queryCount;
        summary.localHitCount = sinfo.hitCount;

        QueryStats stats = fileQueue.getStats();

        summary.networkType = stats.networkType;
        summary.totalCount = stats.totalCount;
        summary.queryCount = stats.queryCount;
        summary.cloudCount = stats.cloudCount;
        summary.failCount = stats.failCount;

        return summary;
    }

    /**
     * Only schedulers still flagged as scheduled are restarted. One whose flag was cleared waits
     * for the next startRequest.
     */
    @Override
    public void restart() {

        resultStore.restart();

        //restart the scheduling
        if(cloudScheduled){
            cloudScheduler.start();
        }

        if(localScheduled){
            localScheduler.start();
        }
    }

    @Override
    public String getLocale() {
        return residualDataStore.getLocale();
    }

    @Override
    public boolean setRootPath(String path) {
        return pathMapper.setRootPath(path);
    }

    /**
     * A null or empty language is rejected and the previous one kept. Every request object copies
     * the language when it is built, so a change applies only to requests built after it.
     */
    @Override
    public boolean setLanguage(String lang) {

        if(!TextUtils.isEmpty(lang)) {
            language = lang;
            residualDataStore.setLanguage(lang);
            localQuery.setLanguage(language);
            cloudQuery.setLanguage(language);
            return true;
        }
        return false;
    }

    /**
     * A null source is rejected. A new source takes effect only once DataDirFilter has been
     * cleared, because load returns early while a set is loaded.
     */
    @Override
    public boolean setExcludedPathSource(ExcludedPathSource source) {

        if(source != null) {
            pathSource = source;
            return true;
        }
        return false;
    }

    @Override
    public void clearPathCache() {
        pathMapper.clear();
    }

    /**
     * The limit goes to both queries, but only the local query's answer is returned.
     */
    public boolean setPathLimit(String path, int max) {
        cloudQuery.setPathLimit(path, max);
        return localQuery.setPathLimit(path, max);
    }

    @Override
    public boolean queryFiles(Collection paths, FileListener listener, boolean inclusive, boolean wait) {

        // Returns false without calling the listener when the object is uninitialized or the input
        // is null or empty.
        if(!initialized) {
            return false;
        }

        if(paths == null ||  listener == null || paths.isEmpty()) {
            return false;
        }

        return queryFilesWithId(nextRequestId(), paths, listener, inclusive, wait);
    }


    /**
     * Builds one FileResult per ChildResult in the same way as buildPathRequests. It also links
     * each child to its new result through child.fileResult, so the parent residual's children see
     * the directory outcome. Returns null when no MD5 digest can be created. A single digest
     * instance is reused for every item of the batch.
     */
    private Collection buildJobItems(Collection results) {

        MessageDigest md5 = HashUtil.createMd5Digest();
        if(md5 == null){
            return null;
        }

        ArrayList requests = new ArrayList(results.size());
        for(Iterator iter = results.iterator(); iter.hasNext();) {

            ChildResult child = (ChildResult) iter.next();

            QueryInnerData.PathDigest digest = buildPathHash(md5, child.path);

            FileResult request = new FileResult();
            request.status = new FileStatus();

            request.language = language;
            request.innerData = digest;
            request.dirName = child.path;

            child.fileResult = request;

            requests.add(request);
        }
        return requests;
    }

    private int nextRequestId() {
        return requestCounter.incrementAndGet();
    }

    /**
     * Every query entry point goes through here: it records the activity time and makes sure both
     * periodic schedulers are running.
     */
    private void startRequest() {

        setLastUpdateTime(System.currentTimeMillis());
        ensureCloudScheduled();
        ensureLocalScheduled();
    }

    /**
     * The unlocked read skips the lock once the scheduler is running. The second read inside the
     * lock stops two threads that both saw false from starting it twice.
     */
    private void ensureCloudScheduled() {

        if(!cloudScheduled) {
            synchronized(cloudScheduler){
                if(!cloudScheduled) {
                    cloudScheduler.start();
                    cloudScheduled = true;
                }
            }
        }
    }

    private void ensureLocalScheduled() {

        if(!localScheduled) {
            synchronized(localScheduler){
                if(!localScheduled) {
                    localScheduler.start();
                    localScheduled = true;
                }
            }
        }
    }

    /**
     * Shared by queryFiles and by the follow-up sub-path queries from dispatchFileResults. The
     * listener receives its id before the requests are built and queued.
     */
    private boolean queryFilesWithId(int id, Collection paths, FileListener listener, boolean inclusive, boolean wait) {

        startRequest();

        listener.onStart(id);
        Collection results = buildPathRequests(paths);
        return fileQueue.query(results, listener, inclusive, wait, id);
    }

    private boolean queryLocalWithListener(Collection items, FileListener listener) {
        return localQuery.queryFiles(items, listener);
    }

    @Override
    public boolean queryResiduals(Collection items, ResidualHandler handler, boolean inclusive, boolean warm) {

        if(!initialized) {
            return false;
        }

        if(items == null ||  handler == null || items.isEmpty()) {
            return false;
        }

        // The activity stamp and scheduler start come before the id is drawn. The handler learns
        // its id before any result can be dispatched to it.
        startRequest();

        int requestId = nextRequestId();
        handler.onStart(requestId);

        Collection records = buildCloudRequests(items);
        // The fourth argument is the warm flag. In dispatchResidualResults it decides whether
        // onComplete reports completion.
        return handlerQueue.query(records, handler, inclusive, warm, requestId);
    }

    private boolean queryCloudWithHandler(Collection items, ResidualHandler handler) {
        return cloudQuery.queryResiduals(items, handler);
    }

    /**
     * Turns the asynchronous handler path into a blocking call. The queue fills the request
     * objects in place, and the same collection is returned whether the wait ended on completion
     * or on timeout.
     */
    @Override
    public Collection queryResidualsSync(Collection paths, boolean allowCloud, long timeout) {

        if(!initialized) {
            return null;
        }

        if(paths == null || paths.isEmpty()) {
            return null;
        }

        Collection results = buildCloudRequests(paths);
        if(results == null) {
            return null;
        }

        startRequest();

        // BlockingListener wakes the caller once onComplete arrives with its completion flag set.
        // A timeout of 0 waits without limit, following Object.wait.
        BlockingListener listener = new BlockingListener(results);

        int requestId = nextRequestId();
        listener.onStart(requestId);

        handlerQueue.query(results, listener, false, allowCloud, requestId);
        listener.awaitDone(timeout);
        // onCleanup has an empty body.
        listener.onCleanup();

        return results;
    }

    @Override
    public ResidualResult queryResidualSync(String path, boolean inclusive, long timeout) {
        // Wraps the single path in a one-element list and returns the first result, or null when
        // the bulk call returns null or nothing.
        Collection<String> paths = new ArrayList(1);
        paths.add(path);
        Collection results = queryResidualsSync(paths, inclusive, timeout);
        if(results != null && ! results.isEmpty()){
            return (ResidualResult) results.iterator().next();
        }
        return null;
    }

    @Override
    public int cleanResults(long size, boolean inclusive) {
        return resultStore.clean(size, inclusive);
    }

    /**
     * Answers from the ResidualCache alone, without either queue. Leading and trailing separators
     * are trimmed, so "/a/b/" becomes "a/b" and a path made only of separators returns null. With
     * recurse every prefix is looked up: "a/b/c" yields "a", "a/b" and "a/b/c". Only error-free
     * results whose queryResult is 2 are returned, and null is returned when there are none.
     */
    @Override
    public FileResult[] queryDirs(String parent, boolean recurse, boolean cloud, String lang) {

        if(parent == null || parent.length() == 0) {
            return null;
        }

        while(parent.startsWith(File.separator)) {
            parent = parent.substring(1);
        }

        while(parent.endsWith(File.separator)) {
            parent = parent.substring(0, parent.length() - 1);
        }

        if(parent.length() == 0) {
            return null;
        }

        if(TextUtils.isEmpty(lang)) {
            lang = language;
        }

        startRequest();

        Collection paths = null;
        StringBuilder tmp = new StringBuilder(parent.length());

        if(recurse) {

            String[] split = parent.split("/");
            paths = new ArrayList(split.length);

            for(int ii = 0; ii < split.length; ii++) {
                tmp.append(split[ii]);
                paths.add(tmp.toString());
                tmp.append(File.separator);
            }
        } else {
            paths = new ArrayList(1);
            paths.add(parent);
        }


        Collection results = buildPathRequests(paths);

        // Fills the request objects in place, passing the cloud flag and the chosen language to
        // the store.
        residualDataStore.fillDirs(results, cloud, lang);

        // The first pass counts matches so the array can be sized exactly. The second pass copies
        // them, and the ii >= count guard keeps it inside the array.
        int count = 0;
        for(Iterator iter = results.iterator(); iter.hasNext();) {
            FileResult result = (FileResult) iter.next();
            if(result.errorCode == 0) {
                if(result.status.queryResult == 2) {
                    count++;
                }
            }
        }

        FileResult[] arr = null;
        if(count > 0) {

            arr = new FileResult[count];
            int ii = 0;
            for(Iterator iter = results.iterator(); iter.hasNext();) {
                FileResult result = (FileResult) iter.next();
                if(result.errorCode == 0) {
                    if(result.status.queryResult == 2) {
                        if(ii >= count) {
                            break;
                        }
                        arr[ii++] = result;
                    }
                }
            }
        }

        return arr;
    }

    @Override
    public ResidualDetail getResidualDetail(int type, String residual) {

        // Even a detail lookup counts as activity, so it stamps the time and keeps both schedulers
        // running.
        startRequest();

        return residualDataStore.getLangInfo(type, residual);
    }

    /**
     * Creates one FileResult per path, in input order. Each gets a fresh FileStatus, the current
     * language and the path digest as innerData. Returns null when no MD5 digest can be created.
     */
    private Collection buildPathRequests(Collection paths) {

        MessageDigest md5 = HashUtil.createMd5Digest();
        if(md5 == null){
            return null;
        }

        ArrayList requests = new ArrayList(paths.size());
        for(Iterator iter = paths.iterator(); iter.hasNext();) {

            String path = (String) iter.next();

            QueryInnerData.PathDigest digest = buildPathHash(md5, path);

            FileResult request = new FileResult();
            request.status = new FileStatus();

            request.language = language;
            request.innerData = digest;
            request.dirName = path;

            requests.add(request);
        }
        return requests;
    }

    /**
     * Package-side counterpart of buildPathRequests. Each input string becomes a ResidualResult
     * with a fresh GroupStatus, stored in pkgName, with a key from HashUtil.cloudHash. Returns
     * null without a digest.
     */
    private Collection buildCloudRequests(Collection paths) {

        MessageDigest md5 = HashUtil.createMd5Digest();

        if(md5 == null){
            return null;
        }

        ArrayList requests = new ArrayList(paths.size());
        for(Iterator iter = paths.iterator(); iter.hasNext();) {

            String path = (String) iter.next();

            QueryInnerData.CloudPathDigest digest = buildCloudHash(md5, path);

            ResidualResult request = new ResidualResult();
            request.status = new GroupStatus();

            request.language = language;
            request.innerData = digest;
            request.pkgName = path;

            requests.add(request);
        }
        return requests;
    }


    // Hashes the whole path, and builds a split form: hash(first)+hash(second)+rest
    private QueryInnerData.PathDigest buildPathHash(MessageDigest md5, String path) {

        QueryInnerData.PathDigest pathDigest = new QueryInnerData.PathDigest();

        // A null or empty path leaves both fields unset. Worked cases: "a" has no separator, so
        // splitHash equals dirKey. "a/" gives md5("a") only, because the separator is the last
        // character. "a/b/" gives md5("a")+"+"+md5("b"). "a/b/c/d" gives
        // md5("a")+"+"+md5("b")+"+c/d", so everything after the second separator stays in plain
        // text.
        if(!TextUtils.isEmpty(path) && md5 != null) {

            pathDigest.dirKey = HashUtil.md5Hex(md5, path);

            int endIndex = path.length() - 1;
            int middleIndex = path.indexOf(File.separatorChar);

            if(-1 == middleIndex) {
                pathDigest.splitHash = pathDigest.dirKey;
            } else {

                StringBuilder builder = new StringBuilder();

                String first = path.substring(0, middleIndex);
                String second = null;
                String third = null;

                if(middleIndex != endIndex) {
                    int beginIndex = middleIndex + 1;
                    middleIndex = path.indexOf(File.separatorChar, beginIndex);


                    if(-1 == middleIndex) {
                        second = path.substring(beginIndex);
                    } else {
                        second = path.substring(beginIndex, middleIndex);
                        if(middleIndex != endIndex) {
                            third = path.substring(middleIndex + 1);
                        }
                    }
                }

                if(first != null) {
                    first = HashUtil.md5Hex(md5, first);
                    builder.append(first);
                }

                if(second != null) {
                    second = HashUtil.md5Hex(md5, second);
                    builder.append('+');
                    builder.append(second);
                }

                if(third != null) {
                    builder.append('+');
                    builder.append(third);
                }
                pathDigest.splitHash = builder.toString();
            }
        }
        return pathDigest;
    }

    private QueryInnerData.CloudPathDigest buildCloudHash(MessageDigest md5, String path) {

        QueryInnerData.CloudPathDigest pathDigest = new QueryInnerData.CloudPathDigest();

        pathDigest.pkgKey = HashUtil.cloudHash(md5, path);

        return pathDigest;
    }

    /**
     * Adapts the CloudQueryLogic hooks to the outer class for directory items by casting to
     * FileResult and FileListener. The network hook runs the local query, the local hook fills
     * items from ResidualCache.queryDirs, and dispatch goes to dispatchFileResults.
     */
    private class FileTaskQueue extends CloudQueryLogic {

        public FileTaskQueue(Context context) {
            super(context);
        }


        @Override
        protected boolean isCallbackCanceled(Object obj) {
            return isFileListenerCancelled((FileListener) obj);
        }

        @Override
        protected boolean queryNetwork(Collection items, Object obj) {
            return startLocalQuery(items, (FileListener) obj);
        }

        @Override
        protected boolean needsNetworkQuery(Object item, Object obj) {
            // Returns true when the item's queryResult is 0 or it is marked expired, as decided by
            // isFileResultDone.
            return isFileItemDone((FileResult) item, (FileListener) obj);
        }

        @Override
        protected boolean queryLocal(Collection items, Object obj) {
            return hasReadyFileBatch(items, (FileListener) obj);
        }

        @Override
        protected void onQueryResults(Collection items, Object listener, boolean wait, int requestId, int minId, int maxId) {
            dispatchFileBatch(items, (FileListener) listener, wait, requestId, minId, maxId);
        }

        protected boolean startLocalQuery(Collection items, FileListener listener) {
            return queryLocalWithListener(items, listener);
        }

        protected boolean hasReadyFileBatch(Collection items, FileListener listener) {
            return checkFileResults(items, listener);
        }

        protected boolean isFileItemDone(FileResult item, FileListener listener) {
            return isFileResultDone(item, listener);
        }

        protected void dispatchFileBatch(Collection items, FileListener listener, boolean warm, int requestId, int minId, int maxId) {
            dispatchFileResults(items, listener, warm, requestId, minId, maxId);
        }

        protected boolean isFileListenerCancelled(FileListener listener) {
            return ResidualQueryImpl.this.isFileListenerCancelled(listener);
        }
    }

    /**
     * The listener is not used. The result is whatever ResidualCache.queryDirs returns after
     * filling the items.
     */
    private boolean checkFileResults(Collection items, FileListener listener) {
        return residualDataStore.queryDirs(items);
    }

    private boolean isFileResultDone(FileResult item, FileListener listener) {
        return (item.status.queryResult == 0 || item.expired);
    }

    /**
     * Mirrors dispatchResidualResults for directory results. Only error-free source 1 items with a
     * non-zero state are written back to the store. Sub-paths found under the results are queried
     * again under a new id before the listener is notified.
     */
    private void dispatchFileResults(Collection items, FileListener listener, boolean warm, int requestId, int minId, int maxId) {

        // Collects items to write back to the cache: error-free, resultSource 1 and a nonzero
        // queryResult. It stays null when nothing qualifies, and storeDirs then receives null.
        Collection<FileResult> writes = null;

        int failures = 0;
        int cloudAndlocal = 0;
        int local = 0;
        int cloud = 0;

        for(Iterator iter = items.iterator(); iter.hasNext();) {

            FileResult item = (FileResult) iter.next();

            if(item.errorCode == 0 && item.resultSource == 1) {
                if(item.status != null && item.status.queryResult != 0) {
                    if(writes == null) writes = new LinkedList();
                    writes.add(item);
                }
            }

            // An expired item that still has a nonzero status is kept: its error is cleared and
            // its source set to 3. This runs after the write-back check, so such items are counted
            // below but never written back.
            if(item.errorCode != 0 && item.expired) {
                if(item.status != null && item.status.queryResult != 0) {
                    item.errorCode = 0;
                    item.resultSource = 3;
                }
            }

            // Each error-free item with a nonzero queryResult raises cloud, and its source picks
            // one more counter. Example: three such items with sources 1, 2 and 3 give cloud=3,
            // local=1, cloudAndlocal=1, failures=1.
            if(item.errorCode == 0 && item.status.queryResult != 0) {

                cloud++;

                switch(item.resultSource) {

                    case 1:
                        local++;
                        break;

                    case 2:
                        cloudAndlocal++;
                        break;

                    case 3:
                        failures++;
                        break;
                }
            }
        }

        localStats.addResultCounts(cloudAndlocal, failures, local, cloud);

        residualDataStore.storeDirs(writes);

        Collection results = null;


        // The excluded-directory set is loaded on the first dispatch only. getSubPathsToQuery uses
        // it, through the filter's matches, together with the path mapper.
        dataDirFilter.load(pathSource);
        results = ResidualPathHelper.getSubPathsToQuery(items, pathMapper, dataDirFilter);


        if(listener != null) {

            if(results != null && !results.isEmpty()) {
                // onProgress receives a fresh id, and the follow-up query runs under it. That
                // follow-up call also calls startRequest and onStart again.
                int newId = nextRequestId();
                listener.onProgress(requestId, results, newId);
                queryFilesWithId(newId, results, listener, false, false);
            }

            // The listener is told about this batch under its original id after any follow-up
            // query has been queued under the new id.
            listener.notifyHandler(requestId, items, warm);
        }
    }

    private boolean isFileListenerCancelled(FileListener listener) {
        return listener.isCancelled();
    }

    /**
     * Same adapter pattern as FileTaskQueue for package items and ResidualHandler. The network
     * hook runs the cloud query, the local hook fills items from ResidualCache.updateItems, and
     * dispatch goes to dispatchResidualResults.
     */
    private class HandlerTaskQueue extends CloudQueryLogic {

        public HandlerTaskQueue(Context context) {
            super(context);
        }

        @Override
        protected boolean isCallbackCanceled(Object obj) {
            return isHandlerCancelled((ResidualHandler) obj);
        }

        @Override
        protected boolean queryNetwork(Collection items, Object obj) {
            return startCloudQuery(items, (ResidualHandler) obj);
        }

        @Override
        protected boolean needsNetworkQuery(Object item, Object obj) {
            return isResidualDone((ResidualResult) item, (ResidualHandler) obj);
        }

        @Override
        protected boolean queryLocal(Collection items, Object obj) {
            return hasReadyBatch(items, (ResidualHandler) obj);
        }

        @Override
        protected void onQueryResults(Collection items, Object listener, boolean wait, int requestId, int minId, int maxId) {
            dispatchBatchResults(items, (ResidualHandler) listener, wait, requestId, minId, maxId);
        }

        protected boolean startCloudQuery(Collection items, ResidualHandler handler) {
            return queryCloudWithHandler(items, handler);
        }

        protected boolean hasReadyBatch(Collection items, ResidualHandler handler) {
            return checkResidualsReady(items, handler);
        }

        protected boolean isResidualDone(ResidualResult item, ResidualHandler handler) {
            return ResidualQueryImpl.this.isResidualDone(item, handler);
        }

        protected void dispatchBatchResults(Collection items, ResidualHandler handler, boolean real, int requestId, int minId, int maxId) {
            dispatchResidualResults(items, handler, real, requestId, minId, maxId);
        }

        protected boolean isHandlerCancelled(ResidualHandler handler) {
            return ResidualQueryImpl.this.isHandlerCancelled(handler);
        }
    }

    /**
     * The handler is not used. The items are filled in place by the cache.
     */
    private boolean checkResidualsReady(Collection items, ResidualHandler handler) {
        return residualDataStore.updateItems(items);
    }

    private boolean isResidualDone(ResidualResult item, ResidualHandler handler) {
        return (item.status.queryResult == 0 || item.expired);
    }

    /**
     * Handles each item of a finished package batch in five steps: write-back selection, keeping
     * expired items, promoting items that list child directories, resolving those children on
     * disk, and tallying. Items with at least one existing child go to complete and wait on a
     * chained directory query. All other items go to responses and are reported at once.
     */
    private void dispatchResidualResults(Collection items, ResidualHandler handler, boolean warm, int requestId, int minId, int maxId) {

        Collection<ResidualResult> writes = null;
        LinkedList<ResidualResult> complete = null;
        Collection<ResidualResult> responses = null;

        Collection<ChildResult> fileResults = null;

        int failures = 0;
        int cloudAndlocal = 0;
        int local = 0;
        int cloud = 0;

        for(Iterator iter = items.iterator(); iter.hasNext();) {

            ResidualResult item = (ResidualResult) iter.next();

            if(item.errorCode == 0 && item.resultSource == 1) {
                if(item.status != null && item.status.queryResult != 0) {
                    if(writes == null) writes = new LinkedList();
                    writes.add(item);
                }
            }

            if(item.errorCode != 0 && item.expired) {
                if(item.status != null && item.status.queryResult != 0) {
                    item.errorCode = 0;
                    item.resultSource = 3;
                }
            }

            // Any item listing child dirs gets queryResult 3 and a cleared error, and source 2 if
            // it queried the cloud. storeItems runs after the loop, so items already chosen for
            // write-back reach the store with these updates.
            if(item.status != null && item.status.dirs != null && !item.status.dirs.isEmpty()
                    && item.status.queryResult != 3) {
                item.status.queryResult = 3;
                if(item.errorCode != 0){
                    item.errorCode = 0;
                }
                if(item.queriedCloud && item.resultSource != 2){
                    item.resultSource = 2;
                }
            }

            // Each non-empty child dir is mapped through pathMapper and checked on disk at its
            // absolute path. Children with an empty mapping are skipped, and only existing ones
            // are queued. An item goes to complete if at least one of its children exists, and to
            // responses otherwise.
            if(item.errorCode == 0 && item.status != null && item.status.dirs != null && !item.status.dirs.isEmpty()) {

                boolean append = false;
                for(Iterator jter = item.status.dirs.iterator(); jter.hasNext();) {

                    ChildResult child = (ChildResult) jter.next();
                    if(TextUtils.isEmpty(child.dir)) {
                        continue;
                    }

                    String mapped = pathMapper.toMappedPath(child.dir);
                    if(TextUtils.isEmpty(mapped)){
                        continue;
                    }
                    child.path = mapped;

                    String str = pathMapper.toAbsolutePath(child.path);

                    child.exists = (new File(str)).exists();
                    if(child.exists) {

                        if(fileResults == null) {
                            fileResults = new LinkedList();
                        }

                        fileResults.add(child);
                        append = true;
                    }
                }

                if(append) {
                    if(complete == null) complete = new LinkedList();
                    complete.add(item);
                } else {
                    if(responses == null) responses = new LinkedList();
                    responses.add(item);
                }
            } else {
                if(responses == null) responses = new LinkedList();
                responses.add(item);
            }

            // Same tally as in dispatchFileResults, so the example there holds here too.
            if(item.errorCode == 0 && item.status.queryResult != 0) {

                cloud++;

                switch(item.resultSource) {

                    case 2:
                        cloudAndlocal++;
                        break;

                    case 3:
                        failures++;
                        break;

                    case 1:
                        local++;
                        break;
                }
            }
        }

        cloudStats.addResultCounts(cloudAndlocal, failures, local, cloud);
        residualDataStore.storeItems(writes);

        // Runs only when some child exists, which means complete is also non-null. The children
        // become FileResults under a new id. ResultForwarder holds the original id, the warm flag,
        // the handler and the complete items so it can report them to the handler when the file
        // queue notifies it.
        if(fileResults != null && complete != null) {

            int id = nextRequestId();
            Collection results = buildJobItems(fileResults);

            ResultForwarder result = new ResultForwarder(requestId, warm, handler, complete);
            fileQueue.dispatch(results, result, false, false, true, id);
        }

        if(responses != null && handler != null) {

            // The completion flag is true only when warm is set and no item is waiting on a
            // chained query. Example: warm=true with complete non-null gives false here, and
            // ResultForwarder later reports the complete items with warm as its flag.
            boolean finish = complete != null ? false : true;
            boolean wait = warm ? finish : false;
            handler.onComplete(requestId, responses, wait);
        }
    }


    private boolean isHandlerCancelled(ResidualHandler handler) {
        return handler.isDone();
    }

    /**
     * Scheduler hooks for the local side. Posting goes through postTask, and the pending check
     * runs flushPendingResults, which always returns true.
     */
    private class LocalSchedulerCallback implements ScheduledTaskRunner.TaskScheduler {

        @Override
        public boolean postDelayed(Runnable task, long delay) {
            return postTask(task, delay);
        }

        @Override
        public long getTimeoutMillis() {
            return SHORT_WAIT_MS;
        }

        @Override
        public long getIntervalMillis() {
            return MEDIUM_WAIT_MS;
        }

        @Override
        public boolean isPending() {
            return flushPendingResults();
        }

        @Override
        public long getLastRunMillis() {
            return getLastUpdateTime();
        }
    }

    /**
     * Scheduler hooks for the cloud side, with a fifteen-minute interval. The pending check runs
     * refreshIfDataChanged.
     */
    private class CloudSchedulerCallback implements ScheduledTaskRunner.TaskScheduler {

        @Override
        public boolean postDelayed(Runnable task, long delay) {
            return postTask(task, delay);
        }

        @Override
        public long getTimeoutMillis() {
            return SHORT_WAIT_MS;
        }

        @Override
        public long getIntervalMillis() {
            return LONG_WAIT_MS;
        }

        @Override
        public boolean isPending() {
            return refreshIfDataChanged();
        }

        @Override
        public long getLastRunMillis() {
            return getLastUpdateTime();
        }
    }

    /**
     * Refuses to post once the object is uninitialized. Removing the runnable first keeps the same
     * task from being queued twice on the shared TaskRunner.
     */
    private boolean postTask(Runnable task, long delay) {

        if(!initialized) {
            return false;
        }

        TaskRunner.getInstance().removeTask(task);
        return TaskRunner.getInstance().postDelayed(task, delay);
    }

    /**
     * When the cache reports it cleared its data, the mapped paths, the excluded-dir set and the
     * stored results are dropped too. The return value tells the scheduler whether anything
     * changed.
     */
    private boolean refreshIfDataChanged() {

        boolean changed = residualDataStore.tryClearAll();
        if(changed) {
            pathMapper.clear();
            dataDirFilter.clear();

            resultStore.clear();

            //allow the cloud scheduler to be started again
            cloudScheduled = false;
        }
        return changed;
    }


    /**
     * Holds excluded data-directory names loaded once from an ExcludedPathSource. The set is
     * published through a volatile field: load and clear change it under the object's lock, while
     * contains reads it without locking.
     */
    private class DataDirFilter implements ResidualPathHelper.PathFilter {

        private volatile HashSet excludedDirs = null;

        public void load(ExcludedPathSource source) {

            synchronized (this) {
                if(excludedDirs != null){
                    return;
                }

                if(source == null){
                    return;
                }

                HashSet dirs = null;
                Collection dirPaths = source.getDirNames();
                // A null or empty source list leaves the set null, so the next load asks the
                // source again.
                if(dirPaths != null && !dirPaths.isEmpty()) {
                    dirs = new HashSet();
                    dirs.addAll(dirPaths);
                }
                excludedDirs = dirs;
            }
        }

        public boolean contains(String appId) {

            if(TextUtils.isEmpty(appId)) {
                return false;
            }

            // The field is read once into a local, so a concurrent clear cannot set it to null
            // between the check and the lookup.
            HashSet dirs = excludedDirs;
            if(dirs == null) {
                return false;
            }

            return dirs.contains(appId);
        }

        public void clear() {

            HashSet map = null;
            // The reference is detached under the lock and the old set is emptied outside it.
            // Readers that already hold the old set may therefore see it shrink.
            synchronized (this) {
                if(excludedDirs != null) {
                    map = excludedDirs;
                    excludedDirs = null;
                }
            }
            if(map != null) {
                map.clear();
            }
        }

        // Matches "android/data/<dir>" paths whose <dir> is in the loaded set
        @Override
        public boolean matches(String path) {
            // Example: "Android/data/com.x/files" becomes "android/data/com.x/files", and "com.x"
            // is looked up. A path ending right after the directory name also works. Since the
            // lookup name is lowercased, only lowercase set entries can match.
            path = path.toLowerCase();
            final String data = "android/data/";
            if(path.startsWith(data)) {
                int dirEnd = path.indexOf('/', data.length());
                String dir = dirEnd != -1 ? path.substring(data.length(), dirEnd) : path.substring(data.length());
                return contains(dir);
            }
            return false;
        }
    }

    /**
     * Blocking adapter that queryResidualsSync registers as the handler. An onComplete call with
     * its completion flag set wakes the waiting caller.
     */
    private static class BlockingListener implements ResidualHandler {

        private volatile boolean done = false;
        private volatile boolean cancelled = false;
        Collection results = null;

        BlockingListener(Collection results) {
            this.results = results;
        }

        /**
         * notifyAll and the done flag are handled under the same monitor that awaitDone holds
         * while checking done. A waiter therefore either sees done before waiting or is woken
         * afterwards.
         */
        void signalDone() {
            synchronized(this) {
                notifyAll();
                done = true;
            }
        }

        @Override
        public boolean isDone() {
            return cancelled;
        }

        /**
         * Returns true at once if completion was already signalled, otherwise after the wait ends,
         * whether it was woken or timed out. An interrupt is reported, the thread's interrupt
         * status is restored, and false is returned.
         */
        boolean awaitDone(long timeout) {

            synchronized (this) {
                if(done){
                    return true;
                }

                try {
                    wait(timeout);
                    return true;
                } catch(InterruptedException ex) {
                    ErrorReporter.report(ex);
                    Thread.currentThread().interrupt();
                }
                return false;
            }
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void onComplete(int requestId, Collection results, boolean complete) {
            if(complete) {
                signalDone();
            }
        }

        void onCleanup() {
        }
    }

    /**
     * FileListener for the chained directory query in dispatchResidualResults. It ignores the
     * directory results and, when told to notify, reports the held package items under the
     * original request id with the stored flag. It counts as cancelled once the handler reports
     * done.
     */
    private static class ResultForwarder implements FileListener {

        int requestId;
        ResidualHandler handler;
        LinkedList items = null;
        boolean notifyFlag;

        ResultForwarder(int requestId, boolean notify, ResidualHandler handler, LinkedList items) {
            this.requestId = requestId;
            this.handler = handler;
            this.items = items;
            this.notifyFlag = notify;
        }

        @Override
        public void onStart(int requestId) {

        }

        @Override
        public void notifyHandler(int requestId, Collection results, boolean notify) {
            if(notify && handler != null) {
                handler.onComplete(this.requestId, this.items, this.notifyFlag);
            }
        }

        @Override
        public void onProgress(int requestId, Collection results, int progressId) {

        }

        @Override
        public boolean isCancelled() {
            return handler != null ? handler.isDone() : false;
        }
    }
}
