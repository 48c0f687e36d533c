/*
 * Passes an integer lookup straight to CloudConfig.getIntValue with the same four arguments and
 * returns its result unchanged.
 */
package com.special.common.cloud;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

@Deprecated
public class CloudConfigIntHelper {
    public static int getCloudConfigInt(int deviceTypeFlag, String functionFlag, String paramName, int defaultValue) {
        return CloudConfig.getIntValue(deviceTypeFlag, functionFlag, paramName, defaultValue);
    }
}
