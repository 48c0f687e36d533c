/*
 * Subclass of CloudConfig that adds no members and inherits all of its behaviour.
 */
package com.alterel.permission.util;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

public class CloudPermHelper extends CloudConfig {
}
