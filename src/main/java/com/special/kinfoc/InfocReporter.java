/*
 * Sets up InfocManager for the application and forwards named events to it. init makes the
 * configuration calls first: logging off, multi-process mode, save-only and auto-start. It then
 * builds the common values and passes them to InfocManager.init under the "cm_public" name. The
 * common values come from DeviceInfo, the caller's product id and channel, the carrier name and
 * the time-zone offset. They are read once, at init time.
 */
package com.special.kinfoc;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import com.cm.base.infoc.InfocManager;
import com.device.carrier.util.CarrierInfo;

import java.util.TimeZone;

public class InfocReporter {

    public static void reportEvent(String name, String text, boolean immediate) {
        // The immediate flag is passed through unchanged to the manager.
        InfocManager.reportWithString(name, text, immediate);
    }

    public static void init(Application application, boolean debug, String productId, String channel) {
        InfocManager.setLogEnabled(false);
        InfocManager.setSessionId("https://report.example");
        InfocManager.startMultiProcessMode(application.getApplicationContext(), debug);
        InfocManager.setSaveOnly(true);
        InfocManager.setAutoStart(true);
        ContentValues commonValues = buildCommonValues(application.getApplicationContext(), productId, channel);
        InfocManager.init(application, "cm_public", commonValues, 11, null);
    }

    /**
     * The keys are fixed, and each value keeps the type of its getter, e.g. mcc as a short and
     * root2 as a byte.
     */
    private static ContentValues buildCommonValues(Context ctx, String productId, String channel) {
        ContentValues commonValues = new ContentValues();
        commonValues.put("uuid", DeviceInfo.getUuid());
        commonValues.put("ver", DeviceInfo.getVersion(ctx));
        commonValues.put("mcc", DeviceInfo.getMcc());
        commonValues.put("mnc", DeviceInfo.getMnc());
        commonValues.put("cl", DeviceInfo.getCarrier());
        commonValues.put("cn", channel);
        commonValues.put("prodid", productId);
        commonValues.put("xaid", DeviceInfo.getXaid(ctx));
        commonValues.put("root2", DeviceInfo.getRootFlag());
        commonValues.put("capi", DeviceInfo.getSdkInt());
        commonValues.put("brand2", DeviceInfo.getBrand());
        commonValues.put("model2", DeviceInfo.getModel());
        commonValues.put("serial2", DeviceInfo.getSerial());
        // Unlike "cl", which DeviceInfo always leaves empty, "cn2" holds the carrier name
        // CarrierInfo reads from the context.
        commonValues.put("cn2", CarrierInfo.getCarrierName(ctx));
        commonValues.put("rom", DeviceInfo.getRom());
        commonValues.put("rom_ver", DeviceInfo.getRomVersion());
        commonValues.put("host_ver", DeviceInfo.getHostVersion());
        commonValues.put("plugin_vers", DeviceInfo.getPluginVersions());
        commonValues.put("built_chnelid", DeviceInfo.getBuiltChannel());
        commonValues.put("iid", DeviceInfo.getIid());
        // The device zone's offset from UTC in whole hours, e.g. 8 in China.
        commonValues.put("utc", (byte) (TimeZone.getDefault().getRawOffset() / 3600000));
        commonValues.put("accountid", DeviceInfo.getAccountId());
        return commonValues;
    }
}
