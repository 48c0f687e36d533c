/*
 * Provider contract to boost the CPU for a context, tagged with an integer source.
 */
package com.special.connector.cpu;

import android.content.Context;

import com.special.connector.ICommon;

public interface ICpuPovider extends ICommon {
    void boostCpu(Context context, int fromSource);
}
