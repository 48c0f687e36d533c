package com.cmcm.ad.data.dataProviderCoordinator.juhe.provider;

import com.cmcm.ad.data.dataProviderCoordinator.juhe.requestconfig.AdRequestConfig;

/**
 * Read access to the aggregated ad-source configuration for other modules.
 */
public class JuheDataProvider {
    private static final JuheDataProvider INSTANCE = new JuheDataProvider();

    public static JuheDataProvider getInstance() {
        return INSTANCE;
    }

    /** The configuration JSON last received from the config server, or null before the first. */
    public String getConfigString() {
        return AdRequestConfig.getInstance().getConfigString();
    }
}
