package com.alterel.sdk;

interface IApkCallback {
    void onStartScan(int count);
    void onFile(String pkgName, String filePath, long filePkgSize);
    void onApkScanFinish();
}
