/*
 * Schedules screen-off auto processing of apps and runs its rule work on one background handler
 * thread. The single instance from getInst must get a context and dependency through init; before
 * that, screen and uninstall events only record screen state. Screen-off posts a delayed trigger,
 * limited by a minimum interval. The trigger turns the enabled features into process flags, asks
 * the dependency to scan, and passes the scan result to the rule manager. Screen-on cancels a
 * pending trigger, clears the network policy and makes later scan results be dropped.
 */
package com.alterel.boost.sceneengine.autorule;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.ProcessResult;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.scan.BoostScanEngine;

import java.util.List;

public class AutoRuleTrigger {
    /**
     * Created lazily; volatile so the double-checked locking in getInst publishes a fully built
     * instance.
     */
    private static volatile AutoRuleTrigger gs_Inst = null;
    private static final int DEFAULT_TRIGGER_INTERVAL_TIME_S = 0; // the default
                                                                  // auto
                                                                  // process
                                                                  // time
                                                                  // interval
    private static final int DEFAULT_TRIGGER_DELAY_TIME_S = 30; // delay to
                                                                // trigger the
                                                                // auto process
    private Context mContext = null;
    /**
     * The thread and handler are created together in init; while mHandler is null, the screen and
     * uninstall methods only update screen state.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private IAutoRule.IAutoRuleManager mIAutoRuleManager = null;
    private IAutoRule.IAutoProcDependency mIAutoProcDependency = null;
    private long mlTriggerElapsedRealtimeMS = 0L; // the real time of the last
                                                  // trigger
    private long mlIntervalTimeMS = 0L; // the interval time of one trigger task
    private long mlDelayTimeMS = DEFAULT_TRIGGER_DELAY_TIME_S * 1000;
                                // delay for executing the
                                // trigger task
    private boolean mbInit = false;
    /**
     * Read inside the posted rule-update task, so a scan that finishes after the screen came back
     * on applies no rules.
     */
    private boolean mbScreenOn = false;
    /**
     * Passed to onRuleUpdate for auto runs; init does not check it, so it can be null.
     */
    private IAutoRule.IAutoRuleUpdateCallBack miCallBack = null;

    public static final AutoRuleTrigger getInst() {
        if (gs_Inst == null) {
            synchronized (AutoRuleTrigger.class) {
                if (gs_Inst == null) {
                    gs_Inst = new AutoRuleTrigger();
                }
            }
        }
        return gs_Inst;
    }

    public boolean isInited() {
        return mbInit;
    }

