/*
 * Turns a ScanRequest into an ordered list of scan tasks and runs them one after another on a
 * background thread, reporting each stage to a ScanListener along with the task's type flag. The
 * constructor builds the tasks, and start() must then be called with a listener. A PowerScanner
 * configured from the task's DefaultTimingConfig scans the cache and foreground types, and the
 * system task runs through its own execute method. The StateManager singleton lets a cancelled
 * task reuse or wait for an existing result of the same type instead of scanning again.
 */
package com.cmcm.boostsdk.scan.engine;

import android.content.Context;
import android.util.Log;

import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.cmcm.boostsdk.app.api.AppOpenObserver;
import com.cmcm.boostsdk.app.api.SettingsReader;
import com.cmcm.boostsdk.app.state.StateManager;
import com.cmcm.boostsdk.app.timing.DefaultTimingConfig;
import com.cmcm.boostsdk.app.timing.PriorityTaskListener;
import com.cmcm.boostsdk.scan.model.ScanFlags;
import com.cmcm.boostsdk.scan.model.task.ScanParams;
import com.cmcm.boostsdk.scan.model.task.ScanStarter;
import com.cmcm.boostsdk.scan2.PowerScanner;

import java.util.ArrayList;
import java.util.List;

public class ScanEngine {
    public interface ScanListener {
        public void onStart(int type);
        public void onProgress(int type, Object progress);
        public void onPreFinish(int type, Object result);
        public void onFinish(int type, Object result);
    }
    /**
     * Runs the tasks in list order on one thread. A cancelled task is not run when StateManager
     * can answer for its type: a flagged type gets a waiter that replays the result later, and a
     * type with a valid stored state is replayed now. Otherwise the type is flagged and the task
     * runs. Replays call onStart, onPreFinish and onFinish with the same result and never
     * onProgress.
     */
    private class ScanThread extends Thread {
        @Override
        public void run() {
            for (ScanTask task : tasks) {
                if (task.isCancelled()) {
                    if (stateManager.isFlagged(task.getType())) {
                        stateManager.addWaiter(task.getType(), new StateManager.StateCallback() {
                            private Object lock = new Object();
                            // Ignores any second onReady, so the listener sees at most one replay.
                            private boolean finished = false;
                            
                            @Override
                            public void onReady(Object result) {
                                synchronized (lock) {
                                    if (finished) {return;}
                                    finished = true;
                                }
                                
                                listener.onStart(task.getType());
                                listener.onPreFinish(task.getType(), result);
                                listener.onFinish(task.getType(), result);
                            }
                        });
                        continue;
                    } else if (stateManager.hasValidState(task.getType())) {
                        listener.onStart(task.getType());
                        listener.onPreFinish(task.getType(), stateManager.getState(task.getType()));
                        listener.onFinish(task.getType(), stateManager.getState(task.getType()));
                        continue;
                    }
                    // Flags the type before running, so a later cancelled task of the same type
                    // registers a waiter instead of scanning again.
                    stateManager.setFlag(task.getType(), true);
                }
                
                runTask(task);
            }
        }
    }
    
    private List<ScanTask> tasks = new ArrayList<ScanTask>();
    private ScanListener listener = null;
    private Context context = null;
    private AppOpenObserver processCache;
    private IWhiteListsWrapper whiteLists;
    private SettingsReader processFilter;
    private int scanType;
    private int scanMode;
    private StateManager stateManager;
    
    /**
     * Tasks are built before stateManager is fetched, which is fine because buildTasks does not
     * use it; nothing runs until start.
     */
    public ScanEngine(Context context, ScanRequest request, AppOpenObserver processCache, IWhiteListsWrapper whiteLists, SettingsReader processFilter, int scanType) {
        this.context = context;
        this.processCache = processCache;
        this.whiteLists = whiteLists;
        this.processFilter = processFilter;
        this.scanType = scanType;
        buildTasks(request);
        stateManager = StateManager.getInstance();
    }
    
    /**
     * The listener is stored before the thread starts, so every callback has a target; each call
     * starts a new thread over the same task list.
     */
    public void start(ScanListener listener) {
        this.listener = listener;
        ScanThread thread = new ScanThread();
        thread.setName("BoostScanEngine scan");
        thread.start();
    }
    
    /**
     * Adds at most one task per flag, in the fixed order cache, foreground, system. A null request
     * adds none and leaves scanMode at 0, so the thread finishes at once. Example: flags with the
     * cache and system bits set give two tasks.
     */
    private void buildTasks(ScanRequest request) {
        if (request == null) {
            return;
        }

        if (request != null) {
            scanMode = request.mode;
        }
        if ((request.flags & ScanFlags.FLAG_CACHE) != 0) {
            addTask(request, ScanFlags.FLAG_CACHE);
        }
        if ((request.flags & ScanFlags.FLAG_FOREGROUND) != 0) {
            addTask(request, ScanFlags.FLAG_FOREGROUND);
        }
        if ((request.flags & ScanFlags.FLAG_SYSTEM) != 0) {
            ScanParams params = null;
            // Uses a ScanParams stored under FLAG_SYSTEM in extras; any other or missing value
            // falls back to a default ScanParams.
            Object extra = request.extras.get(ScanFlags.FLAG_SYSTEM);
            if (extra != null && (extra instanceof ScanParams)) {
                params = (ScanParams)extra;
            } else {
                params = new ScanParams();
            }
            ScanStarter starter = new ScanStarter(context, params);
            tasks.add(starter);
        }
    }
    
    /**
     * Uses the DefaultTimingConfig stored under this type in extras, or a new one, then overwrites
     * its priority with the type flag, so a supplied config is changed in place.
     */
    private void addTask(ScanRequest request, int type) {
        DefaultTimingConfig config = null;
        PriorityTaskListener task = null;
        Object extra = request.extras.get(type);
        if (extra != null && (extra instanceof DefaultTimingConfig)) {
            config = (DefaultTimingConfig)extra;
        } else {
            config = new DefaultTimingConfig();
        }
        config.priority = type;
        task = new PriorityTaskListener(context, config);
        tasks.add(task);
    }
    
    /**
     * Cache and foreground tasks bypass execute: a PowerScanner runs them with the task's control
     * cast to DefaultTimingConfig, which throws ClassCastException for any other control, and
     * reports to the engine listener directly. Other tasks run through execute with an adapter
     * that logs each event and forwards it with the task type.
     */
    private void runTask(ScanTask task) {
        if ((task.getType() == ScanFlags.FLAG_CACHE) 
        || (task.getType() == ScanFlags.FLAG_FOREGROUND)) {
            DefaultTimingConfig timingConfig = (DefaultTimingConfig) task.control;
            PowerScanner scanner = new PowerScanner(scanMode, context, timingConfig, listener);
            scanner.runScan(processCache, whiteLists, processFilter, scanType);
        } else {
            task.execute(new ScanTask.TaskListener() {
                
                @Override
                public void onStart() {
                    Log.d("BoostScanEngine", "onScanStart:" + task.getType());
                    listener.onStart(task.getType());
                }
                
                @Override
                public void onProgress(Object progress) {
                    Log.d("BoostScanEngine", "onScanProgress:" + task.getType());
                    listener.onProgress(task.getType(), progress);
                }
                
                @Override
                public void onPreFinish(Object result) {
                    Log.d("BoostScanEngine", "onScanPreFinish:" + task.getType());
                    listener.onPreFinish(task.getType(), result);
                }

                @Override
                public void onFinish(Object result) {
                    Log.d("BoostScanEngine", "onScanFinish:" + task.getType());
                    listener.onFinish(task.getType(), result);
                }

            });
        }
    }

}
