package com.alterel.security.accessibilitysuper.accessibilityopen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.alterel.security.accessibilitysuper.permissionguide.FloatingData;
import com.alterel.security.accessibilitysuper.permissionguide.FloatingDataController;
import com.special.permission.accessibilitysuper.R;

/**
 * A see-through screen with the guide's words at the bottom, for phones where nothing may be
 * drawn over the settings page. It takes its guide from FloatingDataController under the
 * "float_type" extra; it closes on a touch, after a while, or (need_switch: opened before the
 * settings page) once the settings page covers it.
 */
public class FixToastTransparentActivity extends Activity {
    private static final long SHOW_MS = 6000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean needSwitch;
    private int floatType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needSwitch = getIntent().getBooleanExtra("need_switch", false);
        floatType = getIntent().getIntExtra("float_type", 0);
        FloatingData data = FloatingDataController.getInstance().getData(floatType);
        if (data == null || data.getCallback() == null) {
            finish();
            return;
        }
        setContentView(R.layout.accessibility_super_open_accessibililty_toast_view);
        ((TextView) findViewById(R.id.toast_message_tv)).setText(data.getCallback().getGuideText());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_MS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (needSwitch) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        FloatingDataController.getInstance().removeData(floatType);
        super.onDestroy();
    }
}
