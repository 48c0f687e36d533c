/*
 * Options that ScanStarter turns into AppScanInfo settings; cancelled is inherited from
 * ScanControl. The filter lists are final, so callers fill them in place: packageFilter becomes
 * the package whitelist and componentFilter the list of intent actions to query.
 */
package com.cmcm.boostsdk.scan.model.task;

import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.cmcm.boostsdk.scan.engine.ScanControl;

import java.util.ArrayList;
import java.util.List;

public class ScanParams extends ScanControl {
    public final List<String> packageFilter = new ArrayList<String>();
    public final List<String> componentFilter = new ArrayList<String>();
    public boolean useCache = false;
    public boolean notifyOnResult = true;
    public boolean isCloudEnabled = false;
    public int scanLevel = -1;          // 优化强度，负数则全扫描
    public IWhiteListsWrapper whiteListWrapper = null;
}
