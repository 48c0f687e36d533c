/*
 * Routed provider for "/cpu/CpuNormalActivity": init does nothing, and boostCpu forwards the
 * caller's context and source code to WifiCpuNormalActivity.launch, which starts the cooling
 * screen.
 */
package com.ex.cpu;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.connector.cpu.ICpuPovider;

/**
 * CPU 优化（精简版）
 */
@Route(path = "/cpu/CpuNormalActivity")
public class CpuNormalProvider implements ICpuPovider {
    @Override
    public void init(Context context) {
    }

    @Override
    public void boostCpu(Context context, int fromSource) {
        WifiCpuNormalActivity.launch(context, fromSource);
    }
}
