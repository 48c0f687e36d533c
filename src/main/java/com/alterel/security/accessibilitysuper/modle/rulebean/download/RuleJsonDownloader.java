/*
 * Loads the permission rules for this phone from local files into a process-wide list that the
 * static getters read. startDownload takes the text from the OS-specific file, then the general
 * file, then the bundled asset. It parses that text and, when it yields no rules, parses the asset
 * again. It then replaces the list in a single write. It reads only local files and assets;
 * getRules and getRule see an empty list until it has run.
 */
package com.alterel.security.accessibilitysuper.modle.rulebean.download;

import android.content.Context;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;
import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionRuleBean;
import com.alterel.security.accessibilitysuper.util.AccessibilityInitUtil;
import com.alterel.security.accessibilitysuper.util.AccessibilityUtil;
import com.alterel.security.accessibilitysuper.util.PhoneOSUtil;
import com.alterel.utilext.IOUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Takes up the permission rules for this phone: those the ROM config download unpacked
 * (files/accessibility_super/rules_<os>.json, then rules.json), else the built-in ones
 * (assets/accessibility_super/rules.json). A rules file: {"rules": [{"type", "title", "intent":
 * {"action", "package", "activity", "data", "extras"}, "guide_style", "guide"}]}.
 */
public class RuleJsonDownloader {
    static final String ASSET_RULES = "accessibility_super/rules.json";

    /**
     * volatile so that a list swapped in by startDownload on one thread is seen by readers on
     * other threads. Each list parse returns is unmodifiable, so readers can iterate without
     * locking.
     */
    private static volatile List<PermissionRuleBean> sRules = Collections.emptyList();

    public void startDownload() {
        Context context = ApplicationContextInstance.getInstance().getContext();
        if (context == null) {
            return;
        }
        String text = null;
        String dir = AccessibilityUtil.getSdkFilePath();
        // When the SDK directory is unknown or local config is forced, the unpacked files are
        // skipped and the asset is used.
        if (dir != null && !AccessibilityInitUtil.isForcedUseLocalConfig()) {
            // The file name uses the OS name in lower case, so an OS of "MIUI" looks for
            // rules_miui.json before rules.json.
            String os = PhoneOSUtil.getData().getOs().toLowerCase();
            text = read(new File(dir, "rules_" + os + ".json"));
            if (text == null) {
                text = read(new File(dir, "rules.json"));
            }
        }
        if (text == null) {
            text = readAsset(context);
        }
        List<PermissionRuleBean> rules = parse(text);
        // Falls back to the asset when the chosen file holds no "rules" array, fails to parse, or
        // has only entries without "type". If the asset also gives nothing, the list stays empty.
        if (rules.isEmpty()) {
            rules = parse(readAsset(context));
        }
        sRules = rules;
    }

    /** the rules taken up last (empty before) */
    public static List<PermissionRuleBean> getRules() {
        return sRules;
    }

    /** the rule for a permission type, or null */
    public static PermissionRuleBean getRule(int type) {
        for (PermissionRuleBean rule : sRules) {
            if (rule.getType() == type) {
                return rule;
            }
        }
        return null;
    }

    /**
     * Entries that are not objects or lack "type" are skipped one at a time. Any exception clears
     * everything read so far, so a broken file gives an empty list rather than part of one. Null
     * text also gives an empty list.
     */
    static List<PermissionRuleBean> parse(String text) {
        List<PermissionRuleBean> rules = new ArrayList<PermissionRuleBean>();
        if (text == null) {
            return rules;
        }
        try {
            JSONArray array = new JSONObject(text).optJSONArray("rules");
            for (int i = 0; array != null && i < array.length(); i++) {
                PermissionRuleBean rule = PermissionRuleBean.fromJson(array.optJSONObject(i));
                if (rule != null) {
                    rules.add(rule);
                }
            }
        } catch (Exception e) {
            rules.clear();
        }
        return Collections.unmodifiableList(rules);
    }

    private static String read(File file) {
        if (!file.isFile()) {
            return null;
        }
        try {
            return readAll(new FileInputStream(file));
        } catch (Exception e) {
            return null;
        }
    }

    private static String readAsset(Context context) {
        try {
            return readAll(context.getAssets().open(ASSET_RULES));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The stream is closed even when reading or UTF-8 decoding fails; the exception still reaches
     * the caller, which turns it into null.
     */
    private static String readAll(InputStream in) throws Exception {
        try {
            return new String(IOUtils.readAll(in), "UTF-8");
        } finally {
            in.close();
        }
    }
}
