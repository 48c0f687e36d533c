/*
 * Implements the boost connector interface and is registered for router lookup under the given
 * path. Each call maps onto this module: one launches the process activity, two return values
 * stored in BoostSettings, one returns the shared temperature data source, and one returns the
 * memory usage percent.
 */
package com.ex.boost.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ex.boost.WifiProcessManagerActivity;
import com.ex.boost.settings.BoostSettings;
import com.ex.boost.temperature.BoostConnectorHolder;
import com.ex.boost.process.util.IPhoneMemoryInfo;
import com.ex.boost.process.util.PhoneMemoryManager;
import com.special.connector.boost.BoostDataSource;
import com.special.connector.boost.IBoostProvider;

@Route(path = "/boost/ProcessManagerActivity")
public class ProcessManagerProvider  implements IBoostProvider {
    @Override
    public void init(Context context) {
    }

    @Override
    public void boostProcesses(Context context, int flag) {
        WifiProcessManagerActivity.launch(context, flag);
    }

    /**
     * Returns the stored clean time from BoostSettings, which is 0 if none has been saved. It does
     * not measure memory.
     */
    @Override
    public long getUsedMemory() {
        return BoostSettings.getInstance().getCleanTime();
    }

    /**
     * Returns the stored clean size from BoostSettings, which is 0 if none has been saved.
     */
    @Override
    public long getTotalMemory() {
        return BoostSettings.getInstance().getCleanSize();
    }

    @Override
    public BoostDataSource getDataSource() {
        return BoostConnectorHolder.getInstance();
    }

    /**
     * Returns the used-memory percentage of the current snapshot, or 0 when no snapshot is
     * available.
     */
    @Override
    public int getProcessCount() {
        final IPhoneMemoryInfo info = PhoneMemoryManager.getMemoryInfo();
        if (info != null) {
            return info.getPercent();
        }
        return 0;
    }
}
