package com.alterel.boost.powerengine.process.clond;

import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.sdk.cmpowercloudsdkjar.model.CmPackageStatus;

/**
 * Shared switches and types of the power cloud pass.
 */
public class ProcCloudDefine {
    /**
     * Turns on the engine's "cm_power_cloud" log lines.
     */
    public static boolean DEBUG = false;

    /**
     * Kinds of app the cloud pass leaves alone.
     */
    public static enum CLOUD_APP_FILTER {
        /** apps the local scan hid */
        FILTER_HIDE_APP,
        /** every preinstalled app */
        FILTER_SYSTEM_APP,
        /** preinstalled apps with the platform's signature or a core uid */
        FILTER_SYSCORE_APP,
        /** preinstalled apps that were updated */
        FILTER_SYSUPDATE_APP,
        /** preinstalled apps never updated */
        FILTER_SYSNOUPDATE_APP
    }

    /**
     * How the cloud is asked: not at all, on the scanning thread, or on a thread of its own.
     */
    public static enum EXECUTE_TYPE {
        NOT,
        SYNC,
        ASYNC
    }

    /**
     * One package on its way through the cloud pass: its model, the status sent for it (null
     * when only a cached rule applies) and whether its rule came from the cache.
     */
    public static class InnerCloudQueryData {
        public ProcessModel mModel = null;
        public CmPackageStatus mStatus = null;
        public boolean mbCache = false;
        public long mlLastOpenSysTimeMS = 0;
    }
}
