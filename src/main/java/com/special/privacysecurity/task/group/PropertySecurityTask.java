/*
 * Defines the property-security group with an empty type list, so run reports
 * PROPERTY_SECURITY_RISK with no items.
 */
package com.special.privacysecurity.task.group;

import com.special.privacysecurity.task.core.BaseCheckTask;
import com.special.privacysecurity.task.core.GroupCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.TaskType;

import java.util.concurrent.CountDownLatch;

/**
 * 财产安全
 */
public class PropertySecurityTask extends BaseCheckTask {
    
    public PropertySecurityTask(CountDownLatch latch, GroupCallback callback, Object... values) {
        // Calls the base constructor without the varargs, so the base class holds no context.
        super(latch, callback);
        taskTypes = new TaskType[]{};
        riskCategory = RiskCategory.PROPERTY_SECURITY_RISK;
    }
}
