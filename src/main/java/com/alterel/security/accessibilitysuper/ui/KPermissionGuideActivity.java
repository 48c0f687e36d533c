/*
 * Shows a guide screen that walks the user through turning on a permission, with its layout,
 * window theme and animation chosen by type. A caller picks a type and optional title texts
 * through one of the toStart launchers. onCreate reads them as extras, inflates the layout, makes
 * the window full-size and undimmed for the system-setting types, and fills the matching panel.
 * onStart plays the entrance animation and starts the finger guide animation held in
 * PermissionGuideAnimHelper. finish is overridden so that types 1, 2 and 4 wait 500 ms for an exit
 * animation before the activity really closes.
 */
package com.alterel.security.accessibilitysuper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alterel.security.accessibilitysuper.accessibilityopen.CustomToast;
import com.alterel.security.accessibilitysuper.ui.widget.TickView;
import com.alterel.security.accessibilitysuper.ui.widget.ToggleView;
import com.alterel.security.accessibilitysuper.util.PermissionHelper;
import com.alterel.security.accessibilitysuper.util.rom.DeviceUtils;
import com.special.permission.accessibilitysuper.R;

import java.util.List;

/**
 * 权限引导页面，负责上层UI和动画逻辑调用
 */
public class KPermissionGuideActivity extends Activity {

    /**
     * Intent extra keys read by initData; titles travel separately under title_0, title_1 and so
     * on.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_REOPEN_RIGHT = "reOpenRight";
    private boolean mIsReOpenRight = false;
    /**
     * Types with special layout handling. Any other value, including 3, which has no constant,
     * gets only the logo and the tick guide.
     */
    public static final int TYPE_LOCKER_SET_LAYER = 0;
    public static final int TYPE_SYS_SET_LAYER_HEIGHT = 1;
    public static final int TYPE_SYS_SET_LAYER_LOW = 2; //低版本android打开无障碍引导提示
    public static final int TYPE_USAGE_ACCESS_ENABLE = 4; // 应用查看更新设置使用权限- 开启
    public static final String PERMISSION_TYPE = "permission_type";

    /**
     * True shows the tick view and false the toggle; initUI may clear it before initView reads it.
     */
    private boolean mShowTick = true;
    private int mType = TYPE_LOCKER_SET_LAYER;

    /**
     * Request code checked in onActivityResult; a result under any other code is ignored.
     */
    private static final int K_REQUESTCODE_SET = 2000;

    /**
    * <p>跳转到引导页面</p>
    *
    * @param activity 当前Activity
    *
    * @param type 对应查看具体的类型,如 <li> 0->锁屏权限设置
     *                          <li> 1->系统设置层的页面（高Android 版本），跳入Activity 必须为TYPE_SYS_SET_LAYER_HEIGHT
     *                          <li> 2->系统设置层的页面（低Android 版本）
     *                          <li> 其它为锁屏权限设置
    *
    * @param requestcode 请求码
    *
    */
    public static void toStart(Activity activity, int type, int requestcode) {
        // A null activity is silently ignored. Type 1 is started with FLAG_ACTIVITY_NEW_TASK, and
        // other types stay in the caller's task.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, KPermissionGuideActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (type == 1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivityForResult(intent, requestcode);
    }

    /**
    * <p>跳转到引导页面</p>
    *
    * @param context 当前Context
    *
    * @param type 对应查看具体的类型,如 <li> 0->锁屏权限设置
     *                          <li> 1->系统设置层的页面（高Android 版本）,跳入Activity 必须为TYPE_SYS_SET_LAYER_HEIGHT
     *                          <li> 2->系统设置层的页面（低Android 版本）
     *                          <li> 其它为锁屏权限设置
    *
    */
    public static void toStart(Context context, int type, List<CharSequence> titles) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, KPermissionGuideActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (type == 1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK. setFlags
        // replaces earlier flags, but the only earlier one was that same flag.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Each title i goes under key title_i. initData reads only title_0 and title_1, so a third
        // title is passed but never shown. A null or empty list leaves both titles null.
        if (titles != null) {
            for (int i = 0; i < titles.size(); i++){
                intent.putExtra("title_" + i, titles.get(i));
            }
        }
        context.startActivity(intent);
    }

