/*
 * Answers "c_au" with the music state fixed at construction: 1 if music was playing then, else 0,
 * compared with the item's value.
 */
package com.alterel.boost.powerengine.process.clond.ext;

/**
 * Operand "c_au": whether music plays.
 */
public class ProcCloudSysAudioDetector implements ProcCloudRuleDefine.IProcCloudRuleDetector {
    private final boolean musicActive;

    public ProcCloudSysAudioDetector(boolean musicActive) {
        this.musicActive = musicActive;
    }

    @Override
    public boolean accept(String operand) {
        return "c_au".equals(operand);
    }

    @Override
    public boolean isMatch(String pkgNameMd5, ProcCloudRuleDefine.RuleItem item) {
        return ProcCloudRuleUtil.compare(musicActive ? 1 : 0, item);
    }
}
