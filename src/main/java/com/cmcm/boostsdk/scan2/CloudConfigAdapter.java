/*
 * Supplies typed configuration values to the power-scan engine by forwarding each section/key
 * lookup to a SettingsReader once one has been set. Until setCloudConfig is called, or after it is
 * given null, every getter returns the caller's default unchanged. All four getters follow the
 * same steps: start from the default, optionally log, then replace it with the reader's answer.
 */
package com.cmcm.boostsdk.scan2;

import android.content.Context;
import android.util.Log;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.cmcm.boostsdk.app.api.SettingsReader;
import com.cmcm.powerscan.PowerCloudConfig;

public class CloudConfigAdapter extends PowerCloudConfig.CloudValueProvider {

    private Context context = null;
    /**
     * Set after construction and checked on every call, so a reader can be attached or swapped at
     * any time after the adapter is created.
     */
    private SettingsReader cloudConfig = null;

    public CloudConfigAdapter(Context context) {
        this.context = context;
    }

    public void setCloudConfig(SettingsReader cloudConfig) {
        this.cloudConfig = cloudConfig;
    }

    @Override
    public int getInt(String strSection, String strKey, int nDefault) {
        int cloudResult = nDefault;
        // Logging runs before the lookup, so the cloudResult printed here is always the default
        // and never the reader's answer.
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", " strSection = " + strSection + " , strKey = " + strKey
                    + " , nDefault = " + nDefault + " , cloudResult = " + cloudResult);
        }

        // Without a reader the default passes straight through; with one, the reader receives the
        // same nDefault and its own default handling decides the result.
        if (cloudConfig != null) {
            cloudResult = cloudConfig.getInt(strSection, strKey, nDefault);
        }
        return cloudResult;
    }

    @Override
    public long getLong(String strSection, String strKey, long lDefault) {
        long cloudResult = lDefault;
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", " strSection = " + strSection + " , strKey = " + strKey
                    + " , lDefault = " + lDefault + " , cloudResult = " + cloudResult);
        }

        if (cloudConfig != null) {
            cloudResult = cloudConfig.getLong(strSection, strKey, lDefault);
        }
        return cloudResult;
    }

    @Override
    public String getString(String strSection, String strKey, String strDefault) {

        String cloudResult = strDefault;
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", " strSection = " + strSection + " , strKey = " + strKey
                    + " , strDefault = " + strDefault + " , cloudResult = " + cloudResult);
        }

        // Strings work the same way; a null strDefault comes back as null when no reader is set.
        if (cloudConfig != null) {
            cloudResult = cloudConfig.getString(strSection, strKey, strDefault);
        }
        return cloudResult;
    }

    @Override
    public boolean getBoolean(String strSection, String strKey, boolean bDefault) {
        boolean cloudResult = bDefault;
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", " strSection = " + strSection + " , strKey = " + strKey
                    + " , bDefault = " + bDefault + " , cloudResult = " + cloudResult);
        }

        if (cloudConfig != null) {
            cloudResult = cloudConfig.getBoolean(strSection, strKey, bDefault);
        }
        return cloudResult;
    }
}
