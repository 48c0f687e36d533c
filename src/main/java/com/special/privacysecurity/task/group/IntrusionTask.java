/*
 * Defines the intrusion-prevention group with no check types, so running it reports INTRUSION with
 * an empty result list.
 */
package com.special.privacysecurity.task.group;

import com.special.privacysecurity.task.core.BaseCheckTask;
import com.special.privacysecurity.task.core.GroupCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.TaskType;

import java.util.concurrent.CountDownLatch;

/**
 * 入侵防御检测
 */
public class IntrusionTask extends BaseCheckTask {
    
    /**
     * Passes no varargs, so the base class keeps a null context.
     */
    public IntrusionTask(CountDownLatch latch, GroupCallback callback) {
        super(latch, callback);
        taskTypes = new TaskType[]{};
        riskCategory = RiskCategory.INTRUSION;
    }
}
