/*
 * A ListHolder of CleanOptions that counts as ready while TimeWindowHelper throttles its try
 * category, which defaults to FLAG_CACHE.
 */
package com.cmcm.boostsdk.app.timing;

import com.cmcm.boostsdk.scan.model.ScanFlags;
import com.cmcm.boostsdk.app.state.ListHolder;
import com.cmcm.boostsdk.memory.CleanOptions;
import com.cmcm.boostsdk.memory.MemoryUtils;

public class AppItemState extends ListHolder<CleanOptions> {

    public long startTime = 0;
    public long endTime = 0;
    /**
     * Seeded from MemoryUtils.getAvailableMemory() when the object is built.
     */
    public long lastUpdate = MemoryUtils.getAvailableMemory();
    private int tryState = ScanFlags.FLAG_CACHE;

    public void setTryState(int state){
        tryState= state;
    }


    public int getTryState(){
        return tryState;
    }

    /**
     * Readiness lapses 80 s after the category's last scan, or as soon as a clean is recorded
     * after that scan.
     */
    @Override
    protected boolean checkReady() {
        return TimeWindowHelper.shouldThrottle(getTryState());
    }
}
