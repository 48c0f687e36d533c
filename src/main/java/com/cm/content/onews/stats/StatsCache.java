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
        synchronized(this.detailIds) {
            if(!this.detailIds.contains(id)) {
                this.detailIds.add(id);
            }
        }
    }
    
    public void addClickId(String id) {
        synchronized(this.clickIds) {
            if(!this.clickIds.contains(id)) {
                this.clickIds.add(id);
            }
        }
    }
    
    public void addExposeId(String id) {
        synchronized(this.exposeIds) {
            if(!this.exposeIds.contains(id)) {
                this.exposeIds.add(id);
            }
        }
    }
    
    public void addLoadId(String id) {
        synchronized(this.loadIds) {
            if(!this.loadIds.contains(id)) {
                this.loadIds.add(id);
            }
        }
    }
    
    public synchronized void addConsumingTime(int time) {
        this.consumingTime += time;
    }
}
