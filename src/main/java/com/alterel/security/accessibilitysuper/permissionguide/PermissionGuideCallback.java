/*
 * Chooses the words a guide shows over a settings page. The rule's own guide text wins when it is
 * not empty. Otherwise a string resource is filled with the rule's title, or with an empty title
 * when there is no rule.
 */
package com.alterel.security.accessibilitysuper.permissionguide;

import android.content.Context;
import android.text.TextUtils;

import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionRuleBean;
import com.special.permission.accessibilitysuper.R;

/**
 * What a guide shown over a settings page says: the rule's guide words, else its title.
 */
public class PermissionGuideCallback {
    private final Context context;
    private final PermissionRuleBean bean;

    public PermissionGuideCallback(Context context, PermissionRuleBean bean) {
        this.context = context;
        this.bean = bean;
    }

    public PermissionRuleBean getBean() {
        return bean;
    }

    public CharSequence getGuideText() {
        if (bean != null && !TextUtils.isEmpty(bean.getGuideText())) {
            return bean.getGuideText();
        }
        String title = bean == null ? "" : bean.getTitle();
        // Only this fallback uses the context, so it must be non-null whenever the rule has no
        // guide text.
        return context.getString(R.string.accessibility_super_guide_turn_on, title);
    }
}
