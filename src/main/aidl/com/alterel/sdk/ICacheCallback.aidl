package com.alterel.sdk;

interface ICacheCallback {
    void onStartScan(int count);
    boolean onScanItem(String name, int count);
    void onFindCacheItem(String type, String title, String path, boolean isDir, String description, String pkgName);
    void onCacheScanFinish();
}
