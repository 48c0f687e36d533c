/*
 * After an upload finishes, whatever its result, it tells the job service that the job in
 * params[0] is finished and asks for a reschedule. It then has InfocClient schedule the next job.
 */
package app.report.ipc;

import android.app.job.JobParameters;

import com.cm.base.infoc.base.MyJobService;

import app.report.upload.callback.ResultCallback;
import app.report.log.Logger2;

public class JobFinishCallback implements ResultCallback {

    public final InfocClient manager;
    public final MyJobService.CheckCacheTask task;
    public final JobParameters[] params;

    public JobFinishCallback(MyJobService.CheckCacheTask task, JobParameters[] params,
                             InfocClient manager) {
        this.task = task;
        this.params = params;
        this.manager = manager;
    }

    @Override
    public void onResult(boolean result) {
        Logger2.log("jobschedule执行上报完成");
        // params must hold at least one element; true is the wantsReschedule flag passed to
        // jobFinished.
        task.jobService.jobFinished(params[0], true);
        manager.scheduleJob();
    }
    
}
