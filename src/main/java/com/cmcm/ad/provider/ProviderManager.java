/*
 * A process-wide singleton that holds the AdDispatcher. The dispatcher is created as an
 * AdDispatcherImpl on the first getReporter() call and reused afterward.
 */
package com.cmcm.ad.provider;

import com.cmcm.ad.provider.api.AdDispatcher;
import com.cmcm.ad.provider.report.AdDispatcherImpl;

public class ProviderManager {
    /**
     * Volatile so the double-checked locking in getInstance() publishes a fully constructed
     * manager.
     */
    private static volatile ProviderManager instance;
    private AdDispatcher reporter = null;
    private ProviderManager(){}
    public static ProviderManager getInstance(){
        if(instance == null){
            synchronized (ProviderManager.class){
                if(instance == null){
                    instance = new ProviderManager();
                }
            }
        }
        return instance;
    }

    public AdDispatcher getReporter() {
        if(reporter == null){
            reporter = new AdDispatcherImpl();
        }
        return reporter;
    }

}
