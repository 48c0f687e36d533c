/*
 * The host implements this interface to answer the boost engine while it scans processes. Through
 * it the engine asks whether scan data is fresh, reads clean-protection settings, free memory,
 * current scenes and battery stats, and gets the cloud and black-box control rules. It also
 * records when a scan last ran.
 */
package com.alterel.boost.powerengine.deps;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.CLOUD_APP_FILTER;

import java.util.List;

/**
 * The host's answers to the engine's questions while it scans processes.
 */
public interface IProcessHelper {
    boolean isScanDataVaild(int timeHour);

    boolean isCleanProtect(int type);

    List<String> cleanProtectPkgNameList(int type);

    void updateLastScanTime(int timeHour);

    long getAppProtectTimeMS(int nCategory);

    long getAvailableMemoryByte();

    List<String> getCurrentScenes();

    byte[] getBatterystatsData(boolean bRefresh);

    List<Long> getQueryCloudPkgCrcList();

    String[] getBlackBoxCtrlRuleJsons();

    List<Long> getBlackBoxCtrlRuleFilterPkgCrcList();

    List<CLOUD_APP_FILTER> getBlackBoxCtrlRuleFilterTypeList();

    int getCtrlRuleMinUid();

    int getSpecListResult(String szArgs);
}
