/*
 * Top-level risk groups. Each group task sets one as its riskCategory, and each shown check item
 * returns PRIVACY_TRACES_LEAKAGE_RISK.
 */
package com.special.privacysecurity.task.core;

import java.io.Serializable;

public enum RiskCategory implements Serializable {
    /**
     * 入侵防御
     */
    INTRUSION,
    /**
     * 财产安全风险
     */
    PROPERTY_SECURITY_RISK,
    /**
     * 个人隐私泄露风险
     */
    PRIVATE_INFO_LEAKAGE_RISK,
    /**
     * 被监控风险
     */
    MONITORED_RISK,
    /**
     * 隐私痕迹泄露风险
     */
    PRIVACY_TRACES_LEAKAGE_RISK;
}
