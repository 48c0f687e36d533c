/*
 * Holds the per-package results of one receiver scan, tagged with the cloud setting so ScanStarter
 * can check whether a cached result was made under the same setting; useCache is kept in
 * forceRescan.
 */
package com.cmcm.boostsdk.scan.model.task;

import com.cmcm.boostsdk.app.state.ListHolder;
import com.cmcm.boostsdk.app.util.AppScanState;

public class ScanResultTask extends ListHolder<AppScanState> {

    public boolean isCloudSupported = false;
    private boolean forceRescan = false;

    public ScanResultTask(boolean useCache, boolean isCloudSupported) {
        forceRescan = useCache;
        this.isCloudSupported = isCloudSupported;
    }

    @Override
    protected boolean checkReady() {
        return false;
    }
}
