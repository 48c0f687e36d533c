/*
 * Supplies CPU usage, temperature and sensor readings as float arrays, each chosen by a boolean
 * argument.
 */
package com.special.connector.boost;

public interface BoostDataSource {
   float[] getCpuUsage(boolean useEachCore);

   float[] getTemperatures(boolean hasPermission);

   float[] getSensorValues(boolean hasPermission);
}
