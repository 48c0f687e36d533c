/*
 * Routes an ad's app install through the vendor app market instead of the normal download path.
 * tryInstallViaMiui applies three gates: the device check, a config switch and a configured list
 * of position ids. It then builds a VIEW intent aimed at the market package from a URL in the ad's
 * extra JSON. Only after the intent resolves and starts does it register the install-result
 * receiver and record the ad's params under its package name, so the manager can match the later
 * broadcast.
 */
package com.cmcm.ad.ui.util.miui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.interfaces.TypedSettings;
import com.cmcm.ad.provider.api.AdParams;
import com.cmcm.ad.util.system.RomUtils;
import com.special.base.application.BaseApplication;

import org.json.JSONObject;

public class MiuiShopHelper {

    private  static Intent buildMarketIntent(AdItem adItem) {
        // Any failure, such as extra that is not valid JSON, is caught and yields null.
        try {
            String extra = adItem.getExtra();
            JSONObject json = new JSONObject(adItem.getExtra());
            // isNull is true both for a missing key and for a JSON null value.
            if (!json.isNull("miui_download_url") && !TextUtils.isEmpty(extra)) {
                String downloadUrl = json.getString("miui_download_url");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setPackage("com.xiaomi.market");
                intent.setData(Uri.parse(downloadUrl));
                return intent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean tryInstallViaMiui(AdItem adItem, AdParams params) {

        if (RomUtils.isXiaomiDevice() &&
                isMiuiShopEnabled() &&
                isShopPosId(String.valueOf(params.getPosId()))) {
            final Intent marketIntent = buildMarketIntent(adItem);
            // Returns false without registering anything when the extra has no URL, no activity
            // resolves the intent, or starting it throws.
            if (marketIntent != null && launchIntent(marketIntent)) {
                MiuiShopManager.getInstance().registerInstallReceiver();
                MiuiShopManager.getInstance().putAd(adItem.getPackageName(),params);
                return true;
            }
        }
        return false;
    }

    private static boolean isShopPosId(String posId) {
        // Entries are trimmed before an exact match, so "108287, 108288" still matches pos id
        // 108288, while a partial id such as "10828" does not.
        for (String id : getShopPosIds().split(",")) {
            if (id.trim().equals(posId)) return true;
        }
        return false;
    }

    /** 启动某个intent */
    private static boolean launchIntent(Intent intent) {
        // Checked first so that an unresolvable intent returns false before any start is
        // attempted.
        if (!canResolveIntent(BaseApplication.getAppContext(), intent)) return false;
        try {
            Activity activity = MiuiShopManager.getInstance().getCurrentActivity();
            if (activity != null && (activity instanceof Activity)) {
                activity.startActivity(intent);
            }
            else {
                // Starting from the application context needs NEW_TASK. CLEAR_TASK also clears any
                // existing task the activity would join.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseApplication.getAppContext().startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        if (context == null || intent == null) return false;
        try {
            // MATCH_DEFAULT_ONLY limits the match to activities declaring CATEGORY_DEFAULT, which
            // are the ones startActivity can reach for an implicit intent.
            if (context.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                return true;
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        // Exceptions and Errors from the package manager are swallowed and reported as not
        // resolvable.
        return false;
    }


    public static String getShopPosIds() {
        // This default list is used when no config provider exists or the setting comes back null.
        String shopPisIds = "108287,108288";
        TypedSettings typedSettings = AdSdkManager.getInstance().getConfigProvider();
        if (typedSettings != null) {
            shopPisIds = typedSettings.getStringSetting(1,
                    "miui_shop_section", "show_miui_shop_posid", shopPisIds);
        }
        if (shopPisIds == null) {
            shopPisIds = "108287,108288";
        }
        return shopPisIds;
    }


    /**
     * With no config provider the feature is off; with a provider it defaults to on when the
     * setting is absent.
     */
    public static boolean isMiuiShopEnabled() {
        TypedSettings typedSettings = AdSdkManager.getInstance().getConfigProvider();
        if (typedSettings == null) {
            return false;
        }
        return typedSettings.getBooleanSetting(1,
                "miui_shop_section",
                "is_use_miui_shop", true);
    }



}
