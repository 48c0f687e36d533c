package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Default provider of the permission-settings intent and of the follow-up guide. createIntent
 * opens the system app-details page for the calling package, and showGuide either hands the config
 * to its listener or starts WifiSystemSettingGuideActivity. The vendor providers in
 * PermissionSettingsLauncher override createIntent and use canResolve to test each candidate
 * screen.
 */
public class BaseIntentProvider {
    public Intent createIntent(PermissionRequestConfig config) {
        return createAppDetailsIntent(config);
    }

    public void showGuide(PermissionRequestConfig config) {
        if (config==null){
            return;
        }
        // A listener set on the config takes over the guide entirely; the guide activity is then
        // not started.
        if (config.getListener()!=null){
            config.getListener().onPermissionConfigReady(config);
            return;
        }
        Bundle params = new Bundle();
        // These three keys are the ones WifiSystemSettingGuideActivity reads: the title, the
        // permission labels it lists (PermissionRequestBuilder stores labels in the denied list)
        // and the raw permission names.
        params.putString("key_tips_title", config.getRationale());
        params.putStringArrayList("key_tips_content", config.getDeniedPermissions());
        params.putStringArrayList("key_permission_names", config.getNeverAskPermissions());
        WifiSystemSettingGuideActivity.start(config.getContext(),  params);
    }

    boolean canResolve(@NonNull Context context, @NonNull Intent intent) {
        PackageManager manager = context.getPackageManager();
        // True only when at least one activity matches the intent under MATCH_DEFAULT_ONLY; a
        // missing PackageManager gives false.
        return manager != null && manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    Intent createAppDetailsIntent(final PermissionRequestConfig config) {
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package: URI naming this app selects its own details page.
        intent.setData(Uri.fromParts("package", config.getContext().getPackageName(), null));
        return intent;
    }
}
