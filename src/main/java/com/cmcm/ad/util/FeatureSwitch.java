/*
 * Fixed feature switch whose isEnabled returns false on every call.
 */
package com.cmcm.ad.util;

/**
 * 项目特性开关。
 */
public class FeatureSwitch
{
    /**
     * 始终关闭
     */
    public static boolean isEnabled()
    {
        return false;
    }
}
