/*
 * A ScanTask whose type is the config's priority field and whose execute does nothing, never
 * calling the listener it is given.
 */
package com.cmcm.boostsdk.app.timing;

import android.content.Context;

import com.cmcm.boostsdk.scan.engine.ScanTask;

public class PriorityTaskListener extends ScanTask<DefaultTimingConfig> {
    public PriorityTaskListener(Context context, DefaultTimingConfig control) {
        super(context, control);
    }

    @Override
    public int getType() {
        return control.priority;
    }

    @Override
    public void execute(TaskListener listener) {

    }
}
