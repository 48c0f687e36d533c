/*
 * Identifies each kind of check item, and group tasks list these values. BROWSER_SPECIAL is paired
 * with a bean, so this one type yields a separate item per browser entry.
 */
package com.special.privacysecurity.task.core;

import java.io.Serializable;

public enum TaskType implements Serializable {
    /**
     * 剪切板
     */
    CLIPBOARD,
    /**
     * 锁屏
     */
    PHONE_LOCK,
    /**
     * 默认浏览器历史痕迹检测
     */
    DEFAULT_BROWSER_HISTORY,
    /**
     * 短信检测
     */
    SMS_DETECT,
    /**
     * 权限-短信
     */
    PERMISSION_SMS,
    /**
     * 权限-存储
     */
    PERMISSION_STORAGE,
    /**
     * 入侵检测
     */
    INTRUSION_PREVENTION,
    /**
     * 私密相册
     */
    PRIVACY_PHOTO,
    /**
     * 特殊的浏览器，比如UC或者360
     */
    BROWSER_SPECIAL
}
