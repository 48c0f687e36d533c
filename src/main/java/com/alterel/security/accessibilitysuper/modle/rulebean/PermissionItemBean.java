package com.alterel.security.accessibilitysuper.modle.rulebean;

/**
 * A row of the one-key fix list: a permission rule and its state (1 not granted, 2 granted).
 */
public class PermissionItemBean {
    public static final int STATE_UNFIXED = 1;
    public static final int STATE_FIXED = 2;

    private final PermissionRuleBean rule;
    private int state;

    public PermissionItemBean(PermissionRuleBean rule, int state) {
        this.rule = rule;
        this.state = state;
    }

    public int getTypeId() {
        return rule.getType();
    }

    public PermissionRuleBean getRule() {
        return rule;
    }

    public String getTitle() {
        return rule.getTitle();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
