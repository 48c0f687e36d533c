/*
 * Runs each cloud package rule through the registered detectors and app protectors, either on a
 * fixed thread pool or on the calling thread, and reports each rule's RuleResult through
 * IRuleExcuteCallBack. startProcess calls onProcessStart and hands each rule to
 * startProcessSingle. It then shuts the pool down and polls until a shared atomic counter shows
 * all rules done or the wait limit passes. Each startProcessSingle call fills a RuleResult,
 * reports onProgress and bumps the counter; the call that brings the counter to the rule total
 * fires onProcessEnd and sets the volatile finish flag. Detectors and protectors are added before
 * startProcess, because pool threads read these lists without locking.
 */
package com.alterel.boost.powerengine.process.clond.ext;

import android.os.SystemClock;
import android.util.Log;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.sdk.cmpowercloudsdkjar.model.CmPackageRule;
import com.alterel.sdk.cmtalker.model.CmObjectList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地算法匹配规则
 */
public class ProcCloudRuleProcessor {
    /**
     * 有超时，设置2分钟
     */
    private static final long WAIT_TIME_OUT_MS = 2 * 60 * 1000;
    /**
     * 最大支持4个线程同时处理
     */
    private static final int MAX_THREAD_COUNT = 4;

    /**
     * Passed to ProcCloudRuleUtil.matchRuleGroupList for both process and control rule groups;
     * when empty, startProcess reports the end at once without touching any rule.
     */
    private final List<ProcCloudRuleDefine.IProcCloudRuleDetector> mlistDetectors = new ArrayList<ProcCloudRuleDefine.IProcCloudRuleDetector>();
    /**
     * Consulted only for a valid rule with pcode 4 that carries no process rule groups; a
     * protector hit makes the result true and turns the pcode into 1.
     */
    private final List<ProcCloudRuleDefine.IAppProtector> mlistAppProtectors = new ArrayList<ProcCloudRuleDefine.IAppProtector>();
    /**
     * Stays null in synchronous mode, so every rule then runs on the caller's thread.
     */
    private ExecutorService mThreadPool = null;
    /**
     * 是否异步处理
     */
    private boolean mbAsync = false;
    /**
     * 完成标志
     */
    private volatile boolean mbFinish = false;
    /**
     * 当前已处理完的规则数
     */
    private final AtomicInteger mCurProcCount = new AtomicInteger(0);

    /**
     * 支持控制规则
     */
    private boolean mbSupportCtrlRule = false;

    /**
     * onProgress may be called concurrently from pool threads, and onProcessEnd may run on a pool
     * thread rather than on the thread that called startProcess.
     */
    public interface IRuleExcuteCallBack {
        void onProcessStart();

        void onProcessEnd();

        void onProgress(CmPackageRule rule, ProcCloudRuleDefine.RuleResult result);
    }

    public ProcCloudRuleProcessor(boolean async, int threadCount, boolean supportCtrlRule) {
        mbAsync = async;
        mbSupportCtrlRule = supportCtrlRule;
        if (mbAsync) {
            // A positive threadCount is used as given; otherwise the core count is taken and
            // capped at MAX_THREAD_COUNT, e.g. 8 cores give 4 threads and 2 cores give 2.
            int n = threadCount;
            if (n <= 0) {
                n = Runtime.getRuntime().availableProcessors();
                if (n <= 0 || n > MAX_THREAD_COUNT) {
                    n = MAX_THREAD_COUNT;
                }
            }
            mThreadPool = Executors.newFixedThreadPool(n);
        }
    }

    public void addDetector(ProcCloudRuleDefine.IProcCloudRuleDetector detector) {
        if (null != detector) {
            mlistDetectors.add(detector);
        }
    }

    public void addProtector(ProcCloudRuleDefine.IAppProtector protector) {
        if (null != protector) {
            mlistAppProtectors.add(protector);
        }
    }

