package com.alterel.sdk;

import com.alterel.sdk.IAdDirCallback;
import com.alterel.sdk.IApkCallback;
import com.alterel.sdk.ICacheCallback;
import com.alterel.sdk.ICmSdkUpdateCallback;
import com.alterel.sdk.IResidualCallback;
import com.alterel.sdk.ISystemCacheCallback;

interface IKSCleaner {
    void init(String language, String country);
    int getVersion();
    String getDataVersion();
    void setDebug(boolean debug);
    boolean isEnableNetworkAccess();
    void setEnableNetworkAccess(boolean onoff);
    String[] getResidualFilePaths(String packageName);
    String[] getCanDeleteResidualFilePaths(String packageName);
    long pathCalcSize(String path);
    void scanCache(int flags, ICacheCallback callback);
    void scanResidual(int flags, IResidualCallback callback);
    void scanAdDir(IAdDirCallback callback);
    void scanApk(IApkCallback callback);
    void scanSystemCache(ISystemCacheCallback callback);
    void stopScan();
    void startUpdateCheck(ICmSdkUpdateCallback callback);
    void startUpdateData();
}
