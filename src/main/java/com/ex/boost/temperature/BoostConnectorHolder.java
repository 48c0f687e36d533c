/*
 * Lazily builds one BoostDataSource and then reuses it. Its three getters all delegate to
 * TemperatureHelper.computeTemperatureLevels and pass the permission flag as useCache. As a
 * result, CPU usage, temperatures and sensor values all return the same two-element array.
 */
package com.ex.boost.temperature;

import com.special.connector.boost.BoostDataSource;

public class BoostConnectorHolder {

    private static BoostDataSource instance;

    /**
     * The instance is created on the first call and returned unchanged on later calls.
     */
    public static BoostDataSource getInstance() {
        if(instance != null)return instance;
        instance = new BoostDataSource() {
            @Override
            public float[] getCpuUsage(boolean hasPermission) {
                return TemperatureHelper.computeTemperatureLevels(hasPermission);
            }

            @Override
            public float[] getTemperatures(boolean hasPermission) {
                return TemperatureHelper.computeTemperatureLevels(hasPermission);
            }

            @Override
            public float[] getSensorValues(boolean hasPermission) {
                return TemperatureHelper.computeTemperatureLevels(hasPermission);
            }
        };
        return instance;
    }
}
