/*
 * Opens a screen where the user can grant permissions and, a second later, shows the guide over
 * it. accept picks a vendor-specific BaseIntentProvider using RomDetector, starts the intent that
 * provider builds, then schedules the provider's showGuide through a Handler. If any step throws,
 * it starts the app-details settings page instead and still schedules the guide when a provider
 * was created. Each nested provider tries vendor settings components in a fixed order, keeps the
 * first one canResolve accepts, and otherwise falls back to the app-details intent.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.special.utils.DeviceCheck;

public final class PermissionSettingsLauncher implements Callback<PermissionRequestConfig> {
    /**
     * Set to true by the delayed guide task once showGuide has run; volatile, so a read on another
     * thread sees that write.
     */
    public static volatile boolean guideShown;

    @Override
    public void accept(final PermissionRequestConfig config) {
        BaseIntentProvider base = null;
        try {
            // The checks run in this order and the first match wins, so a device that passes
            // isMiui gets the MIUI provider even if a later check would also pass. The providers
            // are inner classes, created with this launcher as their enclosing instance.
            if (RomDetector.isMiui()) {
                base = new MiuiIntentProvider();
            } else if (RomDetector.isHuawei()) {
                base = new HuaweiIntentProvider();
            } else if (RomDetector.isMeizu()) {
                base = new MeizuIntentProvider();
            } else if (RomDetector.isOppo()) {
                base = new OppoIntentProvider();
            } else if (RomDetector.isVivo()) {
                base = new VivoIntentProvider();
            } else if (RomDetector.isSamsung()) {
                base = new SamsungIntentProvider();
            } else {
                base = new BaseIntentProvider();
            }
            final Intent intent = base.createIntent(config);
            // startActivity can still throw here, for example ActivityNotFoundException or
            // SecurityException, which sends control to the fallback below.
            config.getContext().startActivity(intent);
            this.scheduleGuide(config, base);
        } catch (Exception ex) {
            // base is still null here if a RomDetector check threw, and scheduleGuide then does
            // nothing; a failure of this second start is swallowed and no guide is shown.
            try {
                config.getContext().startActivity(this.createAppDetailsIntent(config));
                this.scheduleGuide(config, base);
            } catch (Exception ex2) {
            }
        }
    }

    public void scheduleGuide(final PermissionRequestConfig config, final BaseIntentProvider provider) {
        if (provider != null) {
            // new Handler() binds to the calling thread's Looper, so accept must run on a thread
            // that has one, normally the main thread. The 1000 ms delay lets the settings screen
            // start first, so the guide opens on top of it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    provider.showGuide(config);
                    // The flag is set after showGuide whether the listener or the guide activity
                    // handled it.
                    PermissionSettingsLauncher.guideShown = true;
                }
            }, 1000L);
        }
    }

    /**
     * Builds the same app-details intent as BaseIntentProvider, so the fallback works even when no
     * provider was created.
     */
    private Intent createAppDetailsIntent(final PermissionRequestConfig config) {
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", config.getContext().getPackageName(), null));
        return intent;
    }

    /**
     * Samsung: one package-installer permission screen, otherwise app details.
     */
    public class SamsungIntentProvider extends BaseIntentProvider {
        @Override
        public Intent createIntent(PermissionRequestConfig config) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.samsung.android.packageinstaller", "com.android.packageinstaller.permission.ui.ManagePermissionsActivity"));
            return canResolve(config.getContext(), intent) ? intent : createAppDetailsIntent(config);
        }
    }

    public class VivoIntentProvider extends BaseIntentProvider {
        @Override
        public Intent createIntent(PermissionRequestConfig config) {
            // The packagename extra is set once and stays on the intent while the component is
            // swapped between the three candidates.
            Intent intent = new Intent();
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager");
            intent.putExtra("packagename", config.getContext().getPackageName());
            // When DeviceCheck.VivoUtils.isOs4() is true, the vendor screens are skipped and app
            // details are used directly.
            if (DeviceCheck.VivoUtils.isOs4()) {
                return createAppDetailsIntent(config);
            }
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity"));
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setComponent(new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.permission.ui.ManagePermissionsActivity"));
            return canResolve(config.getContext(), intent) ? intent : createAppDetailsIntent(config);
        }
    }

    public class OppoIntentProvider extends BaseIntentProvider {
        @Override
        public Intent createIntent(PermissionRequestConfig config) {
            // setClassName replaces the previous component on each try, so the four candidates are
            // tested one at a time, all carrying the same packageName extra.
            Intent intent = new Intent();
            intent.putExtra("packageName", config.getContext().getPackageName());
            intent.setClassName("com.coloros.securitypermission", "com.coloros.securitypermission.permission.singlepage.PermissionTabActivity");
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setClassName("com.color.safecenter", "com.color.safecenter.permission.floatwindow.FloatWindowListActivity");
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setClassName("com.oppo.safe", "com.oppo.safe.permission.PermissionAppListActivity");
            return canResolve(config.getContext(), intent) ? intent : createAppDetailsIntent(config);
        }
    }

    public class MeizuIntentProvider extends BaseIntentProvider {
        @Override
        public Intent createIntent(PermissionRequestConfig config) {
            // Meizu: an action plus an explicit component; if that does not resolve, app details
            // are used.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.putExtra("packageName", config.getContext().getPackageName());
            intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
            return canResolve(config.getContext(), intent) ? intent : createAppDetailsIntent(config);
        }
    }

    public class HuaweiIntentProvider extends BaseIntentProvider {
        @Override
        public Intent createIntent(PermissionRequestConfig config) {
            Intent intent = new Intent();
            // Huawei: three screens in the system manager package, tried in order.
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.notificationmanager.ui.NotificationManagmentActivity"));
            return canResolve(config.getContext(), intent) ? intent : createAppDetailsIntent(config);
        }
    }

    public class MiuiIntentProvider extends BaseIntentProvider {
        @Override
        public Intent createIntent(PermissionRequestConfig config) {
            // MIUI: tried first as an implicit intent by action alone, then restricted to the
            // security center package, then pinned to an explicit editor activity. The action and
            // the extra stay on the intent through all three tries.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", config.getContext().getPackageName());
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setPackage("com.miui.securitycenter");
            if (canResolve(config.getContext(), intent)) {
                return intent;
            }
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            return canResolve(config.getContext(), intent) ? intent : createAppDetailsIntent(config);
        }
    }
}
