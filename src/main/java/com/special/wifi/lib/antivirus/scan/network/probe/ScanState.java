/*
 * Process-wide holder, created on the first getInstance call through LazyValue, for the last
 * chosen RiskCategory and whether a risk was found. The fields start as null and false and change
 * only through the setters.
 */
package com.special.wifi.lib.antivirus.scan.network.probe;

import com.special.utils.LazyValue;

public class ScanState {
    private RiskCategory category;
    private boolean hasRisk;
    
    private static LazyValue<ScanState> holder = new LazyValue<ScanState>() {
        @Override
        protected ScanState create() {
            return createInstance();
        }

        protected ScanState createInstance() {
            return new ScanState();
        }
    };

    public static ScanState getInstance() {
        return holder.get();
    }
    
    public RiskCategory getCategory() {
        return category;
    }

    public void setCategory(RiskCategory category) {
        this.category = category;
    }
    
    public void setHasRisk(boolean hasRisk) {
        this.hasRisk = hasRisk;
    }

    public boolean isHasRisk() {
        return hasRisk;
    }
}
