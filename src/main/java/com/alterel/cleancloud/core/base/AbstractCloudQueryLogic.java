/*
 * Splits a collection of request items into batches and hands each batch to handleBatch, either on
 * the calling thread or through the ResultStore given to start, which receives runnables tagged
 * with a code of 1 or 2. processBatch puts the items that isMatch accepts into batches of
 * batchSize for scheduleBatch, and puts the rest into lists of listBatchSize for flushBatch. The
 * runnable that scheduleBatch posts also ends in flushBatch. Atomic counters shared by all these
 * runs feed getStats, while asyncRequests and pendingRequests count posted runnables that have not
 * finished, which is what isBusy reports.
 */
package com.alterel.cleancloud.core.base;

import android.content.Context;

import com.alterel.cleancloud.common.stats.QueryStats;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractCloudQueryLogic implements ResultStore.QueryComponent {

	public static final String TAG = "CleanCloudQueryLogic";

	private static final int DEFAULT_MAX_FIRST_BATCH = 1024;
	private static final int DEFAULT_BATCH_SIZE = 32;
	private static final int DEFAULT_LIST_BATCH_SIZE = 32;

	private ResultStore executor;
	private boolean started = false;
	/**
	 * Caps how many matched items of one processBatch call go into scheduled batches; matched
	 * items past the cap join the unmatched list and skip scheduleBatch.
	 */
	int maxFirstBatch = DEFAULT_MAX_FIRST_BATCH;
	int batchSize = DEFAULT_BATCH_SIZE;
	int listBatchSize = DEFAULT_LIST_BATCH_SIZE;

	private RequestCount asyncRequests = new RequestCount();
	private RequestCount pendingRequests = new RequestCount();

	private AtomicInteger elapsedTime 	= new AtomicInteger();
	private AtomicInteger callbackTime 	= new AtomicInteger();
	private AtomicInteger inputCount 	= new AtomicInteger();
	private AtomicInteger queuedCount 	= new AtomicInteger();

	private boolean cancelled;
	private long lastRunTime;

	public AtomicInteger missCount = new AtomicInteger(0);
	public AtomicInteger connectedCount = new AtomicInteger(0);
	private Context context;

	public AbstractCloudQueryLogic(Context context) {
		this.context = context;
	}

	public void setListBatchSize(int listBatchSize) {
		this.listBatchSize = listBatchSize;
	}

	public void setBatchSize(int parallelTaskSize) {
		this.batchSize = parallelTaskSize;
	}

	public QueryStats getStats() {
		QueryStats stats = new QueryStats();
		stats.elapsedTime = elapsedTime.get();
		stats.callbackTime = callbackTime.get();
		stats.inputCount = inputCount.get();
		stats.missCount = missCount.get();
		stats.connectedCount = connectedCount.get();
		stats.queuedCount = queuedCount.get();
		stats.cancelled = cancelled;
		stats.lastRunTime = lastRunTime;
		return stats;
	}

	/**
	 * The counters are cleared even when not started; the executor field stays set until a later
	 * start replaces it.
	 */
	public void stop() {
		 synchronized (this)
	    {
	      resetCounters();
	      if (!started)
	        return;
	      started = false;
	    }
	}

	/**
	 * Zeroes the outstanding-run counts so isBusy turns false, without touching the statistics or
	 * any runnable already posted.
	 */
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
		 this.missCount.set(0);
		 this.connectedCount.set(0);
		 cancelled = false;
		 lastRunTime = 0;
	}

	/**
	 * Example with batchSize 32 and listBatchSize 32: 70 matched items give two batches of 32
	 * scheduled inside the loop and 6 scheduled after it, and 40 unmatched items with
	 * returnLastOnly false give one flush of 32 in the loop and 8 after. total is the full input
	 * size, so completed reaches it only when no item is lost to a stop.
	 */
	private boolean processBatch(final Collection reqs, final Object key, final boolean returnLastOnly, boolean preProcessDone, boolean sync, final int retry) {
		long startMillis = System.currentTimeMillis();
		this.inputCount.addAndGet(reqs.size());
		final int total = reqs.size();
		final AtomicInteger completed = new AtomicInteger();
		LinkedList remainings = null;
		LinkedList firstBatch = null;
		int n = 0;
		for (Iterator iter = reqs.iterator(); iter.hasNext(); ) {
			Object req = iter.next();
			if(isStopped(key))
			{
				this.cancelled = true;
				break;
			}
			if(!preProcessDone)
			{
				preProcess(req,key);
			}
			boolean matched = true;
			// With preProcessDone set, every item counts as matched and isMatch is never called.
			if(preProcessDone || isMatch(req, key))
			{
				if (null == firstBatch) {
					firstBatch = new LinkedList();
				}
				if (n < maxFirstBatch) {
					firstBatch.add(req);
					++n;
				} else {
					if (null == remainings) {
						remainings = new LinkedList();
					}
					remainings.add(req);
				}

				// Once n reaches maxFirstBatch, each later matched item creates an empty
				// firstBatch that never reaches batchSize, which is why the check after the loop
				// also tests isEmpty.
				if (firstBatch.size() >= batchSize) {
					scheduleBatch(firstBatch, key, retry, total,completed);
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
					flushBatch(remainings, key, sync, retry, total ,completed);
					remainings = null;
				}
			}
		}

		// Checked again after the loop so that a stop seen during the loop drops the leftover
		// lists instead of handing them on.
		if(isStopped(key))
		{
			if(!cancelled)
			{
				cancelled = true;
			}
		}
		else
		{
			if (null != firstBatch && !firstBatch.isEmpty()) {
				scheduleBatch(firstBatch, key, retry, total, completed);
			}
			if (null != remainings) {
				this.flushBatch(remainings, key, sync, retry, total, completed);
			}
		}
		long now = System.currentTimeMillis();
		// Covers only the splitting and posting done in this call, not the posted runs, and is
		// truncated to int.
		this.elapsedTime.addAndGet((int)(now-startMillis));
		return true;
	}

	public void setMaxFirstBatch(int maxFirstCount) {
		this.maxFirstBatch = maxFirstCount;
	}

	@Override
	public boolean isBusy()
	{
		return (this.pendingRequests.get()!=0)||(this.asyncRequests.get()!=0);
	}

	/**
	 * Returns false only for a null executor; while already started, the call returns true and
	 * keeps the first executor.
	 */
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


	public boolean query(final Collection reqs, final Object key, final boolean returnLastOnly, boolean preProcessDone, int retry)
   	{
		return this.dispatch(reqs, key, returnLastOnly, preProcessDone, false, retry);
   	}

	/**
	 * Runs processBatch inline unless returnLastOnly is set without preprocessing; only that case
	 * is posted with code 1 and returns what post returns. asyncRequests is raised before posting
	 * so isBusy is already true when this returns.
	 */
	public boolean dispatch(final Collection reqs, final Object key, final boolean returnLastOnly, boolean preProcessDone, final boolean sync, final int retry) {
		final boolean preProcessed = preProcessDone;
		if(preProcessed || !returnLastOnly)
		{
			return processBatch(reqs, key, returnLastOnly, preProcessed, sync, retry);
		}
		asyncRequests.incrementAndGet();
		return executor.post(1, new Runnable() {

			@Override
			public void run() {
				processBatch(reqs, key, returnLastOnly, preProcessed, sync, retry);
				asyncRequests.decrementAndGetIfPositive();
			}
		});
	}

	protected abstract void handleBatch(Collection reqs, Object listener, boolean returnLastOnly, int retry,int total,int completed);

	protected abstract boolean isStopped(Object listener);

	protected abstract boolean isMatch(Object result, Object listener);

	protected abstract boolean preProcess(Object result,Object listener);

	protected abstract boolean isCachedBatch(Collection results, Object listener);


	/**
	 * pendingRequests is raised before posting and lowered at the end of the runnable, so isBusy
	 * covers the wait in the executor. A batch that isCachedBatch rejects counts as a miss, and
	 * also as connected when the network check passes. It is then flushed asynchronously, which
	 * posts a second runnable with code 1.
	 */
	private boolean scheduleBatch(final Collection results, final Object listener, final int retry,final int total,final AtomicInteger completed) {
		this.queuedCount.addAndGet(results.size());
		this.pendingRequests.incrementAndGet();
		executor.post(2, new Runnable() {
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
	 * completed is shared by every batch of one processBatch call, so the last flag is set only
	 * for the batch that brings it to total: batches of 32, 32 and 6 out of 70 give done 32, 64
	 * and 70, and only the third is last. A batch seen after a stop is dropped without adding to
	 * completed.
	 */
	public void flushBatch(final Collection items, final Object listener ,final boolean sync, final int retry,final int total,final AtomicInteger completed) {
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
			executor.post(1, new Runnable() {
				public void run() {
					// Checked again inside the runnable because the listener may stop between
					// posting and running.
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
