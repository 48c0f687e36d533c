/*
 * Builds a record named "cm_feedback_stat" with one boolean "stat" field, false by default and set
 * through a chainable setter.
 */
package com.special.setting.feedback.stat;

import com.special.kinfoc.InfocRecord;

public class FeedbackStat extends InfocRecord {

    public FeedbackStat() {
        super("cm_feedback_stat");
    }

    public FeedbackStat setTrack(boolean track) {
        putBoolean("stat", track);
        return this;
    }

    @Override
    public void setupDefaults() {
        setTrack(false);
    }
}
