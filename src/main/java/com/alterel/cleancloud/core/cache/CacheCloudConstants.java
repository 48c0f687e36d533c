/*
 * Holds the service tags and address lists for the cache download and upload queries, each with a
 * primary and a backup list, plus the limit on packages per packet.
 */
package com.alterel.cleancloud.core.cache;

/**
 * The cache query service's addresses.
 */
final class CacheCloudConstants {
    static final String DOWNLOAD_QUERY_TAG = "cache_query";
    static final String[] DOWNLOAD_QUERY_URLS = {"http://cache.cleancloud.example/cache/query"};
    static final String[] DOWNLOAD_QUERY_BACKUP_URLS = {"http://cache.cleancloud.example/backup/cache/query"};

    static final String UPLOAD_QUERY_TAG = "cache_upload";
    static final String[] UPLOAD_QUERY_URLS = {"http://cache.cleancloud.example/cache/upload"};
    static final String[] UPLOAD_QUERY_BACKUP_URLS = {"http://cache.cleancloud.example/backup/cache/upload"};

    /** packages in one packet (its count is one byte) */
    static final int MAX_ENTRIES = 255;

    /**
     * No instances; only the static fields are used.
     */
    private CacheCloudConstants() {
    }
}
