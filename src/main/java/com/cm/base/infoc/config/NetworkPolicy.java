package com.cm.base.infoc.config;

/**
 * When the batch cache may be uploaded; InfocClient.flushBatchFiles reads the ordinal: 0 on
 * Wi-Fi only, 1 on any network.
 */
public enum NetworkPolicy {
    WifiOnly,
    All
}
