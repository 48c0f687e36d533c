/*
 * Provider contract that reports used memory, total memory and process count. It boosts processes
 * with a flag and exposes a BoostDataSource for CPU and sensor readings.
 */
package com.special.connector.boost;

import android.content.Context;

import com.special.connector.ICommon;

public interface IBoostProvider extends ICommon {
    long getUsedMemory();

    long getTotalMemory();

    int getProcessCount();

    void boostProcesses(Context fromContext, int flag);
    public BoostDataSource getDataSource();
}
