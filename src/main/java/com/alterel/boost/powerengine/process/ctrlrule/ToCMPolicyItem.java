/*
 * Turns one app's control rule group into a CMPolicyItem: intData holds one combined flag word per
 * distinct scene, status and type combination, and longData holds broadcast action bits.
 * toCMPolicyItem passes each of the seven rule type lists, each with its own type bit, to
 * updateCMPolicyCtrlCodes. That method converts each rule's scenes through toScence and its app
 * condition through toStatus, then ORs them into per-scene entries, which it gathers into a shared
 * map keyed by flag word. toCMPolicyItem then copies the flag words and intersects the action sets
 * of the entries that carry the broadcast bit, using mergeBitSet and intersectBitSet as
 * null-tolerant union and intersection.
 */
package com.alterel.boost.powerengine.process.ctrlrule;

import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.process.clond.ProcCloudDefine;
import com.britenor.power.CMPolicyItem;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * 规则顺序，转CMPolicy
 */
public class ToCMPolicyItem {

    public CMPolicyItem toCMPolicyItem(CtrlRuleDefine.CtrlRuleGroup group, int uid, int protectTag, String pkgName) {
        CMPolicyItem cmItem = null;
        BitSet bitsAction = null;

        // Returns null when the group is null, the uid is 1000 or less, or the package name is
        // empty; otherwise it returns null only when no rule produced a flag word.
        if (null != group && uid > 1000 && !TextUtils.isEmpty(pkgName)) {
            //total
            HashMap<Integer, CtrlCodeEntry> mapCodes = new HashMap<>();

            //type:location
            updateCMPolicyCtrlCodes(pkgName, uid, group.getRuleList(CtrlRuleDefine.CTRL_RULE_TYPE.enum_accesslocation),
                    16L, mapCodes);
            //type:autostart
            updateCMPolicyCtrlCodes(pkgName, uid, group.getRuleList(CtrlRuleDefine.CTRL_RULE_TYPE.enum_autostart),
                    1L, mapCodes);
            //type:sysbroastcast
            updateCMPolicyCtrlCodes(pkgName, uid, group.getRuleList(CtrlRuleDefine.CTRL_RULE_TYPE.enum_sysbroadcast),
                    2L, mapCodes);
            //type:wakeupalarm
            updateCMPolicyCtrlCodes(pkgName, uid, group.getRuleList(CtrlRuleDefine.CTRL_RULE_TYPE.enum_wakeupalarm),
                    4L, mapCodes);
            //type:wifiscan
            updateCMPolicyCtrlCodes(pkgName, uid, group.getRuleList(CtrlRuleDefine.CTRL_RULE_TYPE.enum_wifiscan),
                    64L, mapCodes);
            //type:accessnetwork
            updateCMPolicyCtrlCodes(pkgName, uid, group.getRuleList(CtrlRuleDefine.CTRL_RULE_TYPE.enum_accessnetwork),
                    8L, mapCodes);
            //type:wakelock
            updateCMPolicyCtrlCodes(pkgName, uid, group.getRuleList(CtrlRuleDefine.CTRL_RULE_TYPE.enum_wakelock),
                    32L, mapCodes);

            // Each type adds its own bit to the flag words: autostart 1, system broadcast 2,
            // wake-up alarm 4, network access 8, location 16, wakelock 32, WiFi scan 64. Because
            // these bits differ, no two types share a key in mapCodes.
            Collection<CtrlCodeEntry> setCodes = mapCodes.values();
            int nTempCodeCount = setCodes == null ? 0 : setCodes.size();
            String strCodes = "";
            if (nTempCodeCount > 0) {
                cmItem = new CMPolicyItem();
                cmItem.priority = uid;
                //policy codes
                cmItem.intData = new int[nTempCodeCount];
                // intData follows the HashMap iteration order, not the order in which the types
                // were processed.
                int i = 0;
                for (CtrlCodeEntry t : setCodes) {
                    if (null == t) {
                        cmItem.intData[i] = 0;
                    } else {
                        cmItem.intData[i] = t.flags;
                    }

                    //broadcast-action-list
                    if ((cmItem.intData[i] & 2L) != 0) {
                        // The first entry with the broadcast bit seeds the set through a union
                        // into an empty BitSet, which is a copy; each later broadcast entry
                        // narrows it to the shared actions, e.g. {1,3} then {3,5} leaves {3}.
                        if (null == bitsAction) {
                            bitsAction = new BitSet();
                            mergeBitSet(bitsAction, t.sysActions);
                        } else {
                            //求交集
                            intersectBitSet(bitsAction, t.sysActions);
                        }
                    }

                    if (ProcCloudDefine.DEBUG) {
                        strCodes += (cmItem.intData[i] + ";");
                    }
                    i++;
                }
                if (null != bitsAction) {
                    cmItem.longData = bitsAction.toLongArray();
                }
            }

            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud", "sync ctrl rules, **AutoRule_toPolicyItem:"
                        + "" + (null == pkgName ? "" : pkgName) + ", uid:" + uid
                        + ", rule:" + strCodes
                        + ", sysbroadcast_intent:" + CtrlRuleSysActionBitParser.toBitString(bitsAction));
            }

        } else {
            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud", "sync ctrl rules, **[invalid] AutoRule_toPolicyItem:"
                        + "" + (null == pkgName ? "" : pkgName) + ", uid:" + uid);
            }
        }
        return cmItem;
    }

    /**
     * Scene bit 1 maps to 524288 and bit 2 to 262144, appended per scene, so duplicates can occur;
     * a null or empty list yields both values, and a scene of 3 also yields [524288, 262144].
     */
    private List<Integer> toScence(List<CtrlRuleDefine.CtrlScence> listScence) {
        List<Integer> listTransScence = new ArrayList<>();
        if (null != listScence && listScence.size() > 0) {
            for (CtrlRuleDefine.CtrlScence scence : listScence) {
                if ((scence.mnCtrlScence & 1) != 0) {
                    listTransScence.add(524288);
                }
                if ((scence.mnCtrlScence & 2) != 0) {
                    listTransScence.add(262144);
                }
            }
        } else {
            // 无场景限制时，两种场景都加入
            listTransScence.add(524288);
            listTransScence.add(262144);
        }
        return listTransScence;
    }

    /**
     * Holds one flag word plus the broadcast action bits unioned from every rule folded into it.
     */
    private static final class CtrlCodeEntry {
        public int flags = 0;
        public final BitSet sysActions = new BitSet();
    }

    private boolean updateCMPolicyCtrlCodes(String pkgName, int uid,
                                            List<CtrlRuleDefine.CtrlRuleItem> ruleList, long ruleFlag, HashMap<Integer, CtrlCodeEntry> mapCodes) {
        // Returns false without touching mapCodes when the list is null or empty, the type bit is
        // not positive, or mapCodes is null.
        if (null == ruleList || ruleList.size() <= 0
                || ruleFlag <= 0
                || null == mapCodes) {

            if (ProcCloudDefine.DEBUG) {
                Log.d("cm_power_cloud", "sync ctrl rules, *toRuleCode invalid args, pkg:"
                        + "" + ((null == pkgName ? "" : pkgName)) + ", uid:" + uid + ", rule_flag:" + ruleFlag);
            }
            return false;
        }

        // Entries for this rule type are keyed by scene value, so items that share a scene OR
        // their status bits and union their actions into one entry.
        HashMap<Integer, CtrlCodeEntry> mapLocalCodes = new HashMap<>();
        for (CtrlRuleDefine.CtrlRuleItem t : ruleList) {
            if (null == t) {
                continue;
            }

            List<Integer> listScences = toScence(t.mlistCtrlScence);
            if (null != listScences && listScences.size() > 0) {
                int nTransCtrledStatus = toStatus(t.mnCtrlAppCondition);
                // A condition with neither bit 1 nor bit 2 gives status 0 and drops the whole
                // item.
                if (nTransCtrledStatus == 0) {
                    if (ProcCloudDefine.DEBUG) {
                        Log.d("cm_power_cloud", "sync ctrl rules, *toRuleCode error!!! status=0");
                    }
                    continue;
                }
                for (Integer eachScence : listScences) {
                    if (null == eachScence) {
                        continue;
                    }
                    int nTranCtrledScence = eachScence;
                    if (nTranCtrledScence == 0) {
                        continue;
                    }
                    CtrlCodeEntry en = mapLocalCodes.get(nTranCtrledScence);
                    if (null == en) {
                        en = new CtrlCodeEntry();
                        mapLocalCodes.put(nTranCtrledScence, en);
                    }
                    mergeBitSet(en.sysActions, t.mBitSetCtrlSysActions);
                    // E.g. a wake-up alarm item (type bit 4) with scene bit 1 and condition bit 2
                    // gives 524288 | 65536 | 4 = 589828; with no scenes and condition 3 it gives
                    // 720900 and 458756.
                    en.flags |= nTranCtrledScence;
                    en.flags |= nTransCtrledStatus;
                    en.flags |= ruleFlag;
                }

            } else {
                //invalid
                if (ProcCloudDefine.DEBUG) {
                    Log.d("cm_power_cloud", "sync ctrl rules, *toRuleCode error!!! scence invalid");
                }
            }
        }

        String strCodes;
        if (ProcCloudDefine.DEBUG) {
            strCodes = "pkg:" + (null == pkgName ? "" : pkgName) + ", uid:" + uid + ", codes:";
        } else {
            strCodes = "";
        }

        Collection<CtrlCodeEntry> setLocalCodes = mapLocalCodes.values();
        if (null != setLocalCodes) {
            for (CtrlCodeEntry en : setLocalCodes) {
                if (null != en) {
                    // A new flag word puts the local entry object itself into mapCodes; a flag
                    // word already present keeps its first object and only unions in the action
                    // bits.
                    CtrlCodeEntry existing = mapCodes.get(en.flags);
                    if (null == existing) {
                        mapCodes.put(en.flags, en);
                        if (ProcCloudDefine.DEBUG) {
                            strCodes += (en.flags + ";");
                        }
                    } else {
                        mergeBitSet(existing.sysActions, en.sysActions);
                    }
                }
            }
        }
        if (ProcCloudDefine.DEBUG) {
            Log.d("cm_power_cloud", "sync ctrl rules, *toRuleCode succeed, " + strCodes);
        }
        return true;
    }

    /**
     * target ∩ source
     */
    private void intersectBitSet(BitSet target, BitSet source) {
        // An empty target stays empty, and an empty or null source clears the target. Within the
        // shorter length a target bit survives only if the source also has it, and target bits
        // past the source's length are cleared; e.g. target {0,3,5} with source {3,4} becomes {3}.
        int nSrcLen = target != null ? target.length() : 0;
        if (nSrcLen <= 0) {
            return;
        }
        int nDstLen = source == null ? 0 : source.length();
        if (nDstLen <= 0) {
            target.clear();
            return;
        }

        int nCommon = Math.min(nSrcLen, nDstLen);
        int i = 0;
        for (; i < nCommon; i++) {
            if (target.get(i) != source.get(i)) {
                target.set(i, false);
            }
        }

        if (i < nSrcLen) {
            target.clear(i, nSrcLen);
        }
    }

    /**
     * target ∪ source
     */
    private void mergeBitSet(BitSet target, BitSet source) {
        if (null == source || null == target) {
            return;
        }

        int nDstLen = source.length();
        if (nDstLen <= 0) {
            return;
        }

        // A null or empty source leaves the target as it is. Below the shorter length only unset
        // target bits take the source value, and past it source bits are copied directly, which
        // gives a plain union; e.g. {0} with {2,4} becomes {0,2,4}.
        int nCommon = Math.min(target.length(), nDstLen);
        int i = 0;
        for (; i < nCommon; i++) {
            if (target.get(i)) {
                continue;
            }
            target.set(i, source.get(i));
        }

        for (; i < nDstLen; i++) {
            target.set(i, source.get(i));
        }
    }

    /**
     * Condition bit 2 becomes 65536 and bit 1 becomes 0x20000 (131072), and other bits are
     * ignored, so 3 gives 196608 and 4 gives 0.
     */
    private int toStatus(int ctrledStatus) {
        int nTransCtrledStatus = 0;
        if ((ctrledStatus & 2) != 0) {
            nTransCtrledStatus |= 65536;
        }

        if ((ctrledStatus & 1) != 0) {
            nTransCtrledStatus |= 0x20000;
        }
        return nTransCtrledStatus;
    }

}
