/*
 * Defines the private-information-leak group with no check types, so run reports
 * PRIVATE_INFO_LEAKAGE_RISK with an empty list.
 */
package com.special.privacysecurity.task.group;

import com.special.privacysecurity.task.core.BaseCheckTask;
import com.special.privacysecurity.task.core.GroupCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.TaskType;

import java.util.concurrent.CountDownLatch;

/**
 * 个人隐私泄露风险检测
 */
public class PrivateInfoLeakTask extends BaseCheckTask {
    
    public PrivateInfoLeakTask(CountDownLatch latch, GroupCallback callback) {
        // Takes no varargs, so any items in this group would get a null context.
        super(latch, callback);
        taskTypes = new TaskType[]{};
        riskCategory = RiskCategory.PRIVATE_INFO_LEAKAGE_RISK;
    }
}
