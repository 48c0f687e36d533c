/*
 * Reposts itself through a TaskScheduler and never runs a task of its own. start posts the first
 * run with the delay from scheduleNext. Each run compares the current time with the scheduler's
 * last run time. When more than one interval has passed, it reposts after one interval unless a
 * run is pending; otherwise it recomputes the delay.
 */
package com.alterel.cleancloud.core.base;

public class ScheduledTaskRunner implements Runnable {
    public static abstract interface TaskScheduler
    {
    	public abstract long getIntervalMillis();

    	public abstract boolean isPending();

    	public abstract long getLastRunMillis();

    	public abstract long getTimeoutMillis();

    	public abstract boolean postDelayed(Runnable runnable, long delayMillis);
    }

	TaskScheduler scheduler;
	public ScheduledTaskRunner(TaskScheduler scheduler)
	{
		this.scheduler = scheduler;
	}

    public void start() {
    	long curTime = System.currentTimeMillis();
        scheduleNext(curTime);
    }

    @Override
    public void run() {
        long curTime = System.currentTimeMillis();
        long lastRunTime = scheduler.getLastRunMillis();

        if (curTime < lastRunTime) {
            // the clock went backwards: retry after one interval, unless a run is still pending
            if (!scheduler.isPending()) {
                scheduler.postDelayed(this, scheduler.getIntervalMillis());
            }
        } else {
            long duration = curTime - lastRunTime;

            // Example with an interval of 60000 ms and a last run at 0: a run at 70000 reposts
            // after 60000 ms unless one is pending, while a run at 30000 goes to scheduleNext.
            if (duration > scheduler.getIntervalMillis()) {
                if (scheduler.isPending()) {
                    // keep the old timer, no more new timer added
                } else {
                	// re-set the timer for the next loop
                    scheduler.postDelayed(this, scheduler.getIntervalMillis());
                }
            } else {
            	scheduleNext(curTime);
            }
        }
    }

    public void scheduleNext(long curTime)
    {
    	// Example with last run 10000, timeout 5000, interval 60000 and current time 20000: the
    	// next run is at 75000, giving a delay of 55000. A time already reached falls back to one
    	// interval.
    	long nextRunTime = scheduler.getLastRunMillis()+scheduler.getTimeoutMillis() + scheduler.getIntervalMillis();
        long nextDelay = (nextRunTime > curTime) ? (nextRunTime-curTime): scheduler.getIntervalMillis();
        scheduler.postDelayed(this, nextDelay);
    }
}
