/*
 * Runs a runtime permission request from inside a fragment and reports one PermissionEntity per
 * permission through a ResultListener. requestPermissions fills the shared permissionStates map
 * with entries that are already granted. It then either reports at once (below API 23, or when
 * nothing is missing) or asks the system for the rest with request code 1000.
 * onRequestPermissionsResult adds the system's answers to the same map and reports the whole map.
 * Permission checks on API 23 and later use the activity set in onAttach, so the fragment must be
 * attached first, and the listener must be set before requesting for results to arrive.
 */
package com.special.wifi.common.controls.dynamicpermissions.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PermissionFragment extends Fragment {
    private PermissionCallbacks.ResultListener resultListener;
    /**
     * Keyed by permission name. It is replaced on every requestPermissions call and merged into
     * when the system answers.
     */
    private Map<String, PermissionEntity> permissionStates;
    private Activity activity;

    public void setResultListener(PermissionCallbacks.ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    /**
     * Any exception is printed and swallowed, so a failing request produces no callback.
     */
    public void requestPermissions(String... permissions) {
        try {
            permissionStates = new HashMap<String, PermissionEntity>();
            // Below API 23, permissions are granted at install, so every entry is marked state 4
            // without checking.
            if (Build.VERSION.SDK_INT < 23) {
                for (String permission : permissions) {
                    PermissionEntity entity = new PermissionEntity();
                    entity.setPermissionName(permission);
                    entity.setPermissionState(4);
                    permissionStates.put(permission, entity);
                }
                if (resultListener != null) {
                    Map<String, PermissionEntity> resultMap = removeInvalidEntries(permissionStates);
                    // The listener is called only with a non-empty map; an empty permissions array
                    // therefore produces no callback at all.
                    if (resultMap != null && resultMap.size() != 0) {
                        resultListener.setResultListener(resultMap);
                    }
                }
                return;
            }
            // Example: with camera granted and location not, camera is stored now as state 2 and
            // only location goes to the system dialog.
            List<String> deniedPermissions = new ArrayList<>();
            for (String permissionName : permissions) {
                if (isPermissionGranted(permissionName)) {
                    PermissionEntity entity = new PermissionEntity();
                    entity.setPermissionName(permissionName);
                    entity.setPermissionState(2);
                    permissionStates.put(permissionName, entity);
                } else {
                    deniedPermissions.add(permissionName);
                }
            }
            // Everything is already granted, so the result is reported immediately and no system
            // dialog appears.
            if (deniedPermissions.size() == 0) {
                if (resultListener != null) {
                    Map<String, PermissionEntity> resultMap = removeInvalidEntries(permissionStates);
                    if (resultMap != null && resultMap.size() != 0) {
                        resultListener.setResultListener(resultMap);
                    }
                }
                return;
            }
            requestRuntimePermissions(deniedPermissions.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    public boolean isPermissionGranted(String permissionName) {
        return Build.VERSION.SDK_INT < 23 || PermissionChecker.checkSelfPermission(activity, permissionName) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions(String... permissions) {
        // The code 1000 must match the check in onRequestPermissionsResult, where the system
        // delivers the answer for this fragment.
        requestPermissions(permissions, 1000);
    }

    /**
     * Throws IllegalArgumentException if any given permission is absent from the manifest's
     * requested permissions. When the manifest declares none, it throws unless the argument list
     * is empty. A missing package is only logged.
     */
    public void assertPermissionsInManifest(String... permissions) {
        PackageManager pm = activity.getPackageManager();
        if (pm != null) {
            try {
                String[] permissionsInManifest = pm.getPackageInfo(activity.getPackageName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (permissionsInManifest != null) {
                    List<String> listPermissionsInManifest = Arrays.asList(permissionsInManifest);
                    if (!listPermissionsInManifest.containsAll(Arrays.asList(permissions))) {
                        throw new IllegalArgumentException("please register the permissions in manifest...");
                    }
                } else {
                    if (permissions.length != 0) {
                        throw new IllegalArgumentException("please register the permissions in manifest...");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("DynamicPermission", "haveRegisteredPermissionInManifest", e);
            }
        }
    }

    private boolean isPermissionPermanentlyDenied(String permissionName) {
        // Called only after a denial: if no rationale may be shown, the denial is treated as
        // permanent.
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Answers arriving after the activity is gone or finishing are dropped without a
            // callback.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Other request codes and mismatched result arrays are ignored.
            if (1000 == requestCode
                    && permissions.length == grantResults.length) {
                for (int i = 0; i < permissions.length; i++) {
                    String permissionName = permissions[i];
                    int grantResult = grantResults[i];
                    PermissionEntity entity = new PermissionEntity();
                    entity.setPermissionName(permissionName);
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        entity.setPermissionState(2);
                        if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        } else if (permissionName.equals(Manifest.permission.READ_PHONE_STATE)) {
                        }
                    } else if (isPermissionPermanentlyDenied(permissionName)) {
                        // Denied, and the system will no longer show the dialog for it.
                        entity.setPermissionState(3);
                    } else {
                        // Denied, but a later request can still show the dialog.
                        entity.setPermissionState(1);
                    }
                    // permissionStates is null only if requestPermissions never ran on this
                    // instance; the answers are then neither stored nor reported.
                    if (permissionStates != null) {
                        permissionStates.put(permissionName, entity);
                    }
                }
                if (resultListener != null) {
                    // The reported map also holds the entries granted before the dialog, e.g.
                    // camera at state 2 alongside location's outcome.
                    final Map<String, PermissionEntity> states = removeInvalidEntries(permissionStates);
                    if (states != null && states.size() != 0) {
                        resultListener.setResultListener(states);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes, in place, entries with an empty key or a null value and returns the same map; a
     * null map is returned as null.
     */
    private Map<String, PermissionEntity> removeInvalidEntries(Map<String, PermissionEntity> statusMap) {
        try {
            if (statusMap != null && statusMap.size() != 0) {
                Set<Map.Entry<String, PermissionEntity>> hashMap = statusMap.entrySet();
                Iterator<Map.Entry<String, PermissionEntity>> iterator = hashMap.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PermissionEntity> m = iterator.next();
                    String key = m.getKey();
                    PermissionEntity value = m.getValue();
                    if (TextUtils.isEmpty(key) || value == null) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusMap;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
