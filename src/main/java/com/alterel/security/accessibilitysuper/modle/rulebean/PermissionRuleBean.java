package com.alterel.security.accessibilitysuper.modle.rulebean;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * One permission as a ROM's rules describe it: its type (the ids FixPermissionTool fixes), its
 * title, the settings page that grants it, the guide style shown over that page (2000..2004 and
 * 2011 MIUI's guide screens) and the guide's words.
 */
public class PermissionRuleBean {
    private int type;
    private String title;
    private IntentBean intentBean;
    private int guideStyle;
    private String guideText;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public IntentBean getIntentBean() {
        return intentBean;
    }

    public int getGuideStyle() {
        return guideStyle;
    }

    public String getGuideText() {
        return guideText;
    }

    public static PermissionRuleBean fromJson(JSONObject json) {
        if (json == null || !json.has("type")) {
            return null;
        }
        PermissionRuleBean bean = new PermissionRuleBean();
        bean.type = json.optInt("type");
        bean.title = json.optString("title", "");
        bean.intentBean = IntentBean.fromJson(json.optJSONObject("intent"));
        if (bean.intentBean == null) {
            bean.intentBean = new IntentBean();
        }
        bean.guideStyle = json.optInt("guide_style", 0);
        bean.guideText = json.optString("guide", "");
        return bean;
    }

    /** opens the permission's settings page; false when none could be opened */
    public boolean jumpToPermissionPage(Context context) {
        if (context == null || intentBean == null) {
            return false;
        }
        try {
            Intent intent = intentBean.toIntent(context);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
