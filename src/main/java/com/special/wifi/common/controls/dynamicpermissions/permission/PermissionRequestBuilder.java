/*
 * Turns permission names into a PermissionRequestConfig made of a formatted guide title, the
 * readable label of each permission and a copy of the raw names. Labels come from a static map
 * that each constructor call refills from the given context's string resources, so all instances
 * share it and the strings from the latest construction win. Both build helpers reject an empty
 * name list or any name missing from the map.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.alterel.wifi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PermissionRequestBuilder {
    private Context context;
    /**
     * Keys are permission names and values are display labels. The fine and coarse location
     * permissions both map to the same location string, so asking for both shows that label twice.
     */
    private static final Map<String, String> permissionLabels = new HashMap<>();

    /**
     * Each call writes the same eleven keys again, overwriting earlier values; this class adds no
     * other keys.
     */
    PermissionRequestBuilder(Context context) {
        this.context = context;
        permissionLabels.put(Manifest.permission.CAMERA, context.getResources().getString(R.string.permission_camera));
        permissionLabels.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getResources().getString(R.string.permission_storage));
        permissionLabels.put(Manifest.permission.ACCESS_FINE_LOCATION, context.getResources().getString(R.string.permission_location));
        permissionLabels.put(Manifest.permission.RECORD_AUDIO, context.getResources().getString(R.string.permission_record_audio));
        permissionLabels.put(Manifest.permission.READ_PHONE_STATE, context.getResources().getString(R.string.permission_phone_state));
        permissionLabels.put(Manifest.permission.SYSTEM_ALERT_WINDOW, context.getResources().getString(R.string.permission_alert_window));
        permissionLabels.put("com.drarivik.borwser_fast.show_on_lockscreen", context.getResources().getString(R.string.permission_show_on_lockscreen));
        permissionLabels.put(Manifest.permission.READ_CONTACTS, context.getResources().getString(R.string.permission_phone_call_log));
        permissionLabels.put(Manifest.permission.SEND_SMS, context.getResources().getString(R.string.permission_phone_send_message));
        permissionLabels.put(Manifest.permission.ACCESS_COARSE_LOCATION, context.getResources().getString(R.string.permission_location));
        permissionLabels.put(Manifest.permission.CALL_PHONE, context.getResources().getString(R.string.permission_call));
        // 其他权限，需要另外添加标签
    }

    @NonNull
    public PermissionRequestConfig build(Context context, String... names) {
        PermissionRequestConfig config = new PermissionRequestConfig(context);
        // buildGuideTitle runs first, so an empty or unmapped name list fails there with
        // IllegalArgumentException before any labels are looked up.
        config.setRationale(buildGuideTitle(names));
        config.setDeniedPermissions(getPermissionLabels(names));
        ArrayList<String> neverAskPermissions = new ArrayList<>();
        // Arrays.asList gives a fixed-size view of the varargs array; copying it into a new
        // ArrayList gives the config its own resizable list.
        neverAskPermissions.addAll(Arrays.asList(names));
        config.setNeverAskPermissions(neverAskPermissions);
        return config;
    }

    /**
     * 功能作用：获取权限的标签 没有权限或权限没有标签时报异常，可以在构造方法中添加标签
     */
    private ArrayList<String> getPermissionLabels(String[] names) {
        // Labels come out in the order of names with duplicates kept: {CAMERA, CAMERA} gives the
        // camera label twice.
        ArrayList<String> result = new ArrayList<>();
        if (names == null || names.length == 0) {
            throw new IllegalArgumentException("please put in permissionNames");
        }
        for (String name : names) {
            if (!permissionLabels.containsKey(name)) {
                throw new IllegalArgumentException("Please map the permission name and prompt");
            }
            result.add(permissionLabels.get(name));
        }
        return result;
    }

    /**
     * 功能作用：构建引导字符串 没有权限或权限没有标签时报异常，可以在构造方法中添加标签
     */
    private String buildGuideTitle(String... names) {
        // With no context there are no resources to format with, so a fixed title is returned and
        // the name checks below are skipped.
        if (context == null) {
            return "需要权限";
        }

        StringBuilder strBuilder = new StringBuilder();
        if (names == null || names.length == 0) {
            throw new IllegalArgumentException("please put in permissionNames");
        }

        final int perLength = names.length;
        int i = 0;
        for (String name : names) {
            if (!permissionLabels.containsKey(name)) {
                throw new IllegalArgumentException("Please map the permission name and prompt");
            }
            strBuilder.append(permissionLabels.get(name));
            // i is incremented before the comparison, so a comma follows every label but the last:
            // three names give "a,b,c", with no trailing comma and no spaces.
            if (++i != perLength) {
                strBuilder.append(",");
            }
        }

        // The joined labels are the single argument passed to String.format with the
        // permission_guide_title_formatting resource as the pattern.
        return String.format(context.getResources().getString(R.string.permission_guide_title_formatting), strBuilder.toString());
    }
}
