/*
 * Builds a list of clean tasks from the mode bitmask in CleanParams and runs them one after
 * another on a new background thread. The constructor picks the tasks, so startClean only stores
 * the listener and starts the thread. Each task's start, update and done callbacks go to that
 * listener together with the task's current size.
 */
package com.special.wifi.common.boost.clean;

import android.content.Context;

import com.special.wifi.common.boost.ScanFlags;
import com.special.wifi.common.scan.boost.scan.ProcessScanTask;
import com.special.wifi.common.boost.scan.ScanResult2;

import java.util.ArrayList;
import java.util.List;

public class CleanEngine {
    private Context context;
    private List<CleanTask> tasks = new ArrayList<>();
    private CleanListener listener = null;

    public CleanEngine(Context context, CleanParams params) {
        this.context = context;
        addTasks(params);
    }

    public void startClean(CleanListener listener) {
        // The listener must be non-null, because the callbacks call it without a check.
        this.listener = listener;
        CleanThread thread = new CleanThread();
        thread.setName("BoostCleanEngine clean");
        thread.start();
    }

    private void addTasks(CleanParams params) {
        // Only the process flag adds a task, and other mode bits are ignored here. The task's
        // input is looked up in extras under the same flag key. When that entry is missing or of
        // another type, an empty ScanResult2 is used instead.
        if ((params.mode & ScanFlags.FLAG_PROCESS) != 0) {
            Object data = params.extras.get(ScanFlags.FLAG_PROCESS);
            ScanResult2 result;
            if (data != null && data instanceof ScanResult2) {
                result = (ScanResult2) data;
            } else {
                result = new ScanResult2();
            }
            ProcessScanTask task = new ProcessScanTask(context, result);
            tasks.add(task);
        }
    }

    private class CleanThread extends Thread {
        @Override
        public void run() {
            // Tasks run in the order they were added, all on this one thread, so the listener is
            // called from this thread and not from the caller's.
            for (final CleanTask task : tasks) {
                task.run(new CleanTask.TaskCallback() {
                    @Override
                    public void onStart() {
                        listener.onStart(task.getSize());
                    }

                    @Override
                    public void onUpdate(Object data) {
                        listener.onProgress(task.getSize(), data);
                    }

                    @Override
                    public void onDone(Object data) {
                        listener.onFinish(task.getSize(), data);
                    }
                });
            }
        }
    }

    /**
     * Called on the clean thread, where each size argument is the getSize value of the task that
     * is currently running.
     */
    public interface CleanListener {

        /**
         * Notifies that a clean task has started.
         */
        void onStart(int size);

        /**
         * Notifies progress of a clean task.
         */
        void onProgress(int total, Object data);

        /**
         * Notifies that a clean task has finished.
         */
        void onFinish(int total, Object data);

    }
}
