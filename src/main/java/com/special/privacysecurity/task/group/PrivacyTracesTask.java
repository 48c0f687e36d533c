/*
 * Defines the privacy-traces group: run detects the default browser history and clipboard items
 * and reports those with risk under PRIVACY_TRACES_LEAKAGE_RISK.
 */
package com.special.privacysecurity.task.group;

import com.special.privacysecurity.task.core.BaseCheckTask;
import com.special.privacysecurity.task.core.GroupCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.TaskType;

import java.util.concurrent.CountDownLatch;

/**
 * 隐私痕迹
 */
public class PrivacyTracesTask extends BaseCheckTask {
    
    public PrivacyTracesTask(CountDownLatch latch, GroupCallback callback, Object... values) {
        super(latch, callback, values);
        // Items are checked in this order, so a detected history item comes before the clipboard
        // item in the reported list.
        taskTypes = new TaskType[]{
                TaskType.DEFAULT_BROWSER_HISTORY,
                TaskType.CLIPBOARD
        };
        riskCategory = RiskCategory.PRIVACY_TRACES_LEAKAGE_RISK;
    }
}
