/*
 * Runs one process scan synchronously and passes its results to two listeners. runScan builds a
 * controller through ProcessScanHelper and starts it with an engine callback and a task callback.
 * Both callbacks share one HashMap of CleanOptions keyed by name, and runScan then blocks until
 * the scan completes. The engine callback fills and reconciles the map and reports to the
 * ScanListener given to the constructor; the task callback refreshes entries from that map and
 * reports to request.listener. Because both callbacks touch the map, every access to it is
 * synchronized on the map itself.
 */
package com.cmcm.boostsdk.scan2;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.ProcessResult;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.alterel.boost.powerengine.scan.BoostScanTask;
import com.cmcm.boostsdk.app.api.AppOpenObserver;
import com.cmcm.boostsdk.app.api.SettingsReader;
import com.cmcm.boostsdk.scan.engine.ScanEngine;
import com.cmcm.boostsdk.app.state.StateManager;
import com.cmcm.boostsdk.app.timing.AppItemState;
import com.cmcm.boostsdk.app.timing.DefaultTimingConfig;
import com.cmcm.boostsdk.app.timing.TimeWindowHelper;
import com.cmcm.boostsdk.memory.CleanOptions;
import com.cmcm.powerscan.PowerScanController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PowerScanner {

    /**
     * Passed to ProcessScanHelper when the controller is built and again when entries are built,
     * synced and updated.
     */
    private int scanMode = 0;
    private Context context = null;
    private DefaultTimingConfig request = null;
    private ScanEngine.ScanListener callback = null;

    public PowerScanner(int scanMeode, Context context, DefaultTimingConfig request, ScanEngine.ScanListener callback) {
        this.scanMode = scanMeode;
        this.context = context;
        this.request = request;
        this.callback = callback;
    }


    /**
     * Returns false without scanning when request is null, or when the controller or the started
     * engine is null. Returns true only after waitComplete returns, so the calling thread is
     * blocked for the whole scan.
     */
    public boolean runScan(AppOpenObserver cmrfg, IWhiteListsWrapper whitelist, SettingsReader cloudConfig, int oneKeyVersion) {
        long startTime = SystemClock.elapsedRealtime();
        if (request == null) {
            return false;
        }

        ScanStats stats = new ScanStats();
        PowerScanController controller = ProcessScanHelper.createBoostTask(request, scanMode, stats, cmrfg, whitelist, cloudConfig, oneKeyVersion);
        if (controller == null)
            return false;

        HashMap<String, CleanOptions> localItems = new HashMap<>();
        // request.cancelled is handed in as the forcing flag, which decides whether onScanFinish
        // saves its state and refreshes the timestamp.
        BoostScanEngine task = controller.startScan(createEngineCallback(localItems, request.cancelled),
                createTaskCallback(localItems));
        if (task == null)
            return false;

        task.waitComplete();
        // Counts distinct process names collected by the engine callback, since entries with the
        // same name overwrote one another.
        int count = localItems.size();


        // Elapsed time comes from elapsedRealtime, so wall-clock changes during the scan do not
        // affect it.
        reportStats(SystemClock.elapsedRealtime() - startTime,
                count,
                stats,
                request.timeout);
        return true;
    }

    private void reportStats(long cost, int count, ScanStats scanStats, int timeout) {
    }

    /**
     * Returns null for a null map; runScan always passes a fresh one.
     */
    private BoostScanEngine.IScanEngineCallback createEngineCallback(final HashMap<String, CleanOptions> localItems, final boolean forcing) {

        if (localItems == null)
            return null;

        return new BoostScanEngine.IScanEngineCallback() {

            // Filled in onScanPreFinish and reused by onScanFinish, so finish reports whatever
            // pre-finish stored; if pre-finish never ran it stays as newly constructed.
            private final AppItemState itemState = new AppItemState();
            // Size of the pre-finish snapshot, kept only for the finish log line.
            private int count = 0;

            @Override
            public void onScanStart(int i) {
                if (callback != null)
                    callback.onStart(request.priority);
                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud", "scanPower, local_onScanStart:" + request.priority);
                }
            }

            @Override
            public void onScanProgress(int i, Object data) {
                // Null data or data that is not a ProcessModel is ignored; a null from
                // buildProcessInfo also skips both the map and the listener.
                if (data != null && data instanceof ProcessModel) {
                    ProcessModel model = (ProcessModel) data;
                    CleanOptions info = ProcessScanHelper.buildProcessInfo(model, scanMode);
                    if (info != null) {
                        synchronized (localItems) {
                            // Keyed by name, so a second process with the same name replaces the
                            // first entry.
                            localItems.put(info.getName(), info);
                        }
                        if (callback != null)
                            callback.onProgress(request.priority, info);

                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud", "scanPower, local_onScanProgress:" + info.getName() + ", from:" + info.getSource());
                        }
                    }
                }
            }

            @Override
            public void onScanPreFinish(int i, Object data) {
                // When data is not a ProcessResult, the listener still gets an itemState, but with
                // an empty item list.
                List<CleanOptions> results = new ArrayList<>();
                if (data != null && data instanceof ProcessResult) {
                    ProcessResult processResult = (ProcessResult) data;
                    List<ProcessModel> runningApps = processResult.getData();
                    synchronized (localItems) {
                        // Reconciles the map with the running processes and copies its values
                        // while still holding the lock, so the other callback's synchronized
                        // updates cannot interleave with the copy.
                        ProcessScanHelper.syncProcessMap(localItems, runningApps, scanMode);
                        results.addAll(localItems.values());
                    }
                }
                itemState.setTryState(i);
                itemState.setItems(results);

                if (callback != null)
                    callback.onPreFinish(request.priority, itemState);

                count = results.size();

                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud", "scanPower, local_onScanPreFinish:" + count);
                }
            }

            @Override
            public void onScanFinish(int i, Object data) {
                if (data != null && data instanceof ProcessResult) {
                    ProcessResult processResult = (ProcessResult) data;
                    List<ProcessModel> runningApps = processResult.getData();
                    synchronized (localItems) {
                        // runScan already checked request for null, so checkAll normally comes
                        // from the request; true is only the fallback.
                        boolean checkAll = request == null ? true : request.checkAll;
                        ProcessScanHelper.updateFromLocalScan(localItems, runningApps, checkAll, scanMode);
                    }
                }

                // The state saved here is the itemState built at pre-finish; its item list is not
                // rebuilt after updateFromLocalScan.
                if (forcing) {
                    TimeWindowHelper.refreshTimestamp(request.priority);
                    StateManager.getInstance().setState(request.priority, itemState);
                }

                if (callback != null)
                    callback.onFinish(request.priority, itemState);
                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud", "scanPower, local_onScanFinish:" + count);
                }
            }
        };
    }

    private BoostScanTask.IScanTaskCallback createTaskCallback(final HashMap<String, CleanOptions> localItems) {
        if (localItems == null)
            return null;
        return new BoostScanTask.IScanTaskCallback() {

            // Collects every refreshed entry across progress calls and is handed to itemState at
            // pre-finish.
            final List<CleanOptions> results = new ArrayList<>();
            final AppItemState itemState = new AppItemState();

            @Override
            public void onScanStart() {
                if (request != null && request.listener != null)
                    request.listener.onStart();
                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud", "scanPower, cloud_onScanStart");
                }
            }

            @Override
            public void onScanProgress(Object data) {
                if (data != null && data instanceof ProcessModel) {
                    ProcessModel processModel = (ProcessModel) data;
                    CleanOptions info = null;
                    synchronized (localItems) {
                        // Reads the shared map under its lock; a null result means there is
                        // nothing to report for this model.
                        info = ProcessScanHelper.refreshProcessInfo(localItems, processModel);
                    }
                    if (info != null) {
                        results.add(info);
                        if (request != null && request.listener != null)
                            request.listener.onProgress(info);

                        if (ProcCloudDefine.DEBUG) {
                            Log.d("cm_power_cloud", "scanPower, cloud_onScanProgress:" + info.getName() + ", checkReason:" + info.getCheckReason() + ", cloudCheckReason:" + (info.getCloudCheckReason() == null ? "" : info.getCloudCheckReason()));
                        }
                    }
                }
            }

            @Override
            public void onScanPreFinish(Object result) {
                // Unlike the engine callback, the try state here is the request priority rather
                // than an engine argument; this line needs a non-null request, which runScan
                // guarantees.
                itemState.setTryState(request.priority);
                itemState.setItems(results);
                if (request != null && request.listener != null)
                    request.listener.onPreFinish(itemState);

                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud", "scanPower, cloud_onScanPreFinish:" + results.size());
                }
            }

            @Override
            public void onScanFinish(Object result) {
                // Reports the itemState filled at pre-finish, or a newly constructed one if
                // pre-finish did not run.
                if (request != null && request.listener != null)
                    request.listener.onFinish(itemState);

                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud", "scanPower, cloud_onScanFinish:" + results.size());
                }
            }
        };
    }


}