    /**
     * Takes effect once. A null context or dependency leaves the trigger uninitialised. Cloud
     * timing is read before mbInit is set, so the first screen-off already uses it.
     */
    public synchronized void init(IAutoRule.IAutoProcDependency dependency, Context context,
            IAutoRule.IAutoRuleUpdateCallBack callBack) {
        if (!mbInit && context != null && dependency != null) {
            miCallBack = callBack;
            mContext = context;
            mIAutoProcDependency = dependency;
            mIAutoRuleManager = new AutoRuleManager(mContext, mIAutoProcDependency);
            mHandlerThread = new HandlerThread("trigger_thread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            updateCloudCfg();
            mbInit = true;
        }
    }

    public IAutoRule.IAutoRuleManager getIAutoRuleManager() {
        return mIAutoRuleManager;
    }

    /**
     * while screen on, stop auto process and remove all rule of user-limitting
     */
    public void onScreenOn() {
        mbScreenOn = true;
        if (mHandler != null) {
            // Removes only a trigger still waiting out its delay; one that is already running
            // continues.
            mHandler.removeCallbacks(mTriggerRunnable);
            if (mIAutoProcDependency != null) {
                // Posted so the remote policy call runs on the trigger thread, not the caller's.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIAutoProcDependency.clearNetworkPolicy();
                    }
                });
            }
            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud__trigger", "******* onTriggerStop***********");
            }
        }
    }

    /**
     * while screen off, schedule the auto process (including network control)
     */
    public void onScreenOff() {
        mbScreenOn = false;
        if (mHandler != null) {
            // 如果超过所要求的新最小时间间隔，则重新安排触发任务
            if (SystemClock.elapsedRealtime() - mlTriggerElapsedRealtimeMS > mlIntervalTimeMS) {
                // Stamped when the trigger is scheduled, not when it runs, so the interval counts
                // from this screen-off.
                mlTriggerElapsedRealtimeMS = SystemClock.elapsedRealtime();
                mHandler.postDelayed(mTriggerRunnable, mlDelayTimeMS);
                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud__trigger", "******* really onTriggerStart***********"
                            + " delay:" + mlDelayTimeMS);
                }
            }
        }
    }

    public void onUninstall(final String packageName) {
        if (mHandler != null && !TextUtils.isEmpty(packageName)) {
            // Rule removal runs on the trigger thread, after any rule work already queued there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mIAutoRuleManager.onRuleRemove(packageName);
                }
            });
            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud__trigger", "******* onUninstall***********:" + packageName);
            }
        }
    }

    private AutoRuleTrigger() {
    }

    /**
     * Runs on the trigger thread with the flag set built by mTriggerRunnable. The clearing steps
     * run even when processFlags is 0.
     */
    private void onAutoProcess(final int processFlags) {
        // before auto-process starts, clear the user-force-ctrl data
        mIAutoRuleManager.onDataClear();
        // without a control update, clear the user-limited rules
        if ((processFlags & IAutoRule.PROCESS_DEFINE.CTRL_UPDATE) == 0) {
            mIAutoRuleManager.onRuleUpdate(null, IAutoRule.PROCESS_DEFINE.CTRL_UPDATE, false, null);
        }

        // No feature is enabled, so the run stops after clearing, without a scan.
        if (processFlags == 0) {
            return;
        }
        if (mIAutoProcDependency == null) {
            return;
        }
        mIAutoProcDependency.autoScan(new BoostScanEngine.IScanEngineCallback() {
            @Override
            public void onScanPreFinish(int scanType, Object data) {
            }

            @Override
            public void onScanStart(int scanType) {
            }

            @Override
            public void onScanProgress(int scanType, Object data) {
            }

            @Override
            public void onScanFinish(int scanType, Object data) {
                // Null or any other data type ends the run with no rule update.
                if (data == null || !(data instanceof ProcessResult)) {
                    return;
                }
                final List<ProcessModel> models = ((ProcessResult) data).getData();
                if (mHandler != null) {
                    // Posting keeps rule updates in order with the uninstall and screen-on tasks.
                    // It also checks the screen state when the task runs, not when the scan ended.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mbScreenOn) {
                                if (ProcCloudDefine.DEBUG) {
                                    Log.d("cm_power_cloud__trigger", "stop rule update, screen on");
                                }
                                return;
                            }
                            mIAutoProcDependency.recordLog("power", "auto process start, " + processFlags);
                            // bForceStop is true here, unlike the clearing call above.
                            mIAutoRuleManager.onRuleUpdate(models, processFlags, true, miCallBack);
                        }
                    });
                }
            }
        });
    }

    private void updateCloudCfg() {
        if (mIAutoProcDependency == null) {
            return;
        }
        // Dependency values are in seconds and are converted to milliseconds. The defaults give a
        // 0 ms interval and a 30000 ms delay.
        mlIntervalTimeMS = mIAutoProcDependency.getAutoProcessMinIntervalTimeS(DEFAULT_TRIGGER_INTERVAL_TIME_S) * 1000
                ;
        mlDelayTimeMS = mIAutoProcDependency.getAutoProcessTriggerDelayTimeS(DEFAULT_TRIGGER_DELAY_TIME_S) * 1000;
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud__trigger", "updateCloudCfg, interval:" + mlIntervalTimeMS + ", delay:"
                    + mlDelayTimeMS);
        }
    }

    /**
     * Cloud timing is re-read first, so values changed since init apply to the next interval check
     * and delay.
     */
    private Runnable mTriggerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIAutoProcDependency == null) {
                return;
            }
            updateCloudCfg();
            final boolean bScreenOffCleanEnable = mIAutoProcDependency.isEnableScreenOffTriggerClean();
            final boolean bAbnormalConsumePowerEnable = mIAutoProcDependency.isEnableScreenOffTriggerScan();
            final boolean blackBoxEnabble = mIAutoProcDependency.isEnableScreenOffTriggerCtrlRule();
            // Example: clean and control-rule enabled with scan disabled gives AUTO_PROCESS_MODE
            // 0x0D | AUTO_CTRL_MODE 0x03 = 0x0F. With all three disabled it stays 0, so
            // onAutoProcess only clears.
            int process_ctrl = 0x0000;

            if (bScreenOffCleanEnable) {
                process_ctrl = IAutoRule.PROCESS_DEFINE.AUTO_PROCESS_MODE;
            }
            if (blackBoxEnabble) {
                process_ctrl |= IAutoRule.PROCESS_DEFINE.AUTO_CTRL_MODE;
            }
            if (bAbnormalConsumePowerEnable) {
                process_ctrl |= IAutoRule.PROCESS_DEFINE.AUTO_SCAN_MODE;
            }

            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud__trigger", "isScreenOffCleanEnable return " + bScreenOffCleanEnable
                        + ", isAbnormalConsumePowerEnable return " + bAbnormalConsumePowerEnable
                        + ", isBlackBoxEnable return " + blackBoxEnabble + ", process_ctrl:" +
                        process_ctrl);
            }
            onAutoProcess(process_ctrl);

        }
    };
}
