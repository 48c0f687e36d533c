/*
 * A process-wide singleton that collects content ids in four lists: detail, click, expose and
 * load. It also keeps a running total of consuming time. Every add goes through addOnce, which
 * keeps each list free of repeats, while the total is summed under the instance lock.
 */
package com.cm.content.onews.stats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatsCache {
    
    private static volatile StatsCache instance;
    private List<String> detailIds;
    private List<String> exposeIds;
    private List<String> clickIds;
    private List<String> loadIds;
    /**
     * Changed only inside the synchronized addConsumingTime.
     */
    private volatile int consumingTime;
    
    private StatsCache() {
        this.clickIds = Collections.synchronizedList(new ArrayList<String>());
        this.detailIds = Collections.synchronizedList(new ArrayList<String>());
        this.loadIds = Collections.synchronizedList(new ArrayList<String>());
        this.exposeIds = Collections.synchronizedList(new ArrayList<String>());
        this.consumingTime = 0;
    }
    
    public static StatsCache getInstance() {
        if(instance == null) {
            synchronized(StatsCache.class) {
                if(instance == null) {
                    instance = new StatsCache();
                }
            }    
        }
        
        return instance;
    }
    
    public void addDetailId(String id) {
        addOnce(this.detailIds, id);
    }
    
    public void addClickId(String id) {
        addOnce(this.clickIds, id);
    }
    
    public void addExposeId(String id) {
        addOnce(this.exposeIds, id);
    }
    
    public void addLoadId(String id) {
        addOnce(this.loadIds, id);
    }
    
    // The check and the add are one step, so two threads cannot add the same id.
    private static void addOnce(List<String> ids, String id) {
        // A synchronized list uses the list wrapper itself as its lock, so this block also
        // excludes that list's own method calls from other threads.
        synchronized(ids) {
            if(!ids.contains(id)) {
                ids.add(id);
            }
        }
    }
    
    public synchronized void addConsumingTime(int time) {
        // += is a read followed by a write, hence the lock; a total above Integer.MAX_VALUE wraps
        // to a negative number.
        this.consumingTime += time;
    }
}
