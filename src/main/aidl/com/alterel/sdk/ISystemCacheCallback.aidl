package com.alterel.sdk;

interface ISystemCacheCallback {
    void onStartScan(int count);
    boolean onScanItem(String name, int count);
    void onFindCacheItem(String title, String path, long cacheSize);
    void onCacheScanFinish();
}
