package com.alterel.boost.sceneengine.autorule;

import android.os.RemoteException;
import android.util.Log;

import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.alterel.boost.powerengine.scan.BoostScanEngine;
import com.cm.PowerServiceClient;
import com.britenor.power.CMPolicyItem;
import com.britenor.power.ICMCore;

import java.util.List;

/**
 * Groups the auto-rule callback and manager interfaces, the dependency base class and the process
 * flag constants.
 */
public final class IAutoRule {
    public static final String BLACKBOX_JSON = "{\"e\":[{\"r\":[{\"o\":\"c_sc\",\"s\":\"1\",\"t\":\"delaytime\",\"c\":\"\u003d\",\"e\":\"0\"},{\"o\":\"c_tp\",\"e\":\"1\",\"t\":\"disable\",\"s\":\"c_al;c_wl;c_nw;c_lc;c_as\",\"c\":\"\u003d\"}]},{\"r\":[{\"o\":\"c_sc\",\"s\":\"2\",\"t\":\"delaytime\",\"c\":\"\u003d\",\"e\":\"0\"},{\"o\":\"c_tp\",\"e\":\"1\",\"t\":\"disable\",\"s\":\"c_al;c_as\",\"c\":\"\u003d\"},{\"o\":\"c_tp\",\"e\":\"0\",\"t\":\"bgtime\",\"s\":\"c_lc\",\"c\":\"\u003d\"}]}],\"m\":\"blackbox\",\"p\":5,\"t\":-1}";
    /**
     * Holds two JSON objects joined by "##", each with an empty "e" list.
     */
    public static final String BLACKBOX_NOCTRL_JSON = "{\"e\":[],\"m\":\"usr:1\",\"p\":3,\"t\":-1}##{\"e\":[],\"m\":\"usr:0\",\"p\":2,\"t\":-1}";

    /**
     * callbacks reported while the auto rules are applied
     */
    public interface IAutoRuleUpdateCallBack {
        public void onStart();

        public void onFinish();

        public void onPreProcess(ProcessModel model, boolean bForcestop, boolean bNetworkCtrl);

        public void onCtrlRule(ProcessModel model, boolean bNetWorkCtrl);

        public void onCleanProcess(ProcessModel model, boolean bAutoMode);
    }

    /**
     * updates, removes and clears the auto process rules
     */
    public interface IAutoRuleManager {
        /**
         * The trigger passes null models and a null callback with bForceStop false when it only
         * clears rules. It passes true on the screen-off update path.
         */
        public void onRuleUpdate(List<ProcessModel> models, int nAutoFlags, boolean bForceStop,
                IAutoRuleUpdateCallBack iCallBack);

        public void onRuleRemove(String packageName);

        public boolean isCtrlRuleClear();

        public List<ProcessModel> getLastAutoProcessModels();

        /**
         * The trigger calls this before every auto run, ahead of any rule update.
         */
        public void onDataClear();
    }

    /**
     * this class is the class for decoupling with upper layer
     */
    public static abstract class IAutoProcDependency {
        /**
         * the type network wifi flag
         */
        public static final int TYPE_NETWORK_WIFI = 1;
        /**
         * the type network mobile flag
         */
        public static final int TYPE_NETWORK_MOBILE = 2;

        public void onCleanFinish(List<ProcessModel> models) {
        }

        /**
         * The value is in seconds; the trigger multiplies it by 1000. Without overrides the
         * built-in values stay and all three screen-off switches report false, so every trigger
         * runs with flags 0.
         */
        public long getAutoProcessMinIntervalTimeS(long defaultValue) {
            return defaultValue;
        }

        public long getAutoProcessTriggerDelayTimeS(long defaultValue) {
            return defaultValue;
        }

        public boolean isEnableScreenOffTriggerClean() {
            return false;
        }

        public boolean isEnableScreenOffTriggerScan() {
            return false;
        }

        public boolean isEnableScreenOffTriggerCtrlRule() {
            return false;
        }

        /**
         * Bound once, in the constructor. If the power service is unavailable then, this stays
         * null, and both policy calls return false for the life of this object.
         */
        private ICMCore miCMCore = null;

        /**
         * init runs during construction, before subclass field initializers. It is private, so
         * subclasses cannot hook it.
         */
        public IAutoProcDependency() {
            init();
        }

        private void init() {
            if (miCMCore == null) {
                PowerServiceClient pclient = new PowerServiceClient();
                if (pclient.isPowerServiceAvailable()) {
                    miCMCore = pclient.getPowerService();
                }
            }
        }

