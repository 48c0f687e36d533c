/*
 * Supplies the cloud-config library with app identity and a small key-value store. The channel
 * name, package name, launcher name, signing signature and a fixed config version come from app
 * utilities. The put/get pairs go straight to the shared AppPrefs store, so a value written by
 * putCfgString or putCfgLong is read back by the matching getter. isEnabled always reports false
 * and getCfgStringC returns null.
 */
package com.special.cloud;

import android.text.TextUtils;

import com.drarivik.cloudconfig.prefs.ConfigSource;
import com.special.base.application.BaseApplication;
import com.special.common.break_animation.ActivityLauncher;
import com.special.common.prefs.AppPrefs;
import com.special.common.version.AppStorage;
import com.special.utils.SystemUtils;

public class AppInfoProvider implements ConfigSource {

    @Override
    public String getChannelName() {
        // Spaces are stripped, so a channel of "a b" is reported as "ab". A null or empty channel
        // yields an empty string, never null.
        String strb = AppStorage.getChannelName();
        String returnStrb = "";
        if (!TextUtils.isEmpty(strb)) {
            returnStrb = strb.replace(" ", "");
        } else {
            returnStrb = "";
        }
        return returnStrb;
    }

    @Override
    public String getCfgStringC() {
        return null;
    }

    @Override
    public String getPackageName() {
        return BaseApplication.getAppContext().getPackageName();
    }

    @Override
    public String getLauncherName() {
        return ActivityLauncher.getLauncherName();
    }

    @Override
    public String getJuheConfigString() {
        return com.cmcm.ad.data.dataProviderCoordinator.juhe.provider.JuheDataProvider.getInstance().getConfigString();
    }

    @Override
    public String getConfigVersion() {
        // The version is a fixed constant and is not read from storage or from the cloud.
        return "21";
    }

    @Override
    public String getCfgStringA() {
        String sign = "";
        // Any failure while reading the signature is printed and swallowed, so the result stays
        // the empty string.
        try {
            sign = SystemUtils.getSignature(BaseApplication.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }

    @Override
    public void putCfgString(String key, String value) {
        AppPrefs.getInstance().putString(key, value);
    }

    @Override
    public String getCfgString(String key, String defaultvalue) {
        return AppPrefs.getInstance().getString(key,defaultvalue);
    }

    @Override
    public void putCfgLong(String key, Long value) {
        AppPrefs.getInstance().putLong(key, value);
    }

    @Override
    public long getCfgLong(String key, long defaultvalue) {
        return AppPrefs.getInstance().getLong(key,defaultvalue);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }


}
