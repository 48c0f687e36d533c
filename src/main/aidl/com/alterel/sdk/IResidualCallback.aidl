package com.alterel.sdk;

interface IResidualCallback {
    void onStartScan(int count);
    boolean onScanItem(String name, int count);
    void onFindResidualItem(String path, String name, boolean isFile, String type);
    void onFindEmptyFloder(String foldPath, long fileCount, boolean isFile, String flag);
    void onResidualScanFinish();
}
