/*
 * Defines the monitored-risk group with an empty type list, so run reports MONITORED_RISK with no
 * items.
 */
package com.special.privacysecurity.task.group;

import com.special.privacysecurity.task.core.BaseCheckTask;
import com.special.privacysecurity.task.core.GroupCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.TaskType;

import java.util.concurrent.CountDownLatch;

/**
 * 被监控风险检测
 */
public class MonitoredTask extends BaseCheckTask {
    
    public MonitoredTask(CountDownLatch latch, GroupCallback callback, Object... values) {
        // Forwards the varargs, so a Context given first reaches the base class and its items.
        super(latch, callback, values);
        
        taskTypes = new TaskType[]{};
        riskCategory = RiskCategory.MONITORED_RISK;
    }
}
