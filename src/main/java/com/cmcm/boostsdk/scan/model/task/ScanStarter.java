/*
 * Runs a receiver scan as a ScanTask of type FLAG_SYSTEM and publishes its results. startScanTask
 * turns ScanParams into AppScanInfo settings and runs the scan on the calling thread, passing each
 * reported batch to listener.onProgress. On the final batch it fills a ScanResultTask, calls
 * onPreFinish, may save the task in StateManager, then calls onFinish. Only an unfiltered scan at
 * level -1 with notifyOnResult set that ends in SUCCEED is saved.
 */
package com.cmcm.boostsdk.scan.model.task;

import android.content.Context;

import com.cmcm.boostsdk.scan.model.ScanFlags;
import com.cmcm.boostsdk.scan.engine.ScanTask;
import com.cmcm.boostsdk.app.state.ListHolder;
import com.cmcm.boostsdk.app.state.StateManager;
import com.cmcm.boostsdk.scan.model.task.ScanConstants.ScanCallback;
import com.cmcm.boostsdk.scan.model.task.ScanConstants.ScanStatus;
import com.cmcm.boostsdk.app.util.AppScanState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScanStarter extends ScanTask<ScanParams> {

    public ScanStarter(Context context, ScanParams control) {
        super(context, control);
    }

    @Override
    public int getType() {
        return ScanFlags.FLAG_SYSTEM;
    }

    @Override
    public void execute(final TaskListener listener) {
        startScanTask(listener);
    }

    /**
     * execute ignores the returned task; the listener receives the same object through onPreFinish
     * and onFinish.
     */
    private ListHolder startScanTask(final TaskListener listener) {
        if (null != listener) {
            listener.onStart();
        }

        final ScanParams params = control;
        boolean isCloudSupported = (null == params) ? false : params.isCloudEnabled;
        // A set cancelled flag is rewritten to say whether a cached ScanResultTask with a matching
        // cloud flag exists under FLAG_SYSTEM; the scan below runs either way.
        if (null != params && params.cancelled) {
            // validation
            ListHolder cached = StateManager.getInstance().getState(getType());
            boolean useCache = false;
            if (null != cached && cached instanceof ScanResultTask) {
                ScanResultTask cachedTask = (ScanResultTask) cached;
                if (null != cachedTask && cachedTask.isCloudSupported == isCloudSupported) {
                    useCache = true;
                }
            }
            params.cancelled = useCache;
        }

        AppScanInfo info = new AppScanInfo(isCloudSupported);
        info.setTargetList((null == params) ? null : params.componentFilter);
        info.setWhiteList((null == params) ? null : params.packageFilter);

        final ScanResultTask resultTask = new ScanResultTask(
                ((null != params) && params.useCache),
                isCloudSupported);

        // Example: packageFilter ["a"] makes allMatched true, so update is false and the result is
        // not saved; any scanLevel other than -1, including 0, has the same effect.
        final boolean allMatched = (null != params) && ((((null != params.packageFilter) && params.packageFilter.size() > 0))
                || ((null != params.componentFilter) && params.componentFilter.size() > 0)
                || (-1 != params.scanLevel));
        final boolean update = (null != params)
                && params.notifyOnResult
                && !allMatched;

        // A threshold of -1 means a full scan and turns on AppScanInfo's paused mode; only a
        // positive threshold enables the early stop below.
        final int threshold = (null == params) ? -1 : params.scanLevel;
        info.setPaused(-1 == threshold);

        info.startScan(((null != params) ? params.useCache : false),
                ((null != params) ? params.whiteListWrapper : null), new ScanCallback() {
                    @Override
                    public void onScanFinished(Collection<AppScanState> aList,
                                               boolean isFinished, ScanStatus status) {
                        if (null != listener && aList != null && aList.size() > 0) {
                            listener.onProgress(aList);
                        }
                        // Example: with threshold 3, a batch containing three recommended states
                        // interrupts the scan, so it ends as INTERRUPT and is not saved. Each
                        // batch is cumulative, so counting starts over from zero every time.
                        if (threshold > 0 && null != info) {
                            int recommend = 0;
                            if (aList != null && aList.size() > 0) {
                                for (AppScanState state : aList) {
                                    if (null != state
                                            && ScanResultHelper.isRecommended(state)) {
                                        ++recommend;
                                        if (recommend >= threshold) {
                                            info.setInterrupted(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (isFinished) {
                            if (aList != null && aList.size() > 0) {
                                // The copy is needed because AppScanInfo clears the live
                                // collection right after this callback; an empty final batch
                                // leaves resultTask's items unset.
                                List<AppScanState> dataList = new ArrayList<AppScanState>(aList);
                                resultTask.setItems(dataList);
                            }
                            if (null != listener) {
                                listener.onPreFinish(resultTask);
                            }

                            // Interrupted or failed scans are never saved, so StateManager keeps
                            // only complete, unfiltered results.
                            if (update
                                    && (ScanStatus.STATUS_SUCCEED == status)) {
                                StateManager.getInstance().setState(getType(), resultTask);
                            }

                            if (null != listener) {
                                listener.onFinish(resultTask);
                            }
                        }
                    }
                });

        return resultTask;
    }
}