    /**
     * <p>跳转到引导页面</p>
     *
     * @param context 当前Context
     *
     * @param type 对应查看具体的类型,如 <li> 0->锁屏权限设置
     *                          <li> 1->系统设置层的页面（高Android 版本）,跳入Activity 必须为TYPE_SYS_SET_LAYER_HEIGHT
     *                          <li> 2->系统设置层的页面（低Android 版本）
     *                          <li> 其它为锁屏权限设置
     *
     */
    public static void toStart(Context context, int type) {
        // Same as the titled launcher with no titles, so the panels show empty text.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, KPermissionGuideActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (type == 1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Created in initView during onCreate, so it is set before onStart uses it.
     */
    private PermissionGuideAnimHelper mAnimHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before the layout calls, since initTheme and initUI use the type it
        // reads.
        initData();
        setContentView(R.layout.accessibility_super_manual_access_guide);
        initTheme(mType);
        initUI(mType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from a stopped state replays the entrance and
        // registers a new pre-draw listener.
        startEnterAnimation(mType);
    }

    private CharSequence mStrTitleOne;
    private CharSequence mStrTitleTwo;

    //Just for need finish
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch is consumed. For all types except the locker layer, a press anywhere closes
        // the guide through the overridden finish and its exit animation.
        if (mType != TYPE_LOCKER_SET_LAYER) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                finish();
            }
        }

        return true;
    }

    //Just for need finish too
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when PermissionHelper reports the notification permission as granted;
        // otherwise the guide stays open.
        if (requestCode == K_REQUESTCODE_SET) {
            //Check whether had manual open access or not
            if (PermissionHelper.checkNotificationPermission(this, "")) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Reset after super.onBackPressed, so a finish reached from there still sees the original
        // type. Afterwards, touches no longer close the activity.
        mType = TYPE_LOCKER_SET_LAYER;
    }



    private void initData() {
        Intent intent = getIntent();
        // Without a type extra the defaults remain: locker type, reopen flag false and both titles
        // null, which TextView shows as empty text.
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return;
        }
        mType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        mIsReOpenRight = intent.getBooleanExtra(EXTRA_REOPEN_RIGHT, false);

        if(intent.hasExtra("title_0"))
            mStrTitleOne = intent.getCharSequenceExtra("title_0");

        if(intent.hasExtra("title_1"))
            mStrTitleTwo = intent.getCharSequenceExtra("title_1");

    }

    /**
     * 初始化相关主题
     */
    private void initTheme(int type) {
        // -1 is MATCH_PARENT for both width and height, and a dim amount of 0 leaves whatever is
        // behind undimmed.
        if (type == TYPE_SYS_SET_LAYER_HEIGHT || type == TYPE_SYS_SET_LAYER_LOW || type == TYPE_USAGE_ACCESS_ENABLE ) {
            getWindow().setLayout(-1, -1);
            getWindow().setDimAmount(0);
        }
    }

    /**
     * 初始化页面UI
     */
    private void initUI(int type) {
        ImageView imgProductLogo = (ImageView) findViewById(R.id.product_logo);
        Bitmap bmIcon = DeviceUtils.getAppIcon();
        imgProductLogo.setImageBitmap(bmIcon);

        // Tick versus toggle is decided here. Type 1 shows the tick below API 23 and the toggle
        // from 23 on, type 4 always shows the toggle, and all other types show the tick.
        if (type == TYPE_SYS_SET_LAYER_HEIGHT) {
            if (Build.VERSION.SDK_INT >= 23) {
                mShowTick = false;
            }
            findViewById(R.id.system_guide_layer).setVisibility(View.VISIBLE);

            TextView tip = (TextView)findViewById(R.id.tv_enable_service);

            TextView title = (TextView) findViewById(R.id.tv_title_bar_text);
            title.setText(mStrTitleOne);

            tip.setText(mStrTitleTwo);
        } else if (type == TYPE_SYS_SET_LAYER_LOW) {
            findViewById(R.id.layout_set_layer_low_ver).setVisibility(View.VISIBLE);

            TextView title = (TextView) findViewById(R.id.lower_accessibility_tip_tilte);
            title.setText(mStrTitleOne);

            TextView des = (TextView) findViewById(R.id.lower_accessibility_tip_des);
            des.setText(mStrTitleTwo);
        } else if (type == TYPE_USAGE_ACCESS_ENABLE) {
            mShowTick = false;
            findViewById(R.id.system_guide_layer).setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.tv_title_bar_text);
            title.setText(mStrTitleOne);
            TextView tip = (TextView)findViewById(R.id.tv_enable_service);
            // Only the usage-access panel bolds its tip text; type 1 reuses the same views without
            // it.
            tip.setTypeface(Typeface.DEFAULT_BOLD);
            tip.setText(mStrTitleTwo);
        }

        initView();
    }

    /**
     * Makes only one of tick or toggle visible, then passes the same flag and all three views to
     * the helper.
     */
    private void initView() {
        View pointView = findViewById(R.id.finger);
        ToggleView toggle = (ToggleView) findViewById(R.id.toggleView);
        TickView tick = (TickView) findViewById(R.id.tick);
        if (mShowTick) {
            tick.setVisibility(View.VISIBLE);
        } else {
            toggle.setVisibility(View.VISIBLE);
        }
        mAnimHelper = new PermissionGuideAnimHelper(mShowTick);
        mAnimHelper.setTargetViews(pointView, tick, toggle);
    }

    private void startEnterAnimation(int type) {
        if (type == TYPE_SYS_SET_LAYER_HEIGHT) {
            startAnim();
        } else if (type == TYPE_SYS_SET_LAYER_LOW) {
            // For type 2 the listener only removes itself on the first pre-draw and returns true
            // so the frame draws; no entrance animation is applied to that layer.
            final View setLayerView = findViewById(R.id.layout_set_layer_low_ver);
            ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    setLayerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            };
            setLayerView.getViewTreeObserver().addOnPreDrawListener(listener);
        } else if (type == TYPE_USAGE_ACCESS_ENABLE) {
            startAnim();
        }

        // The guide animation starts for every type, after any panel animation has been scheduled.
        if (mAnimHelper != null) {
            mAnimHelper.startGuideAnim();
        }

    }

    /**
     * Returns whether finish must wait. Types 1 and 4 fade the background out and slide the card
     * down by its own height over 500 ms, type 2 waits without animating, and other types close at
     * once.
     */
    private boolean startExitAnimation(int type) {
        if (type == TYPE_SYS_SET_LAYER_HEIGHT || type == TYPE_USAGE_ACCESS_ENABLE) {
            View bgView = findViewById(R.id.system_guide_layer_bg);
            View cardView = findViewById(R.id.system_guide_layer_card);

            ViewPropertyAnimator animator2 = bgView.animate();
            animator2.alpha(0);
            animator2.setDuration(500);
            animator2.start();

            ViewPropertyAnimator animator3 = cardView.animate();
            animator3.translationY(cardView.getHeight());
            animator3.setDuration(500);
            animator3.start();
            return true;
        } else if (type == TYPE_SYS_SET_LAYER_LOW) {
            return true;
        } else {
            return false;
        }
    }

    private void startAnim() {
        final View guideLayer = findViewById(R.id.system_guide_layer);
        final View bgView = findViewById(R.id.system_guide_layer_bg);
        final View cardView = findViewById(R.id.system_guide_layer_card);

        // Deferred to the first pre-draw because the card's height is known only after layout. At
        // that point the card is moved down by its height, e.g. 400 px, and the background is made
        // transparent, then both animate back over 500 ms.
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {


                bgView.setAlpha(0);

                ViewPropertyAnimator animator2 = bgView.animate();
                animator2.alpha(1f);
                animator2.setDuration(500);
                animator2.start();

                cardView.setTranslationY(cardView.getHeight());
                ViewPropertyAnimator animator3 = cardView.animate();
                animator3.translationY(0f);
                animator3.setDuration(500);
                animator3.start();
                // Removing itself keeps the entrance from replaying on every later frame.
                guideLayer.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        };
        guideLayer.getViewTreeObserver().addOnPreDrawListener(listener);




    }


    @Override
    public void finish() {
        boolean bOk = startExitAnimation(mType);
        // The 500 ms delay matches the exit animation duration; the Handler is bound to the
        // calling thread's looper.
        if (bOk) {
            //等待动画结束
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Goes through finishActivity because calling finish here would re-enter this
                    // override, restart the exit animation and post another delay without end.
                    finishActivity();
                }
            }, 500);

        } else {
            super.finish();
        }
    }

    /**
     * Calls Activity.finish directly, skipping the animated override.
     */
    private void finishActivity() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //记得释放动画
        if (mAnimHelper != null) {
            // Releases the helper's animations, then calls killToaset on the CustomToast
            // singleton.
            mAnimHelper.clear();
        }

        CustomToast.getInstance().killToaset();
    }
}
