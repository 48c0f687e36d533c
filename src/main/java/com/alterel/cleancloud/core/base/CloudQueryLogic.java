/*
 * Answers a request's items first from local caches and then from the network, in batches.
 * processBatch runs queryLocal once over the whole collection unless preProcessDone is set. The
 * items that still need the network go into batches of batchSize that scheduleBatch posts with
 * code 2. The items already answered go into lists of listBatchSize that flushBatch handles inline
 * or posts with code 1. handleBatch sends the still-unanswered items of a batch to queryNetwork
 * and passes the whole batch to onQueryResults together with its position among the request's
 * items. Atomic counters shared across threads feed getStats, while asyncRequests and
 * pendingRequests count unfinished posted runnables for isBusy.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;

import com.alterel.cleancloud.common.stats.QueryStats;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CloudQueryLogic implements ResultStore.QueryComponent
{
  public static final String TAG = "CleanCloudQueryLogic";
  private ResultStore executor;
  private boolean started = false;

  private static final int DEFAULT_MAX_FIRST_BATCH = 1024;
  private static final int DEFAULT_BATCH_SIZE = 32;
  private static final int DEFAULT_LIST_BATCH_SIZE = 16;

  int maxFirstBatch = 1024;
  int batchSize = 32;
  int listBatchSize = 16;

  private RequestCount asyncRequests = new RequestCount();
  private RequestCount pendingRequests = new RequestCount();

  private AtomicInteger elapsedTime   = new AtomicInteger();
  private AtomicInteger callbackTime  = new AtomicInteger();
  private AtomicInteger inputCount    = new AtomicInteger();
  private AtomicInteger queuedCount   = new AtomicInteger();

  private boolean cancelled;
  private long lastRunTime;

  public AtomicInteger missCount = new AtomicInteger(0);
  public AtomicInteger connectedCount = new AtomicInteger(0);
  private Context context;

  /**
   * queryCount counts every item handed to handleBatch, cloudCount counts items whose network
   * query succeeded, and failCount counts items whose network query failed.
   */
  private AtomicInteger queryCount = new AtomicInteger();
  private AtomicInteger cloudCount = new AtomicInteger();
  private AtomicInteger failCount = new AtomicInteger();

  public CloudQueryLogic (Context context)
  {
    this.context = context;
  }
  public void setListBatchSize(int listBatchSize)
  {
    this.listBatchSize = listBatchSize;
  }

  public void setBatchSize(int parallelTaskSize)
  {
    this.batchSize = parallelTaskSize;
  }
  public QueryStats getStats()
  {
    QueryStats stats = new QueryStats();
    stats.elapsedTime = elapsedTime.get();
    stats.callbackTime = callbackTime.get();
    stats.inputCount = inputCount.get();
    stats.missCount = missCount.get();
    stats.connectedCount = connectedCount.get();
    stats.queuedCount = queuedCount.get();
    stats.cancelled = cancelled;
    stats.lastRunTime = lastRunTime;
    // totalCount repeats inputCount, and networkType is read fresh at each call, giving TYPE_NONE
    // when there is no context.
    stats.totalCount = inputCount.get();
    stats.queryCount = queryCount.get();
    stats.cloudCount = cloudCount.get();
    stats.failCount = failCount.get();
    stats.networkType = context == null ? NetworkStateHelper.NetworkType.TYPE_NONE : new NetworkStateHelper(context).getNetworkType();
    return stats;
  }

  /** starts the counters over (after a report) */
  public void resetStats()
  {
    resetCounters();
  }
  public void stop()
  {
    synchronized (this)
    {
      resetCounters();
      if (!started)
        return;
      started = false;
    }
  }

  @Override
  public void reset()
  {
    this.pendingRequests.reset();
    this.asyncRequests.reset();
  }

  public void resetCounters()
  {
    elapsedTime.set(0);
    callbackTime.set(0);
    inputCount.set(0);
    queuedCount.set(0);
    missCount.set(0);
    connectedCount.set(0);
    queryCount.set(0);
    cloudCount.set(0);
    failCount.set(0);
    cancelled = false;
    lastRunTime = 0L;
  }

  /**
   * Unlike the per-item loop, a listener already stopped on entry makes this return false before
   * anything is counted. Here isMatch means "still needs the network", so matched items are the
   * ones that get scheduled and cache-answered items are the ones flushed directly.
   */
  private boolean processBatch(Collection reqs, Object listener, boolean returnLastOnly, boolean preProcessDone, boolean sync, int retry)
  {
    if(this.isStopped(listener))
    {
      this.cancelled = true;
      return false;
    }
    long startTime = System.currentTimeMillis();
    this.inputCount.addAndGet(reqs.size());
    final int total = reqs.size();
    final AtomicInteger completed = new AtomicInteger();
    if(!preProcessDone)
    {
      // Fills the items from local caches before the loop, so each needsNetworkQuery check in the
      // loop sees the cached answers.
      preProcess(reqs, listener);
    }
    LinkedList remainings = null;
    LinkedList firstBatch = null;
    int n = 0;
    for (Iterator iter = reqs.iterator(); iter.hasNext(); ) {
      Object req = iter.next();
      if(isStopped(listener))
      {
        this.cancelled = true;
        break;
      }
      boolean matched = true;
      if(preProcessDone || isMatch(req, listener))
      {
        if (null == firstBatch) {
          firstBatch = new LinkedList();
        }
        if (n < maxFirstBatch) {
          firstBatch.add(req);
          n++;
        } else {
          if (null == remainings) {
            remainings = new LinkedList();
          }
          remainings.add(req);
        }

        if (firstBatch.size() >= batchSize) {
          scheduleBatch(firstBatch, listener, retry, total,completed);
          firstBatch = null;
        }
      }
      else
      {
        matched = false;
      }
      if (!matched) {
        if (null == remainings) {
          remainings = new LinkedList();
        }
        remainings.add(req);
        // with returnLastOnly, unmatched items are only flushed after the loop
        if (!returnLastOnly && remainings.size() >= this.listBatchSize) {
          flushBatch(remainings, listener, sync, retry, total ,completed);
          remainings = null;
        }
      }
    }

    if(isStopped(listener))
    {
      if(!cancelled)
      {
        cancelled = true;
      }
    }
    else
    {
      // Unlike the per-item check, this schedules firstBatch whenever it exists, even if it is
      // empty.
      if (null != firstBatch) {
        scheduleBatch(firstBatch, listener, retry, total, completed);
      }
      if (null != remainings) {
        this.flushBatch(remainings, listener, sync, retry, total, completed);
      }
    }
    long now = System.currentTimeMillis();
    this.elapsedTime.addAndGet((int)(now-startTime));
    return true;
  }

  public void setMaxFirstBatch(int maxFirstCount)
  {
    this.maxFirstBatch = maxFirstCount;
  }

  @Override
  public boolean isBusy()
  {
    return (this.pendingRequests.get()!=0)||(this.asyncRequests.get()!=0);
  }

  public boolean start(ResultStore executor)
  {
    if(null==executor) return false;
    synchronized (this)
    {
      if(!started)
      {
        this.executor = executor;
        this.started = true;
      }
    }
    return true;
  }


  /**
   * Always asynchronous for unmatched lists, since sync is passed as false.
   */
  public boolean query(final Collection reqs, final Object listener, final boolean returnLastOnly, boolean preProcessDone, int retry)
  {
    return this.dispatch(reqs, listener, returnLastOnly, preProcessDone, false, retry);
  }

  public boolean dispatch(final Collection reqs, final Object listener, final boolean returnLastOnly, boolean preProcessDone, final boolean sync, final int retry) {
    final boolean preProcessed = preProcessDone;
    if(preProcessed || !returnLastOnly)
    {
      return processBatch(reqs, listener, returnLastOnly, preProcessed, sync, retry);
    }
    asyncRequests.incrementAndGet();
    return this.executor.post(1, new Runnable() {
      @Override
      public void run() {

        processBatch(reqs, listener, returnLastOnly, preProcessed, sync, retry);
        asyncRequests.decrementAndGetIfPositive();
      }
    });
  }

  /** true once the listener gave up: its batches are dropped */
  protected abstract boolean isCallbackCanceled(Object listener);

  /** asks the network about the items (filling them in place); false when it could not */
  protected abstract boolean queryNetwork(Collection items, Object listener);

  /** the item still lacks an answer (or its cached answer expired) after queryLocal */
  protected abstract boolean needsNetworkQuery(Object item, Object listener);

  /** fills the items from the local caches */
  protected abstract boolean queryLocal(Collection items, Object listener);

  /**
   * A batch is answered. last: the batch completes the request; requestId as given to query;
   * minId..maxId the batch's place (1-based) among the request's items.
   */
  protected abstract void onQueryResults(Collection items, Object listener, boolean last, int requestId, int minId, int maxId);

  /**
   * Runs a batch: the items still lacking an answer go to the network, then the whole batch is
   * handed on. retry carries the request id.
   */
  protected void handleBatch(Collection reqs, Object listener, boolean returnLastOnly, int retry,int total,int completed)
  {
    // Collects only the items that needsNetworkQuery still flags, so a fully cached batch makes no
    // network call.
    LinkedList needing = null;
    for (Iterator iter = reqs.iterator(); iter.hasNext(); ) {
      Object req = iter.next();
      if (needsNetworkQuery(req, listener)) {
        if (null == needing) {
          needing = new LinkedList();
        }
        needing.add(req);
      }
    }
    // Counts the whole batch, whether or not it needed the network.
    this.queryCount.addAndGet(reqs.size());
    if (null != needing) {
      // The whole sub-list counts as cloud or as failed depending on the single boolean that
      // queryNetwork returns.
      if (queryNetwork(needing, listener)) {
        this.cloudCount.addAndGet(needing.size());
      } else {
        this.failCount.addAndGet(needing.size());
      }
    }
    // The ids come from the running count: a batch of 16 arriving when completed reaches 48
    // reports minId 33 and maxId 48.
    onQueryResults(reqs, listener, returnLastOnly, retry, completed - reqs.size() + 1, completed);
  }

  /**
   * Stopping is driven only by the listener's cancellation.
   */
  protected boolean isStopped(Object listener)
  {
    return isCallbackCanceled(listener);
  }

  protected boolean isMatch(Object result, Object listener)
  {
    return needsNetworkQuery(result, listener);
  }

  protected boolean preProcess(Collection results,Object listener)
  {
    return queryLocal(results, listener);
  }

  /** true when no item of the batch needs the network */
  protected boolean isCachedBatch(Collection results, Object listener)
  {
    // An empty batch counts as cached, so scheduleBatch records no miss for it.
    for (Iterator iter = results.iterator(); iter.hasNext(); ) {
      if (needsNetworkQuery(iter.next(), listener)) {
        return false;
      }
    }
    return true;
  }


  /**
   * isCachedBatch is evaluated when the runnable runs, not when the batch is posted, so items
   * answered meanwhile by other work no longer count as a miss.
   */
  private boolean scheduleBatch(final Collection results, final Object listener, final int retry,final int total,final AtomicInteger completed) {
    this.queuedCount.addAndGet(results.size());
    this.pendingRequests.incrementAndGet();
    this.executor.post(2, new Runnable() {
      public void run() {
        long callbackStart = System.currentTimeMillis();
        boolean connected = false;
        if (!isCachedBatch(results, listener)) {
          connected = NetworkAvailability.isAvailable(context);
          missCount.incrementAndGet();
          if (connected)
            connectedCount.incrementAndGet();
        }

        flushBatch(results, listener, false, retry, total, completed);
        long callbackEnd = System.currentTimeMillis();
        callbackTime.addAndGet((int) (callbackEnd - callbackStart));
        pendingRequests.decrementAndGetIfPositive();
      }
    });
    return true;
  }

  /**
   * With sync the batch runs on the calling thread; otherwise it is posted with code 1. done
   * includes this batch, so the last flag is set only for the batch that brings completed to
   * total.
   */
  private void flushBatch(final Collection items, final Object listener ,final boolean sync, final int retry,final int total,final AtomicInteger completed) {
    if(this.isStopped(listener)) return;
    if(sync)
    {
      final int done = completed.addAndGet(items.size());
      handleBatch(items, listener, (done>=total), retry, total,done);
      lastRunTime = System.currentTimeMillis();
    }
    else
    {
      this.asyncRequests.incrementAndGet();
      this.executor.post(1, new Runnable() {
        public void run() {
          // Checked again because the listener may be cancelled between posting and running.
          if(isStopped(listener))
          {
            if(!cancelled)
            {
              cancelled = true;
            }
          }
          else
          {
            final int done = completed.addAndGet(items.size());
            final boolean toRun = (done>=total);
            handleBatch(items, listener, toRun, retry, total,done);
          }
          lastRunTime = System.currentTimeMillis();
          asyncRequests.decrementAndGetIfPositive();
        }
      });
    }
  }
}
