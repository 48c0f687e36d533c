/*
 * Holds SecurityStatus, a nested enum of seven security states, in a final class.
 */
package com.ex.security;

/**
 * Class : SecurityTypes
 * Desc  : 所有安全状态枚举
 */
public final class SecurityTypes {

    public enum SecurityStatus {
        Safe,
        BreakingNews,
        Unknow,
        Cancel,
        Privacy,
        Risk,
        Danger
    }
}
