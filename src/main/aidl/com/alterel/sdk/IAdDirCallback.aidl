package com.alterel.sdk;

interface IAdDirCallback {
    void onStartScan(int count);
    boolean onScanItem(String name, int count);
    void onFindAdDir(String foldPath, String pkgName);
    void onFindAdDirAndSize(String foldPath, String pkgName, long foldSize);
    void onAdDirScanFinish();
}
