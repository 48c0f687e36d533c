/*
 * Base for a clean job over data of type T. It runs with a callback that reports start, updates
 * and completion, and getSize gives the count that the engine passes on to its listener.
 */
package com.special.wifi.common.boost.clean;

import android.content.Context;

public abstract class CleanTask<T> {
    protected Context context;
    protected T data;

    public CleanTask(Context context, T data) {
        this.context = context;
        this.data = data;
    }

    public abstract void run(TaskCallback callback);

    public abstract int getSize();

    public interface TaskCallback {
        void onStart();

        void onUpdate(Object data);

        void onDone(Object data);
    }

}
