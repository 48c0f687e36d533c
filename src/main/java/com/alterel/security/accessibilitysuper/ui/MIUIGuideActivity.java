/*
 * Shows a full-screen, undimmed guide over MIUI or Flyme permission pages: a card naming the
 * setting to turn on, plus an animated finger, tick and toggle. toStart passes the style and the
 * Flyme flag as extras. onCreate picks the title and step text from them and builds the animation
 * helper. onStart starts the animation and onDestroy clears it. A touch down anywhere closes the
 * screen.
 */
package com.alterel.security.accessibilitysuper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.security.accessibilitysuper.ui.widget.TickView;
import com.alterel.security.accessibilitysuper.ui.widget.ToggleView;
import com.alterel.security.accessibilitysuper.util.rom.DeviceUtils;
import com.special.permission.accessibilitysuper.R;

/**
 * The guide over MIUI's (and Flyme's) permission pages, whose switch sits in a list: a card at
 * the bottom says what to turn on, with the guide animation. Styles: 0 float window, 1 auto
 * start, 2 notifications, 3 usage access, 4 lock screen show, 11 shortcuts. It closes on a touch.
 */
public class MIUIGuideActivity extends Activity {
    static final String EXTRA_STYLE = "style";
    static final String EXTRA_FLYME5 = "flyme5";

    private PermissionGuideAnimHelper animHelper;

    /**
     * A null context does nothing. From a non-activity context, NEW_TASK is added so startActivity
     * does not throw.
     */
    public static void toStart(Context context, int style, boolean isFlyme5) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MIUIGuideActivity.class);
        intent.putExtra(EXTRA_STYLE, style);
        intent.putExtra(EXTRA_FLYME5, isFlyme5);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_super_manual_access_guide);
        // -1 is MATCH_PARENT in both directions, and a dim of 0 leaves the page behind fully
        // visible.
        getWindow().setLayout(-1, -1);
        getWindow().setDimAmount(0);
        int style = getIntent().getIntExtra(EXTRA_STYLE, 0);
        boolean flyme = getIntent().getBooleanExtra(EXTRA_FLYME5, false);
        ((ImageView) findViewById(R.id.product_logo)).setImageBitmap(DeviceUtils.getAppIcon());
        findViewById(R.id.system_guide_layer).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title_bar_text)).setText(getString(
                flyme ? R.string.accessibility_super_guide_flyme_title : R.string.accessibility_super_guide_miui_title,
                getApplicationInfo().loadLabel(getPackageManager())));
        String[] steps = getResources().getStringArray(R.array.accessibility_super_guide_miui_steps);
        // Style 11 takes the last step string. Other styles are clamped to 0..length-2, which
        // keeps the last string for shortcuts only. With six steps, style 4 gives steps[4], style
        // 7 is clamped to steps[4], and style 11 gives steps[5].
        int step = style == 11 ? steps.length - 1 : Math.max(0, Math.min(style, steps.length - 2));
        ((TextView) findViewById(R.id.tv_enable_service)).setText(steps[step]);
        ToggleView toggle = (ToggleView) findViewById(R.id.toggleView);
        toggle.setVisibility(View.VISIBLE);
        // The helper is built here and used in onStart and onDestroy, which both rely on onCreate
        // having run first.
        animHelper = new PermissionGuideAnimHelper(false);
        animHelper.setTargetViews(findViewById(R.id.finger), (TickView) findViewById(R.id.tick), toggle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animHelper.startGuideAnim();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        // Returning true consumes every touch, including the moves and ups that follow the first
        // down.
        return true;
    }

    @Override
    protected void onDestroy() {
        animHelper.clear();
        super.onDestroy();
    }
}
