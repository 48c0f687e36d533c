/*
 * Risk grades, each carrying a weight from 4 for high down to 1 for none.
 */
package com.special.privacysecurity.task.core;

public enum RiskLevel {
    /**
     * 高风险
     */
    HIGH(4),
    /**
     * 中风险
     */
    MIDDLE(3),
    /**
     * 低风险
     */
    LOW(2),
    /**
     * 不存在风险
     */
    NONE(1);
    
    private int level;
    
    RiskLevel(int level) {
        this.level = level;
    }
}
