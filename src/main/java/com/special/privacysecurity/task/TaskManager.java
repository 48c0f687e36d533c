/*
 * Hands out check-task instances and keeps them in two static maps. getTask reuses one instance
 * per TaskType for CLIPBOARD and DEFAULT_BROWSER_HISTORY. BROWSER_SPECIAL tasks are instead keyed
 * by the first file path of the BrowserSpecialTaskBean passed as args[1]. clearCache empties both
 * maps. createChecker builds a fresh category-level task on every call, wiring in the caller's
 * latch and callback.
 */
package com.special.privacysecurity.task;

import com.special.privacysecurity.task.bean.BrowserSpecialTaskBean;
import com.special.privacysecurity.task.core.BaseCheckTask;
import com.special.privacysecurity.task.core.CheckTask;
import com.special.privacysecurity.task.core.GroupCallback;
import com.special.privacysecurity.task.core.RiskCategory;
import com.special.privacysecurity.task.core.TaskType;
import com.special.privacysecurity.task.group.IntrusionTask;
import com.special.privacysecurity.task.group.MonitoredTask;
import com.special.privacysecurity.task.group.PrivacyTracesTask;
import com.special.privacysecurity.task.group.PrivateInfoLeakTask;
import com.special.privacysecurity.task.group.PropertySecurityTask;
import com.special.privacysecurity.task.item.BrowserHistoryTask;
import com.special.privacysecurity.task.item.BrowserSpecialTask;
import com.special.privacysecurity.task.item.ClipboardTask;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * 管理任务
 * 以TaskType为key缓存检查任务，BROWSER_SPECIAL任务以文件路径为key缓存
 */
public class TaskManager {

    private static HashMap<TaskType, CheckTask> taskCache = new HashMap<>();
    private static HashMap<String,CheckTask> taskByFilePath = new HashMap<>();

    /**
     * 清理内存
     */
    public static void clearCache() {
        taskCache.clear();
        taskByFilePath.clear();
    }

    /**
     * 根据任务枚举项获取检测任务实例
     */
    public static CheckTask getTask(TaskType type, Object... args) {
        // Only args[1] is read here; args[0] is never examined.
        if (TaskType.BROWSER_SPECIAL == type){
            //获取文件路径
            if (args != null && args.length > 1 && args[1] instanceof BrowserSpecialTaskBean) {
                BrowserSpecialTaskBean bean = (BrowserSpecialTaskBean) args[1];
                if (null != bean.getFilePaths()
                        && null != taskByFilePath.get((bean.getFilePaths().get(0)))) {
                    return taskByFilePath.get(bean.getFilePaths().get(0));
                }
            }
        }

        //复用检测任务实例
        if (taskCache.get(type) != null) {
            return taskCache.get(type);
        }
        switch (type) {
            case CLIPBOARD:
                taskCache.put(type, new ClipboardTask());
                break;
            case DEFAULT_BROWSER_HISTORY:
                taskCache.put(type, new BrowserHistoryTask());
                break;
            case BROWSER_SPECIAL:
                // Without a bean at args[1], the break falls through to the final lookup, which
                // returns null for this type.
                if (args == null || args.length <= 1 || !(args[1] instanceof BrowserSpecialTaskBean)) {
                    break;
                }
                BrowserSpecialTaskBean bean = (BrowserSpecialTaskBean) args[1];
                BrowserSpecialTask task = new BrowserSpecialTask(bean);
                if (null != bean.getFilePaths()){
                    taskByFilePath.put(bean.getFilePaths().get(0),task);
                }

                // Returned directly rather than via taskCache; the task is findable later only
                // when the bean had file paths.
                return task;
            default:
                // Any TaskType other than these three throws here, unless an instance is already
                // cached.
                throw new IllegalStateException("Unexpected value: " + type);
        }
        return taskCache.get(type);

    }

    /**
     * 对外提供检查（扫描）任务，进行类级别的检查，
     *
     * @param category 要检测的类
     */
    public static BaseCheckTask createChecker(RiskCategory category, GroupCallback callback, CountDownLatch countDownLatch, Object... args) {
        // A new instance is created on every call; args are forwarded only to PrivacyTracesTask
        // and MonitoredTask, and null is returned for a category without a case.
        BaseCheckTask task = null;
        switch (category) {
            case PROPERTY_SECURITY_RISK:
                //财产安全风险
                task = new PropertySecurityTask(countDownLatch, callback);
                break;
            case PRIVATE_INFO_LEAKAGE_RISK:
                //隐私文件泄露
                task = new PrivateInfoLeakTask(countDownLatch, callback);
                break;
            case PRIVACY_TRACES_LEAKAGE_RISK:
                //隐私使用痕迹泄露风险
                task = new PrivacyTracesTask(countDownLatch, callback, args);
                break;
            case INTRUSION:
                //被入侵偷窥
                task = new IntrusionTask(countDownLatch, callback);
                break;
            case MONITORED_RISK:
                //被监控
                task = new MonitoredTask(countDownLatch, callback, args);
                break;
        }
        return task;
    }

}
