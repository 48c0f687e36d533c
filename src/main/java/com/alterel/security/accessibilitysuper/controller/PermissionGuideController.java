package com.alterel.security.accessibilitysuper.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionRuleBean;
import com.alterel.security.accessibilitysuper.permissionguide.PermissionGuideCallback;
import com.special.permission.accessibilitysuper.R;

/**
 * The guide shown over a permission's settings page: a long toast at the bottom saying what to
 * switch on; and which guide screen a rule asks for.
 */
public class PermissionGuideController {

    /** the rule's guide style (2000..2004 and 2011: MIUI's guide screens; 0 the plain guide) */
    public int choseGuideViewStyle(PermissionRuleBean bean) {
        return bean == null ? 0 : bean.getGuideStyle();
    }

    public void showGuideView(Context context, PermissionRuleBean bean) {
        if (context == null || bean == null) {
            return;
        }
        Context app = context.getApplicationContext();
        Toast toast = new Toast(app);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        LinearLayout layout = new LinearLayout(app);
        View view = LayoutInflater.from(app).inflate(R.layout.accessibility_super_open_accessibililty_toast_view, layout);
        ((TextView) view.findViewById(R.id.toast_message_tv))
                .setText(new PermissionGuideCallback(app, bean).getGuideText());
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        toast.setView(view);
        toast.show();
    }
}
