package com.alterel.sdk;

interface ICmSdkUpdateCallback {
    void FinishUpdateCheck(int infotype, long totalsize, String version);
    void FinishUpdateData(int infotype);
}
