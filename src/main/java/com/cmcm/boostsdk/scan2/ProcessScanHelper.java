/*
 * Static helpers that turn the engine's ProcessModel results into CleanOptions entries keyed by
 * package name, and that build a configured PowerScanController. createBoostTask copies
 * debugEnabled into the engine's debug flag and wraps the timing config in a BoostEngineConfig
 * plus a CloudConfigAdapter. It then has the controller build its scan settings. fillProcessInfo
 * copies every model field. updateFromLocalScan, syncProcessMap and buildProcessInfo rely on it,
 * while refreshProcessInfo copies only the check, keep and strategy fields onto an existing entry.
 * The caller owns the package-keyed maps, and they are changed in place.
 */
package com.cmcm.boostsdk.scan2;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.BoostEngine;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.cmcm.boostsdk.app.api.AppOpenObserver;
import com.cmcm.boostsdk.app.api.SettingsReader;
import com.cmcm.boostsdk.app.timing.DefaultTimingConfig;
import com.cmcm.boostsdk.memory.CleanOptions;
import com.cmcm.boostsdk.util.AppUtils;
import com.cmcm.powerscan.PowerScanController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ProcessScanHelper {
    /**
     * Set on the first createBoostTask call that passes the null config check, so the "boost"
     * version line is logged only once while the class stays loaded.
     */
    private static boolean versionLogged = false;

    /**
     * Has no effect on its own; syncDebugFlag copies it into the engine, and createBoostTask calls
     * that on every run.
     */
    public static boolean debugEnabled = false;

    public static final void syncDebugFlag() {
        ProcCloudDefine.DEBUG = debugEnabled;
    }

    /**
     * Existing entries keep their fields and get only their cache size and, when setname is true,
     * their label refreshed. Packages not yet in the map are added and filled in full. Nothing is
     * removed, and a null map or list makes the call a no-op.
     */
    public static void updateFromLocalScan(HashMap<String, CleanOptions> map, List<ProcessModel> basicInfoList, boolean setname, int id) {
        if (map == null || basicInfoList == null) {
            return;
        }
        for (ProcessModel model : basicInfoList) {
            if (model == null || TextUtils.isEmpty(model.getPkgName())) {
                continue;
            }

            final CleanOptions temp = map.get(model.getPkgName());
            CleanOptions item = temp;
            if (item == null) {
                item = new CleanOptions();
                map.put(model.getPkgName(), item);
                // fillProcessInfo already sets the label and cache size, so for a new entry the
                // lines below write those again from the same model.
                fillProcessInfo(item, model, id);
            }

            // Runs for new and existing entries alike, so the cache size always holds this scan's
            // memory value.
            item.setCacheSize(model.getMemory());
            if (setname) {
                String title = model.getTitle();
                // When the model has no title, the looked-up label is written back into the model
                // too, so a later pass over the same model skips the lookup.
                if (title == null || title.isEmpty()) {
                    title = AppUtils.getAppLabel(model.getPkgName(), null);
                    model.setTitle(title);
                }
                item.setLabel(title);
            }

            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud", "local_scan_finish, "
                        + "pkg:" + model.getPkgName()
                        + ", title:" + (item.getDisplayName() != null ? item.getDisplayName() : "")
                        + ", check:" + item.isChecked()
                        + ", keep:" + item.getKeep()
                        + ", from:" + item.getSource()
                );
            }
        }
    }

    /**
     * Makes processmap mirror currentprocesslist. Each listed package is filled again from its
     * model, reusing the existing entry when there is one, and then packages missing from the list
     * are dropped. A null argument makes the call a no-op.
     */
    public static void syncProcessMap(HashMap<String, CleanOptions> processmap, List<ProcessModel> currentprocesslist, int id) {
        if (processmap == null || currentprocesslist == null) {
            return;
        }

        HashSet<String> currentapps = new HashSet<String>();
        for (ProcessModel model : currentprocesslist) {
            if (model == null || TextUtils.isEmpty(model.getPkgName())) {
                continue;
            }

            currentapps.add(model.getPkgName());

            CleanOptions item = processmap.get(model.getPkgName());
            if (item == null) {
                item = new CleanOptions();
                processmap.put(model.getPkgName(), item);
            }

            fillProcessInfo(item, model, id);
        }

        // remove entries that are no longer in the process list
        if (currentapps.size() != processmap.size()) {
            // Keys are collected first and removed afterwards, because removing from a HashMap
            // while iterating its entrySet would throw ConcurrentModificationException.
            List<String> removelist = new ArrayList<String>();
            for (Map.Entry<String, CleanOptions> entry : processmap.entrySet()) {
                if (entry == null) {
                    continue;
                }

                final String pkgName = entry.getKey();
                // A null or empty key is never put in removelist, so such an entry stays in the
                // map.
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }

                if (!currentapps.contains(pkgName)) {
                    removelist.add(pkgName);
                }
            }

            if (removelist.size() > 0) {
                for (String pkg : removelist) {
                    processmap.remove(pkg);
                }
            }
        }
    }

    /**
     * Returns false only when either argument is null. Otherwise it overwrites info's scalar
     * fields from the model, appends the model's lists to info, and returns true.
     */
    public static boolean fillProcessInfo(CleanOptions info, ProcessModel model, int id) {
        if (info == null || model == null) {
            return false;
        }

        info.setScanType(id);
        info.setRange(model.getResult(), model.getResultFrom());
        info.setPkgStatus(model.getPkgStatus());
        // A kill level other than the three tested leaves level null, and null is what setRootMode
        // receives.
        CleanOptions.RootMode level = null;
        if (model.getKillLevel() == ProcessModel.KILL_LEVEL.UNABLE) {
            level = CleanOptions.RootMode.UNABLE;
        } else if (model.getKillLevel() == ProcessModel.KILL_LEVEL.WITH_ROOT) {
            level = CleanOptions.RootMode.WITH_ROOT;
        } else if (model.getKillLevel() == ProcessModel.KILL_LEVEL.WITHOUT_ROOT) {
            level = CleanOptions.RootMode.WITHOUT_ROOT;
        }
        info.setRootMode(level);

        info.setServicesCount(model.getServicesCount());
        info.setLastUsed(model.getRecentestlastActivityTime());
        info.setUid(model.getUid());
        info.setChecked(model.isChecked());
        info.setIgnoreMark(model.getIgnoreMark());
        info.setId(model.getId());
        info.setName(model.getPkgName());
        info.setLabel(model.getTitle());
        info.setCacheSize(model.getMemory());
        info.setAccountStatus(model.getAccoutStatus());
        info.setKind(model.getAppFlags());
        info.setCertMd5(model.getCertMd5());
        info.setVersionCode(model.getVersionCode());
        info.setCleanStrategy(model.getCleanStrategy());
        info.setCleanStrategySource(model.getCleanStrategySource());
        info.setDefaultMode(model.getDefaultStrategy());

        int usercheck;
        // userset clean strategy
        if ((usercheck = model.getUserCheck()) > 0) {
            info.applyCheck(usercheck == 1);
        }

        info.setCloudCheckReason(model.getCloudCheckReason());
        info.setCheckReason(model.getCheckReason());
        info.setKeepReason(model.getKeepReason());
        info.setDependUid(model.getDependUid());

        info.setAppLastUpdateTimeMs(model.getAppLastUpdateTimeMS());

        info.system = model.mbSystemSignaturesApp;
        info.type = model.type;
        info.setHiddenFlag(model.mIsHide);
        info.hasMemory = model.mHasMemory;

        // service info
        final ArrayList<ComponentName> servicelist = model.getServComponentList();
        // A null list is skipped. Components are added to whatever info already holds rather than
        // replacing it, and the bound package names below are handled the same way.
        if (servicelist != null) {
            for (ComponentName component : servicelist) {
                info.addComponent(component);
            }
        }
        // service bind package name
        final List<String> bindlist = model.getBindServPkgNames();
        if (bindlist != null) {
            for (String pkg : bindlist) {
                info.addPackageName(pkg);
            }
        }
        info.setOomAdj(model.getOOMADJ());

        final ArrayList<Integer> pidList = model.getPidList();
        // Null entries in the pid and state lists are skipped, so none is passed to addLockedId or
        // addPendingId.
        if (pidList != null) {
            for (Integer pid : pidList) {
                if (pid != null) {
                    info.addLockedId(pid);
                }
            }
        }

        // process state
        final ArrayList<Integer> stateList = model.getProcStates();
        if (stateList != null) {
            for (Integer state : stateList) {
                if (state != null) {
                    info.addPendingId(state);
                }
            }
        }

        // process importance
        int importanceReason = model.getImportanceReason();
        // The reason code is read once and used both as the stored reason and to look up its name.
        info.setImportanceValue(model.getImportanceValue());
        info.setImportanceReason(importanceReason);
        info.setExistForegroundService(model.isExistForcegroundService());
        info.setImportanceReasonName(model.getImportanceReasonName(importanceReason));

        return true;
    }

    /**
     * Returns null for a null model; otherwise it returns a new entry filled by fillProcessInfo.
     */
    public static CleanOptions buildProcessInfo(ProcessModel model, int id) {
        if (model == null) {
            return null;
        }

        CleanOptions info = new CleanOptions();
        if (!fillProcessInfo(info, model, id)) {
            return null;
        }

        return info;
    }

    /**
     * Returns null when timingConfig is null or AppUtils has no context; otherwise it returns a
     * controller whose scan settings are already built. tmpchannel becomes the config's checkCode,
     * which picks the channel id and key. The controller's last argument is true only when id is
     * 3.
     */
    public static PowerScanController createBoostTask(DefaultTimingConfig timingConfig, int id, ScanStats appInitializer, AppOpenObserver appOpenObserver, IWhiteListsWrapper wlh, SettingsReader reader, int tmpchannel) {
        if (timingConfig == null) {
            return null;
        }

        // Runs before the debug check so the log below follows the current debugEnabled value.
        syncDebugFlag();

        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", "cmboostengine_version:" + BoostEngine.getVersionCode());
        }

        if (!versionLogged) {
            versionLogged = true;
            Log.d("boost", "ver:" + BoostEngine.getVersionCode());
        }

        Context context = AppUtils.getContext();
        if (context == null) {
            return null;
        }

        CloudConfigAdapter cloud = new CloudConfigAdapter(context);

        // scanAllowed is fixed at false, so isUseDataManager always returns false. The cloud flag
        // is true only when both cloudEnabled and cloudAllowed are true. priority is returned as
        // getTaskType and enabledFlag as isCheckLastApp.
        BoostEngineConfig config = new BoostEngineConfig(context, timingConfig.priority, timingConfig.reportType, false,
                timingConfig.cloudEnabled && timingConfig.cloudAllowed,
                timingConfig.lazyLoad, timingConfig.enabledFlag, appInitializer, tmpchannel);
        config.setDependencies(appOpenObserver, wlh);
        cloud.setCloudConfig(reader);

        PowerScanController task = new PowerScanController(context, config, cloud, id == 3);
        task.buildScanSetting();
        return task;
    }

    /**
     * Changes only the hidden, checked, keep, strategy and check-reason fields of an entry already
     * in the map. Returns null when the package has no entry or the input is null or unnamed, and
     * never adds an entry.
     */
    public static CleanOptions refreshProcessInfo(HashMap<String, CleanOptions> boostResultMap, ProcessModel model) {
        if (boostResultMap == null || model == null || TextUtils.isEmpty(model.getPkgName())) {
            return null;
        }

        CleanOptions item = boostResultMap.get(model.getPkgName());
        if (item != null) {
            item.setHiddenFlag(model.mIsHide);
            item.setChecked(model.isChecked());
            item.setKeepReason(model.getKeepReason());
            item.setCleanStrategy(model.getCleanStrategy());
            item.setCleanStrategySource(model.getCleanStrategySource());
            item.setCheckReason(model.getCheckReason());
            item.setCloudCheckReason(model.getCloudCheckReason());
        }

        return item;
    }
}
