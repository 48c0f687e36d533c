/*
 * Runs one risk group's checks as a Runnable. A subclass constructor fills taskTypes and
 * riskCategory; run then asks TaskManager for an item per type and one BROWSER_SPECIAL item per
 * bean, keeps the items whose detect returns true, and passes that list to the GroupCallback. The
 * CountDownLatch shared between groups is counted down last, so a thread awaiting it sees every
 * group's callback already made. results is never cleared, so a second run would report earlier
 * items again.
 */
package com.special.privacysecurity.task.core;

import android.content.Context;

import com.special.privacysecurity.task.TaskManager;
import com.special.privacysecurity.task.bean.BrowserSpecialTaskBean;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public abstract class BaseCheckTask implements Runnable {
    
    /**
     * Taken from the first constructor vararg; it stays null when none is given and is then passed
     * as null to TaskManager and detect.
     */
    private Context context;
    
    private GroupCallback callback;
    
    /**
     * Assigned by subclass constructors; null skips the regular checks and an empty array yields
     * none.
     */
    protected TaskType[] taskTypes;
    
    /**
     * Optional per-browser entries; each becomes its own BROWSER_SPECIAL item, and null skips that
     * loop.
     */
    protected ArrayList<BrowserSpecialTaskBean> browserSpecialTasks;
    
    /**
     * Group label handed to the callback; when it is null no callback is made, though the latch is
     * still counted down.
     */
    protected RiskCategory riskCategory;
    
    protected CountDownLatch latch;
    
    private ArrayList<CheckTask> results;
    
    public BaseCheckTask(CountDownLatch latch, GroupCallback callback, Object... values) {
        this.latch = latch;
        this.callback = callback;
        if (values != null && values.length > 0) {
            // The first vararg must be a Context, or the cast throws ClassCastException; any
            // further values are ignored.
            context = (Context) values[0];
        }
        results = new ArrayList<>();
    }
    
    @Override
    public void run() {
        //常规检测
        if (taskTypes != null) {
            for (TaskType type : taskTypes) {
                CheckTask task = TaskManager.getTask(type, context);
                // TaskManager may return null for a type, which is skipped rather than detected.
                if (task != null && task.detect(context)) {
                    results.add(TaskManager.getTask(type, context));
                }
            }
        }
        //特殊浏览器检测
        if (browserSpecialTasks != null) {
            for (BrowserSpecialTaskBean bean : browserSpecialTasks) {
                CheckTask task = TaskManager.getTask(TaskType.BROWSER_SPECIAL, context, bean);
                if (task != null && task.detect(context)) {
                    results.add(TaskManager.getTask(TaskType.BROWSER_SPECIAL, context, bean));
                }
            }
        }
        if (results.size() == 0) {
            RiskCategory current = riskCategory;
            RiskCategory tracesCategory = RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK;
        }
        if (callback != null && riskCategory != null) {
            callback.onGroupComplete(riskCategory, results);
        }
        // Counted down after the callback, so the latch also signals that this group's report has
        // been delivered.
        if (latch != null) {
            latch.countDown();
        }
    }
}
