/*
 * Base for one scan task. Subclasses give a type flag and do the work in execute, reporting
 * through TaskListener, while the control object carries the cancel flag that isCancelled reads.
 */
package com.cmcm.boostsdk.scan.engine;

import android.content.Context;

public abstract class ScanTask <T extends ScanControl> {
    protected Context context;
    protected T control;
    
    public abstract int getType();
    
    public interface TaskListener {        
        public void onStart();
        public void onProgress(Object progress);
        public void onPreFinish(Object result);
        public void onFinish(Object result);
    }
    
    public ScanTask(Context context, T control) {
        this.context = context;
        this.control = control;
    }
    
    /**
     * Reads the control's cancelled flag; ScanEngine uses it to decide whether stored state can
     * stand in for a run.
     */
    public boolean isCancelled() {
        return control.cancelled;
    }
    
    public abstract void execute(TaskListener taskListener);
}
