/*
 * Runs a scheduled job that checks for cached report data off the main thread. onStartJob starts a
 * CheckCacheTask and returns true so the job stays active; onStopJob cancels that task.
 */
package com.cm.base.infoc.base;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import app.report.ipc.InfocClient;
import app.report.ipc.JobFinishCallback;

import app.report.infoc.sdk.util.Logger2;

@TargetApi(21)
public class MyJobService
  extends JobService
{
  public MyJobService.CheckCacheTask cacheTask;
  
  @Override
  public boolean onStartJob(JobParameters params)
  {
    Logger2.log("onStartJob");
    cacheTask = new MyJobService.CheckCacheTask();
    cacheTask.execute(new JobParameters[] { params });
    return true;
  }
  
  @Override
  public boolean onStopJob(JobParameters params)
  {
    Logger2.log("onStopJob");
    if (cacheTask != null) {
      cacheTask.cancel(true);
    }
    // Returning true asks the scheduler to reschedule the job after it has been stopped.
    return true;
  }
  
  public class CheckCacheTask
    extends AsyncTask<JobParameters, Void, Void>
  {
    public final MyJobService jobService = MyJobService.this;

    private CheckCacheTask() {}
    
    @Override
    public Void doInBackground(JobParameters... params)
    {
      InfocClient infocClient = InfocClient.getInstance();
      if (infocClient.context == null)
      {
        Logger2.error("初始化失败，关闭jobschedule");
        // This calls the outer service's jobFinished. Passing needsReschedule as true retries the
        // job later, because the client has no context yet.
        jobFinished(params[0], true);
      }
      else
      {
        Logger2.log("jobschedule事件检查缓存数据");
        // The job is not finished here; completion is left to the callback that is passed to
        // checkAndReportCache.
        JobFinishCallback cb = new JobFinishCallback(this, params, infocClient);
        infocClient.checkAndReportCache(cb);
      }
      return null;
    }
  }
}