    public void startProcess(CmObjectList<CmPackageRule> objRuleList, final IRuleExcuteCallBack callback) {
        // 回调开始
        if (null != callback) {
            callback.onProcessStart();
        }
        // 判断条件
        if (null == objRuleList || objRuleList.size() <= 0 || mlistDetectors.size() <= 0) {
            if (null != callback) {
                callback.onProcessEnd();
            }
            return;
        }

        final int nTotalRuleCount = objRuleList.size();
        // Reset for each run, because all rules of a run share the finish flag and the counter.
        mbFinish = false;
        mCurProcCount.set(0);
        // 开始
        boolean bMultiThread = false;
        for (final CmPackageRule rule : objRuleList) {
            // 如果线程池存在，则放在线程池里进行
            boolean bQueued = false;
            if (null != mThreadPool) {
                try {
                    mThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            startProcessSingle(rule, callback, nTotalRuleCount);
                        }
                    });
                    bQueued = true;
                    bMultiThread = true;
                } catch (RejectedExecutionException e) {
                    e.printStackTrace();
                }
            }
            // 失败的话，直接执行就可以了
            if (!bQueued) {
                // Reached with no pool or when submit was rejected; after the first run the pool
                // is already shut down, so later runs are rejected and process every rule here.
                startProcessSingle(rule, callback, nTotalRuleCount);
            }
        }
        // The queued rules still run; the pool's threads end after them instead of staying alive
        // with the dropped processor.
        if (null != mThreadPool) {
            mThreadPool.shutdown();
        }

        // Waits only when at least one rule went to the pool, since inline rules have already
        // finished. The loop counts slept time in 100 ms steps up to WAIT_TIME_OUT_MS / 2, at most
        // 600 sleeps or 60000 ms, and then returns even if pool rules are still running.
        if (bMultiThread) {
            int nSleepTime = 100;
            long timeWait = 0;
            // 等待处理完毕或超时
            while (!mbFinish && timeWait < WAIT_TIME_OUT_MS / 2) {
                SystemClock.sleep(nSleepTime);
                timeWait += nSleepTime;
            }
        }
    }

    private void startProcessSingle(CmPackageRule rule, IRuleExcuteCallBack callback, int nTotalRuleCount) {
        if (null == rule) {
            if (null != callback) {
                // A null rule still gets a progress call with a null result and still counts
                // toward the total, so onProcessEnd is still reached.
                callback.onProgress(rule, null);
            }
        } else {
            ProcCloudRuleParser ruleParsedByJson = new ProcCloudRuleParser(rule);
            // 初始化默认值
            ProcCloudRuleDefine.RuleResult result = new ProcCloudRuleDefine.RuleResult();
            result.mstrPkgNameMd5 = ruleParsedByJson.mstrPkgNameMd5;
            result.mnPCode = ruleParsedByJson.mnPCode;
            result.mnAppType = ruleParsedByJson.mnAppType;
            result.mbRuleValid = ruleParsedByJson.mbRuleValid;

            // An invalid rule skips all matching and is reported with only the parsed fields
            // copied above.
            if (ruleParsedByJson.mbRuleValid) {
                // 免死规则组命中，或者无规则则返回true
                if (ruleParsedByJson.mlistProcessRuleGroups != null && ruleParsedByJson.mlistProcessRuleGroups.size() > 0) {
                    result.mbResult = ProcCloudRuleUtil.matchRuleGroupList(mlistDetectors,
                            ruleParsedByJson.mlistProcessRuleGroups, result, false);
                } else if (4 != result.mnPCode) {
                    // With no process rule groups, any pcode other than 4 counts as a hit; pcode 4
                    // goes through the protectors instead.
                    result.mbResult = true;
                } else {
                    // 走免死判断流程，如果命中免死，则免死
                    result.mbProtect = ProcCloudRuleUtil.isProtectAfterCloudRule(mlistAppProtectors, result);
                    if (result.mbProtect) {
                        // 免死规则返回true
                        result.mbResult = true;
                        // 免死后由4转换为1
                        result.mnPCode = 1;
                    }
                }
                // 控制规则组，命中则返回true，控制中且控制规则组命中，则pcode=5
                if (mbSupportCtrlRule
                        && 4 != result.mnPCode) {
                    // The control groups are matched whatever mbResult already is, and only a hit
                    // on a result that is not yet true rewrites the pcode to 5; a pcode still at 4
                    // here, such as an unprotected rule, skips this step.
                    if (ProcCloudRuleUtil.matchRuleGroupList(mlistDetectors,
                            ruleParsedByJson.mlistCtrlRuleGroups, result, true)
                            && !result.mbResult) {
                        result.mbResult = true;
                        result.mnPCode = 5;
                    }
                }
            }
            if (null != callback) {
                // 每个规则引擎都要回调pcode
                callback.onProgress(rule, result);
            }
            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud", "startProcessSingleRule:" + result.mbResult + ", protect:"
                        + result.mbProtect + ", apptype:" + result.mnAppType + ", pcode:" + result.mnPCode
                        + ", support_ctrl_rule:" + mbSupportCtrlRule + "," + rule.getInnerJSONObject().toString());
            }
        }

        // 完成
        if (mCurProcCount.incrementAndGet() == nTotalRuleCount) {
            // make sure success back
            if (null != callback) {
                // incrementAndGet lets exactly one thread see the total, e.g. with 3 rules only
                // the third completion fires onProcessEnd; mbFinish is set after that, so the wait
                // loop in startProcess ends only after the callback has run.
                callback.onProcessEnd();
            }

            mbFinish = true;
        }
    }
}
