/*
 * Accumulates total cost time and call count, and remembers the latest non-zero result.
 */
package com.cmcm.boostsdk.scan2;

public class ScanStats {
    private long totalTime = 0;
    private int count = 0;
    private int lastValue = 0;
    
    public void record(long lCostTime, int result) {
        totalTime += lCostTime;
        count++;
        if(result != 0)
            lastValue = result;
    }

}
