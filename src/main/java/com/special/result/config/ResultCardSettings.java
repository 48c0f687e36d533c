/*
 * Keeps result-card settings in a preferences store inherited from MmkvPrefsBase. Callers reach it
 * only through getInstance, because the constructor is private, and the only value written here is
 * the card priority index.
 */
package com.special.result.config;

import com.special.common.prefs.MmkvPrefsBase;
import com.special.utils.LazyValue;

public class ResultCardSettings extends MmkvPrefsBase {

    private static final LazyValue<ResultCardSettings> instanceHolder = new LazyValue<ResultCardSettings>() {
        @Override
        protected ResultCardSettings create() {
            return createInstance();
        }

        protected ResultCardSettings createInstance() {
            return new ResultCardSettings();
        }
    };

    private ResultCardSettings() {
    }

    public static ResultCardSettings getInstance() {
        return instanceHolder.get();
    }

    public void setPriorityIndex(int index) {
        putInt("new_result_card_priority_index", index);
    }

}
