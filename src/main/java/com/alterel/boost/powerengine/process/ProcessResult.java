/*
 * Holds the model list of one scan behind the object's lock. updateData replaces the whole list
 * and getData returns a copy, so readers never see a half-replaced list and cannot change the
 * stored one.
 */
package com.alterel.boost.powerengine.process;

import com.alterel.boost.powerengine.deps.IProcessHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The models of one process scan, handed to the pre-finish and finish callbacks.
 */
public class ProcessResult {
    private final IProcessHelper processHelper;
    private final List<ProcessModel> data = new ArrayList<ProcessModel>();

    public ProcessResult(IProcessHelper processHelper) {
        this.processHelper = processHelper;
    }

    public synchronized void updateData(List<ProcessModel> models) {
        // A null list leaves the data empty rather than failing.
        data.clear();
        if (models != null) {
            data.addAll(models);
        }
    }

    public synchronized List<ProcessModel> getData() {
        return new ArrayList<ProcessModel>(data);
    }

    public IProcessHelper getProcessHelper() {
        return processHelper;
    }
}
