/*
 * Builds the one-key fix list from this phone's permission rules and routes taps to
 * FixPermissionTool. onCreate loads the rules through RuleJsonDownloader and asks PermissionHelper
 * about each rule's type to mark its row fixed or unfixed. The rows are shown in a grid through
 * ScanResultAdapter. A tap goes by type id to the matching FixPermissionTool handler, or straight
 * to the rule's settings page for other ids. State changes come back through onStatusChanged and
 * update the adapter, while back and destroy are passed to the tool through onBack and
 * stopMonitor.
 */
package com.alterel.security.accessibilitysuper.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionItemBean;
import com.alterel.security.accessibilitysuper.modle.rulebean.PermissionRuleBean;
import com.alterel.security.accessibilitysuper.modle.rulebean.download.RuleJsonDownloader;
import com.alterel.security.accessibilitysuper.onekeyfixpermissions.FixPermissionTool;
import com.alterel.security.accessibilitysuper.ui.view.PermissionItemView;
import com.alterel.security.accessibilitysuper.ui.view.VerticalGridView;
import com.alterel.security.accessibilitysuper.ui.view.scanresult.ScanResultAdapter;
import com.alterel.security.accessibilitysuper.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-key fix list: the permissions this phone's rules name, each with its state. Tapping one
 * opens its settings page with the guide over it (FixPermissionTool), which reports back here
 * once it is granted. Given the host's icon (extra "icon"), the list is in fast mode: a granted
 * permission takes the user straight back to the app and the list closes.
 */
public class OneKeyPermissionActivity extends Activity implements PermissionItemView.OnItemClickListener,
        FixPermissionTool.IFixPermissionListener {
    public static final String EXTRA_ICON = "icon";

    /** the host's icon, given for fast mode */
    public Bitmap mBitmap;

    private ScanResultAdapter adapter;
    private final ArrayList<PermissionItemBean> items = new ArrayList<PermissionItemBean>();
    private FixPermissionTool fixTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra may hold any Parcelable; the instanceof check leaves mBitmap null, and the
        // list out of fast mode, unless a Bitmap was given.
        Object icon = getIntent().getParcelableExtra(EXTRA_ICON);
        mBitmap = icon instanceof Bitmap ? (Bitmap) icon : null;
        // Rules are read synchronously on the main thread, so getRules on the next line already
        // sees them. If no application context is set, the earlier list, possibly empty, is used.
        new RuleJsonDownloader().startDownload();
        List<PermissionRuleBean> rules = RuleJsonDownloader.getRules();
        for (PermissionRuleBean rule : rules) {
            // STATUS_CLOSED is passed as the default. Only a result equal to STATUS_OPEN marks the
            // row fixed; any other result counts as unfixed.
            boolean open = PermissionHelper.checkPermissionStatus(this, rule.getType(), PermissionHelper.STATUS_CLOSED) == PermissionHelper.STATUS_OPEN;
            items.add(new PermissionItemBean(rule, open ? PermissionItemBean.STATE_FIXED : PermissionItemBean.STATE_UNFIXED));
        }
        VerticalGridView list = new VerticalGridView(this);
        // The adapter is given this same items list, and later state changes go through
        // adapter.setState.
        adapter = new ScanResultAdapter(items, this);
        list.setAdapter(adapter);
        setContentView(list);
        // The tool gets this activity both as the class to return to and as the listener for
        // status changes.
        fixTool = new FixPermissionTool(this, OneKeyPermissionActivity.class, this);
    }

    @Override
    public void onPermissionItemClick(PermissionItemBean bean) {
        PermissionRuleBean rule = bean.getRule();
        // Ids without a case, such as 14 or 16, only open the rule's settings page directly,
        // without going through the tool.
        switch (rule.getType()) {
            case 1: fixTool.onClickFloatWindowPermission(rule); break;
            case 2: fixTool.onClickNotificationPermission(rule); break;
            case 3: fixTool.onClickAutoStartPermission(rule); break;
            case 4: fixTool.onClickAppUsageInfoPermission(rule); break;
            case 5: fixTool.onClickCameraPermission(rule); break;
            case 11: fixTool.onClickShortCutPermission(rule); break;
            case 12: fixTool.onClickAccessibilityPermission(rule); break;
            case 13: fixTool.onClickOverlayWindowPermission(rule); break;
            case 15: fixTool.onClickRecentlyLockPermission(rule); break;
            case 17: fixTool.onClickScreenLockShowPermission(rule); break;
            case 18: fixTool.onClickInstalledAppListPermission(rule); break;
            case 19: fixTool.onClickModifySystemSettings(rule); break;
            case 20: fixTool.onClickBackgroundPopupWindowPermission(rule); break;
            case 21: fixTool.onClickStoragePermission(rule); break;
            case 22: fixTool.onClickDozeWhiteListPermission(rule); break;
            case 23: fixTool.onClickPhoneStatePermission(rule); break;
            case 24: fixTool.onClickScreenLockShowPermissionNew(rule); break;
            case 25: fixTool.onClickBatterySavePermission(rule); break;
            case 10025: fixTool.onClickPackageInstallsPermission(rule); break;
            case 10026: fixTool.onClickPackageAllowNotificationPermission(rule); break;
            default: rule.jumpToPermissionPage(this); break;
        }
    }

    @Override
    public void onStatusChanged(int type, int status) {
        for (int i = 0; i < items.size(); i++) {
            // Each row index is passed with the same type. Status 3 becomes true and every other
            // status becomes false.
            adapter.setState(i, type, status == 3);
        }
    }

    /** fast mode: back to the app over the settings page */
    public void doFastJump() {
        // Uses this app's launcher intent; when the package declares no launcher activity this is
        // null and nothing happens.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) {
            return;
        }
        // REORDER_TO_FRONT brings an existing instance of that screen forward instead of stacking
        // a new one. The fixtype extra carries the permission type the tool is handling.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fixtype", fixTool.getCurrentPermissionType());
        try {
            startActivity(intent);
        } catch (Exception e) {
            // the app's own launcher screen is gone: stay here
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the newest intent's extras instead of those
        // from the first launch.
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The tool is told first; then the default back handling finishes the activity.
        fixTool.onBack();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The tool's monitoring is stopped before the activity is torn down.
        fixTool.stopMonitor();
        super.onDestroy();
    }
}
