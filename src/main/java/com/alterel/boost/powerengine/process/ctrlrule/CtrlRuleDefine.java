package com.alterel.boost.powerengine.process.ctrlrule;

import com.britenor.power.CMPolicyItem;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Control rules: what the power service may restrict for an app (start itself, receive system
 * broadcasts, wake the phone by alarm, use the network, the location, wake locks, Wi-Fi scans),
 * in which scenes and under which app condition.
 */
public class CtrlRuleDefine {

    /**
     * The kinds of control, each with the code the rule data names it by.
     */
    public enum CTRL_RULE_TYPE {
        enum_autostart("c_as"),
        enum_sysbroadcast("c_sb"),
        enum_wakeupalarm("c_al"),
        enum_accessnetwork("c_nw"),
        enum_accesslocation("c_lc"),
        enum_wakelock("c_wl"),
        enum_wifiscan("c_ws");

        public final String code;

        CTRL_RULE_TYPE(String code) {
            this.code = code;
        }

        public static CTRL_RULE_TYPE fromCode(String code) {
            for (CTRL_RULE_TYPE type : values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * A scene a control applies in: bit 1 with the screen off, bit 2 with it on.
     */
    public static class CtrlScence {
        public int mnCtrlScence;

        public CtrlScence(int scence) {
            mnCtrlScence = scence;
        }
    }

    /**
     * One control: its kind, scenes, the app condition it applies under (bit 1 the app in the
     * background, bit 2 the app stopped), its action and the system broadcasts it covers.
     */
    public static class CtrlRuleItem {
        public CTRL_RULE_TYPE mType;
        public final List<CtrlScence> mlistCtrlScence = new ArrayList<CtrlScence>();
        public int mnCtrlAppCondition;
        public String mstrAction;
        public final BitSet mBitSetCtrlSysActions = new BitSet();
    }

    /**
     * The controls of one matched rule group, by kind.
     */
    public static class CtrlRuleGroup {
        private final Map<CTRL_RULE_TYPE, List<CtrlRuleItem>> rules =
                new EnumMap<CTRL_RULE_TYPE, List<CtrlRuleItem>>(CTRL_RULE_TYPE.class);

        public void addRule(CtrlRuleItem item) {
            if (item == null || item.mType == null) {
                return;
            }
            List<CtrlRuleItem> list = rules.get(item.mType);
            if (list == null) {
                list = new ArrayList<CtrlRuleItem>();
                rules.put(item.mType, list);
            }
            list.add(item);
        }

        public List<CtrlRuleItem> getRuleList(CTRL_RULE_TYPE type) {
            return rules.get(type);
        }

        public boolean isEmpty() {
            return rules.isEmpty();
        }
    }

    /**
     * What a model carries of the control rules.
     */
    public interface IPkgCtrlRule {
        /** whether some control applies */
        boolean containCtrlSign();

        PkgCtrlRuleData getPkgCtrlRule();
    }

    /**
     * The control rules of one app, merged from its matched groups.
     */
    public static class PkgCtrlRuleData implements IPkgCtrlRule {
        public final String mstrPkgName;
        public final int mnUid;
        public final int mnProtectTag;
        public final CtrlRuleGroup mGroup = new CtrlRuleGroup();

        public PkgCtrlRuleData(String pkgName, int uid, int protectTag, List<CtrlRuleGroup> groups) {
            mstrPkgName = pkgName;
            mnUid = uid;
            mnProtectTag = protectTag;
            if (groups != null) {
                for (CtrlRuleGroup group : groups) {
                    for (CTRL_RULE_TYPE type : CTRL_RULE_TYPE.values()) {
                        List<CtrlRuleItem> items = group.getRuleList(type);
                        if (items != null) {
                            for (CtrlRuleItem item : items) {
                                mGroup.addRule(item);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean containCtrlSign() {
            return !mGroup.isEmpty();
        }

        @Override
        public PkgCtrlRuleData getPkgCtrlRule() {
            return this;
        }

        /**
         * The power service's policy for this app; null when no control applies.
         */
        public CMPolicyItem toCMPolicyItem() {
            return new ToCMPolicyItem().toCMPolicyItem(mGroup, mnUid, mnProtectTag, mstrPkgName);
        }
    }
}
