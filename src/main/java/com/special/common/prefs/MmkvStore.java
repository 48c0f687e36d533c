/*
 * Holds the one MMKV instance, named after the app package and opened in multi-process mode.
 */
package com.special.common.prefs;

import com.special.base.application.BaseApplication;
import com.tencent.mmkv.MMKV;

public class MmkvStore {
    private MMKV mmkv;

    public static MmkvStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MmkvStore() {
        String mmkvDirName = BaseApplication.getAppContext().getPackageName() + "_mmkv";
        mmkv = MMKV.mmkvWithID(mmkvDirName, MMKV.MULTI_PROCESS_MODE);
    }

    public MMKV getMmkv() {
        return mmkv;
    }

    /**
     * Created on the first getInstance call, so the app context must be ready by then.
     */
    private static class SingletonHolder {
        private static final MmkvStore INSTANCE = new MmkvStore();
    }
}