        /**
         * Returns true only when setPolicies and both flag calls complete. Any exception is
         * swallowed and reported as false. A null list returns false without a remote call.
         */
        public boolean setCMPolicyItems(List<CMPolicyItem> cmpolicys) {
            if (miCMCore != null && cmpolicys != null) {
                boolean bRet = false;
                try {
                    miCMCore.setPolicies(cmpolicys);
                    // An empty list still replaces the policies and switches flags 1 and 2 off; a
                    // non-empty list switches them on. If a flag call throws, the policies already
                    // set stay set.
                    boolean bEnable = cmpolicys.size() > 0;
                    miCMCore.setPolicyFlag(1, bEnable);
                    miCMCore.setPolicyFlag(2, bEnable);
                    bRet = true;
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto",
                                "sync ctrl rules, *AutoRule_UpdateToServer setPolicies succeed, enable_network_policy:"
                                        + bEnable);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    bRet = false;
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto",
                                "sync ctrl rules, AutoRule_UpdateToServer setPolicies, remote_exception:"
                                        + e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    bRet = false;
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto",
                                "sync ctrl rules, AutoRule_UpdateToServer setPolicies, unknown_exception:"
                                        + e.toString());
                    }
                }
                return bRet;
            } else {
                if (ProcCloudDefine.DEBUG) {
                    if (miCMCore == null) {
                        Log.d("cm_power_cloud__auto",
                                "sync ctrl rules, AutoRule_UpdateToServer, error: icmcore is null!!!");
                    } else {
                        Log.d("cm_power_cloud__auto", "sync ctrl rules, AutoRule_UpdateToServer, cmpolicys is null...");
                    }
                }
            }
            return false;
        }


        /**
         * Issues the remote clearStats call and returns true only when it completes without an
         * exception.
         */
        public boolean clearNetworkPolicy() {
            if (miCMCore != null) {
                boolean bRet = false;
                try {
                    miCMCore.clearStats();
                    bRet = true;
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto",
                                "sync ctrl rules, *AutoRule_UpdateToServer clearNetworkPolicy succeed");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    bRet = false;
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto",
                                "sync ctrl rules, AutoRule_UpdateToServer clearNetworkPolicy, remote_exception:"
                                        + e.toString());
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    bRet = false;
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud__auto",
                                "sync ctrl rules, AutoRule_UpdateToServer clearNetworkPolicy, unknown_exception:"
                                        + e2.toString());
                    }
                }
                return bRet;
            } else {
                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud__auto",
                            "sync ctrl rules, AutoRule_UpdateToServer clearNetworkPolicy, icmcore is null!!!");
                }
            }
            return false;
        }

        /**
         * the API to clean the given process
         */
        public abstract boolean cleanProcess(ProcessModel model);

        /**
         * execute the scan and report the result through the callback
         */
        public abstract boolean autoScan(BoostScanEngine.IScanEngineCallback callback);

        public abstract void recordLog(String category, String msg);
    }

    /**
     * Bits: AUTO 0x01, CTRL_UPDATE 0x02, KILLBACKGROUND 0x04, FORCESTOP 0x08. The mode literals
     * fall on these same bits, giving AUTO_SCAN_MODE 0x01, AUTO_CTRL_MODE 0x03, AUTO_PROCESS_MODE
     * 0x0D and MANUAL_PROCESS_MODE 0x0C.
     */
    public static final class PROCESS_DEFINE {
        /**
         * the auto mode flag
         */
        public static final int AUTO = 0x01 << 0;
        /**
         * the control rules can be updated
         */
        public static final int CTRL_UPDATE = 0x01 << 1;
        /**
         * this apps can been killed background
         */
        public static final int KILLBACKGROUND = 0x01 << 2;
        /**
         * this apps can be user force-stoped
         */
        public static final int FORCESTOP = 0x01 << 3;
        /**
         * do a simple scan of the high-consume power
         */
        public static final int AUTO_SCAN_MODE = 0X0001 | AUTO;
        /**
         * do a process of black-box
         */
        public static final int AUTO_CTRL_MODE = 0X0002 | CTRL_UPDATE | AUTO;
        /**
         * do a simple ac process of one-tap clean up the high-consume power
         */
        public static final int AUTO_PROCESS_MODE = 0X0004 | 0X0008 | KILLBACKGROUND | FORCESTOP | AUTO;
        /**
         * force-stop selected process model manually
         */
        public static final int MANUAL_PROCESS_MODE = 0X0004 | 0X0008 | KILLBACKGROUND | FORCESTOP;


        /**
         * test the process list has this flag or not
         * 
         * @param nProcFlags
         *            the process flags
         * @return if has or not
         */
        public static boolean isAutoMode(int nProcFlags) {
            // MANUAL_PROCESS_MODE (0x0C) is the only mode for which this returns false.
            return (nProcFlags & AUTO) != 0;
        }

        /**
         * test the process list has this flag or not
         * 
         * @param nProcFlags
         *            the process flags
         * @return if has or not
         */
        public static boolean canCtrlUpdate(int nProcFlags) {
            // Of the modes, only AUTO_CTRL_MODE sets this bit. The trigger clears control rules
            // whenever it is absent.
            return (nProcFlags & CTRL_UPDATE) != 0;
        }

        /**
         * test the process list has this flag or not
         * 
         * @param nProcFlags
         *            the process flags
         * @return if has or not
         */
        public static boolean canKillBackground(int nProcFlags) {
            // Both AUTO_PROCESS_MODE and MANUAL_PROCESS_MODE set this bit together with FORCESTOP.
            return (nProcFlags & KILLBACKGROUND) != 0;
        }

        /**
         * test the process list has this flag or not
         * 
         * @param nProcFlags
         *            the process flags
         * @return if has or not
         */
        public static boolean canForcestop(int nProcFlags) {
            return (nProcFlags & FORCESTOP) != 0;
        }
    }

}
