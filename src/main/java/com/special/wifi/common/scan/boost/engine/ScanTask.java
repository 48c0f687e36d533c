/*
 * Base for a keyed scan job. The engine reads isFinished from the shared state and uses getKey to
 * route results, then calls execute, which reports progress through the Callback hooks.
 */
package com.special.wifi.common.scan.boost.engine;

import android.content.Context;

public abstract class ScanTask<T extends ScanState> {
    public interface Callback {
        void onPrepare();
        void onResult(Object result);
        void onUpdate(Object result);
        void onFinish(Object result);
    }

    protected Context context;
    protected T state;

    public ScanTask(Context context, T state) {
        this.context = context;
        this.state = state;
    }

    public boolean isFinished() {
        return this.state.finished;
    }

    public abstract int getKey();

    public abstract void execute(final Callback callback);
}
