/*
 * Declares one handler per permission kind in the one-key fix list, each given the rule of the
 * tapped row, plus onBack for leaving the list. A caller picks the method from the rule's type id
 * and passes that rule on. OneKeyPermissionActivity dispatches this way to its FixPermissionTool
 * and calls onBack before its own back handling.
 */
package com.alterel.security.accessibilitysuper.onekeyfixpermissions;

import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionRuleBean;

/**
 * The one-key fix list's rows, one per permission kind, and leaving the list.
 */
public interface IClickFixPermissionItem {
    void onClickRecentlyLockPermission(PermissionRuleBean bean);

    void onClickScreenLockShowPermission(PermissionRuleBean bean);

    void onClickInstalledAppListPermission(PermissionRuleBean bean);

    void onClickFloatWindowPermission(PermissionRuleBean bean);

    void onClickNotificationPermission(PermissionRuleBean bean);

    void onClickModifySystemSettings(PermissionRuleBean bean);

    void onClickStoragePermission(PermissionRuleBean bean);

    void onClickDozeWhiteListPermission(PermissionRuleBean bean);

    void onClickPhoneStatePermission(PermissionRuleBean bean);

    void onClickAppUsageInfoPermission(PermissionRuleBean bean);

    void onClickShortCutPermission(PermissionRuleBean bean);

    void onClickAutoStartPermission(PermissionRuleBean bean);

    void onClickOverlayWindowPermission(PermissionRuleBean bean);

    void onClickAccessibilityPermission(PermissionRuleBean bean);

    /**
     * This is a separate entry from onClickScreenLockShowPermission: OneKeyPermissionActivity
     * sends type 24 here and type 17 to the other.
     */
    void onClickScreenLockShowPermissionNew(PermissionRuleBean bean);

    void onClickPackageInstallsPermission(PermissionRuleBean bean);

    void onClickPackageAllowNotificationPermission(PermissionRuleBean bean);

    void onClickBatterySavePermission(PermissionRuleBean bean);

    void onClickCameraPermission(PermissionRuleBean bean);

    void onClickBackgroundPopupWindowPermission(PermissionRuleBean bean);

    /**
     * It takes no rule because it is about leaving the list, not about a row.
     */
    void onBack();
}
