/*
 * Shows a privacy consent screen on first launch or after an upgrade, then moves the user on to
 * the home screen through ARouter. The host calls setISplashCallback and then onSplashCreate. That
 * either inflates the consent layout or, when the start-page splash flag in SplashPrefs is off,
 * goes straight to enterHome. Consent is stored in SplashPrefs and AppPrefs in one of two ways:
 * enterHome, reached by a leftward swipe or the experience button, or requestPermissions, reached
 * by the agree button, which also asks for runtime permissions. While the view is attached, a
 * home-key receiver cancels a queued jump and calls the callback's onFinished once consent has
 * been given.
 */
package com.special.splash.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.application.BaseApplication;
import com.special.base.receiver.CMBaseReceiver;
import com.special.common.break_animation.SessionStamp;
import com.special.common.broadcast.CMBroadcastManager;
import com.special.common.prefs.AppPrefs;
import com.special.connector.app.IAppCfgProvider;
import com.special.device.FeatureFlags;
import com.special.splash.R;
import com.special.splash.WifiSplashWebViewActivity;
import com.special.splash.logic.SplashCallback;
import com.special.splash.prefs.SplashPrefs;
import com.special.utils.DeviceInfo;
import com.special.utils.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：展示隐私协议并进入首页
 */
public class SplashDefLayout extends RelativeLayout implements View.OnClickListener, SplashView {
    private long ANIMATION_TIME = 500L;
    private final long DELAY_TIME = 1000L;
    /** Message的int型Message.what */
    private final int JUMP_MESSAGE_WHAT = 10001;
    /**
     * Value of mEulaType that makes enterHome report status code 19 instead of 11.
     */
    private static final int EULA_TYPE_UPGRADE = 1;
    /** 引导页显示类型 */
    private int mEulaType = 0;
    private boolean mPendingFlag = false;
    private int mCatchCount = 0;
    private int mClassCount = 0;

    private Drawable mDrawable = null;
    /** 合作信息 */
    private String mAgreementText = "";

    /** 手势处理对象 */
    private GestureDetector mGestureDetector;

    private TextView mPrivacyContentView = null;
    private Button mPrivacyAgreeButton = null;
    private TextView mPrivacyBackView = null;

    /** 透明度 */
    private int mAlpha = 0xff;
    private int mNum = 0;
    Context mContext = null;
    /** 防止重复跳转首页 */
    private boolean isJump = false;
    private boolean isShow = false;
    /**
     * Starts as CfgCommon and is recomputed by updateConfigMode from mDrawable and mAgreementText.
     */
    private ConfigMode mConfigMode = ConfigMode.CfgCommon;

    /** 进入首页的handler */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the jump message id triggers enterHome; other messages are ignored.
            if (msg.what == JUMP_MESSAGE_WHAT) {
                enterHome();
            }
        }
    };
    private Bitmap mBackgroundBitmap = null;
    private Bitmap mLogoBitmap = null;
    private ImageView mLogoView = null;
    private boolean mHomeKeyRegistered = false;
    /** 首页home键监听广播 */
    private final CMBaseReceiver mHomeKeyReceiver = new CMBaseReceiver() {
        final String reasonKey = "reason";
        final String homeKeyValue = "homekey";

        @Override
        public void onPreReceive(Context context, Intent intent) {
            // Home presses before the EULA has been accepted are ignored, so the consent screen
            // stays in place.
            if (!isSplashEnabled())
                return;

            String action = intent.getAction();
            // The system sends ACTION_CLOSE_SYSTEM_DIALOGS for several reasons; only a reason
            // extra equal to homekey counts as a home press.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                if (homeKeyValue.equals(reason)) {
                    // The queued jump task is removed first so home does not open after the user
                    // has left, and the callback then lets the host finish the splash.
                    cancelHomeJump();
                    if (null != callback) {
                        callback.onFinished();
                    }
                }

            }

        }
    };
    /** 启动页接口引用 */
    SplashCallback callback = null;
    /** save bundle */
    Bundle savedState = null;
    /**
     * Shared by scroll and fling; both return false, so the detector never reports a touch as
     * consumed from here.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (((Activity) getContext()).isFinishing())
                return false;
            // 向左滑动进入首页
            if (e1 != null && e2 != null && e1.getX() - e2.getX() > 20 && !isJump) {
                    isJump = true;
                    enterHome();
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (((Activity) getContext()).isFinishing())
                return false;
            // Same 20 px leftward rule as onScroll plus a non-zero horizontal velocity; because
            // isJump is shared, whichever callback fires first navigates.
            if (e1 != null && e2 != null && e1.getX() - e2.getX() > 20 && Math.abs(velocityX) > 0 && !isJump) {
                isJump = true;
                enterHome();
            }
            return false;
        }

    };
    private final int REQUEST_CODE = 100008;
    private final int EULA_REQUEST_CODE = 2010006681;

    /**
     * Run directly by enterHome and inflatePrivacyLayout, and removed from mHandler by
     * cancelHomeJump; it skips navigation once the host activity is finishing.
     */
    private Runnable mJumpToHomeTask = new Runnable() {

        @Override
        public void run() {
            // getContext() must be an Activity here; any other context type throws
            // ClassCastException.
            if (((Activity) getContext()).isFinishing())
                return;

            ARouter.getInstance().build("/home/HomeActivity").navigation();
        }
    };

    public SplashDefLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The receiver is registered at construction so home presses are caught before attachment.
     * updateConfigMode runs while mDrawable and mAgreementText still hold their defaults, so it
     * picks CfgCommon.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        registerHomeKeyReceiver();
        updateConfigMode();
    }

    private void registerHomeKeyReceiver() {
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered with the application context; it is unregistered when the view is detached
        // from its window.
        CMBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(mHomeKeyReceiver, homeFilter);
        // This flag keeps onAttachedToWindow from registering the same receiver a second time.
        mHomeKeyRegistered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach and reattach, since onDetachedFromWindow removes the
        // receiver.
        if (!mHomeKeyRegistered) {
            registerHomeKeyReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHomeKeyRegistered) {
            CMBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(mHomeKeyReceiver);
            mHomeKeyRegistered = false;
        }
    }

    private void cancelHomeJump() {
        mHandler.removeCallbacks(mJumpToHomeTask);
    }

    /**
     * Pulls the image up by the status bar height; e.g. a 120 px top dimension with a 24 px status
     * bar gives a 96 px top margin. The image must already carry RelativeLayout.LayoutParams or
     * the cast fails.
     */
    private void setViewRedraw(ImageView imageView) {
        if (imageView == null || mContext == null) {
            return;
        }
        // 获取状态栏高度
        int statusBarHeight = DeviceInfo.getStatusBarHeight(mContext);
        // 设置上面距离
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        linearParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.splash_start_page_privacy_top) - statusBarHeight;
        imageView.setLayoutParams(linearParams);
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        // Pixel fallback kept when the reflective lookup below fails or throws.
        int statusHeight = 38;
        try {
            // Reads the platform's internal status_bar_height resource id by reflection and
            // resolves it through this view's resources; any exception is printed and the fallback
            // returned.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            if (clazz != null) {
                Object object = clazz.newInstance();
                if (object != null) {
                    Field field = clazz.getField("status_bar_height");
                    if (field != null) {
                        int id = Integer.parseInt(field.get(object).toString());
                        Resources resources = SplashDefLayout.this.getResources();
                        if (resources != null) {
                            statusHeight = resources.getDimensionPixelSize(id);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    private void setTextStyleItalic(TextView textView) {
        if (textView != null) {
            textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a gesture detector is present it receives every touch and its result decides
        // consumption, so super.onTouchEvent is bypassed.
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A back press cancels any queued home jump; the event still goes on to the
                // superclass.
                cancelHomeJump();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * True once consent has been stored through setUserAllowEULA.
     */
    public static boolean isSplashEnabled() {
        return SplashPrefs.getInstance().isUserAllowEula();
    }

    private void updateConfigMode() {

        // A drawable with non-empty text selects CfgCooperate and a drawable alone selects
        // CfgFirstPublish; without a drawable the mode is CfgCommon whatever the text.
        if (mDrawable != null && !TextUtils.isEmpty(mAgreementText)) {
            mConfigMode = ConfigMode.CfgCooperate;
        } else if (mDrawable != null && TextUtils.isEmpty(mAgreementText)) {
            mConfigMode = ConfigMode.CfgFirstPublish;
        } else {
            mConfigMode = ConfigMode.CfgCommon;
        }

    }

    /**
     * 拼装eula状态上报参数
     */
    private void reportEulaStatus(int checkStatus, int buttonStatus) {
        String items = "open=0" + "&eulacheck=" + checkStatus + "&eulabutton=" + buttonStatus;
    }

    /** 设置允许EULA并进入首页 */
    private void enterHome() {
        // Clearing both splash flags makes checkPrivacyNeeded return false on later launches;
        // consent is stored before navigating.
        SplashPrefs.getInstance().disableLiteSplash();
        SplashPrefs.getInstance().disableStartPageSplash();
        setUserAllowEULA(true);
        reportEulaStatus(11, 0);
        // The upgrade EULA type reports code 19; any other type reports 11.
        if (mEulaType == EULA_TYPE_UPGRADE) {
            reportEulaStatus(19, 0);
        } else {
            reportEulaStatus(11, 0);
        }

        AppPrefs prefs = AppPrefs.getInstance();

        // SessionStamp decides which launch flag consent clears: first-launch when idle, otherwise
        // version-upgrade, matching the branch in shouldShowPrivacy.
        if (SessionStamp.isIdle()) {
            prefs.setFirstLaunch(false);
        } else {
            prefs.setVersionUpgrade(false);
        }
        prefs.setAllowedReportInfo(true);
        // Any copy of the task queued on mHandler is dropped before the task runs directly on the
        // calling thread, so home opens once from here.
        mHandler.removeCallbacks(mJumpToHomeTask);
        mJumpToHomeTask.run();
    }

    /**
     * Writes the same value to both preference stores.
     */
    public void setUserAllowEULA(boolean allow) {
        SplashPrefs.getInstance().setUserAllowEula(allow);
        AppPrefs.getInstance().setUserHasAllowEula(allow);
    }

    /** 检测显示隐私协议 */
    private boolean checkPrivacyNeeded() {

        // Only the start-page splash flag decides this. enterHome and requestPermissions clear it,
        // so after consent later calls skip the consent screen.
        if (SplashPrefs.getInstance().isStartPageSplashEnabled()) {
        } else {
            return false;
        }

        // 显示隐私协议
        reportOperation(1, 0);
        return true;
    }

    /** 是否显示隐私政策 */
    public static boolean shouldShowPrivacy() {
        // Logging only; the flag does not affect the result.
        LogUtils.warn("SplashDefLayout", "startPagePrivacyEnable " + FeatureFlags.isFlag41Clear());
        boolean isFirstLaunch;
        AppPrefs prefs = AppPrefs.getInstance();
        // SessionStamp is advanced before isIdle is read. The idle branch checks the first-launch
        // flag, the other branch the version-upgrade flag.
        SessionStamp.advance();

        if (SessionStamp.isIdle()) {
            isFirstLaunch = prefs.isFirstLaunch();
            if (isFirstLaunch) {
                // The install time is stamped on every call while the first-launch flag is still
                // true, that is, until consent clears it.
                prefs.setAppFirstInstallTime(System.currentTimeMillis());
                return true;
            }
        } else {
            boolean isUpgrade = prefs.isVersionUpgrade();
            if (isUpgrade) {
                return true;
            }
        }
        return false;
    }

    private void initPrivacyLayout(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        inflatePrivacyLayout(mContext);
    }

    /** 绘制隐私政策页面 */
    private void inflatePrivacyLayout(Context context) {
        if (context == null) {
            return;
        }
        try {
            // Inflates into this layout itself; if inflation throws, home opens directly without
            // consent being stored.
            LayoutInflater.from(context).inflate(R.layout.splash_layout_privacy_permission, this);
        } catch (Exception exc) {
            mJumpToHomeTask.run();
            return;
        }
        mPrivacyContentView = findViewById(R.id.tv_privacy_content);
        mPrivacyAgreeButton = findViewById(R.id.tv_privacy_agree);
        mPrivacyBackView = findViewById(R.id.tv_privacy_back);

        TextView titleView = findViewById(R.id.tv_privacy_title);
        TextView descView = findViewById(R.id.tv_privacy_desc);
        // Both strings are format patterns filled with the app name, which is empty when the
        // config provider cannot be found.
        titleView.setText(String.format(getResources().getString(R.string.splash_privacy_title), getAppName()));
        descView.setText(String.format(getResources().getString(R.string.splash_privacy_desc), getAppName()));

        String text = getResources().getString(R.string.splash_privacy_content);
        // The last 6 characters become the privacy-policy link and characters size-11 up to size-7
        // the user-agreement link; e.g. with length 40 they are [34,40) and [29,33). The text must
        // be at least 11 characters or setSpan throws, and any change to the string has to keep
        // these tail positions.
        int size = text.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.splash_start_page_privacy_layout));
        StyleSpan privacyStyleSpan = new StyleSpan(Typeface.BOLD);
        StyleSpan agreementStyleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(privacyStyleSpan, size - 6, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(agreementStyleSpan, size - 11, size - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, size - 6, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span, size - 11, size - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new PrivacyPolicySpan(), size - 6, size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UserAgreementSpan(), size - 11, size - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight hides
        // the tap background.
        mPrivacyContentView.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacyContentView.setText(builder);
        mPrivacyContentView.setHighlightColor(getResources().getColor(R.color.splash_transparent));
        mPrivacyBackView.setOnClickListener(this);
        mPrivacyAgreeButton.setOnClickListener(this);
    }

    /**
     * The config provider is looked up through ARouter on each call, and an empty name is returned
     * when it is absent.
     */
    private String getAppName() {
        String name = "";
        IAppCfgProvider appCfgProvider = (IAppCfgProvider) ARouter.getInstance().build("/app/cfg").navigation();
        if (appCfgProvider != null) {
            name = appCfgProvider.getAppName(getContext());
        }
        return name;
    }

    /**
     * Tappable tail of the content text; opens web page type 6, the same as the policy branch in
     * onClick.
     */
    private class PrivacyPolicySpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            /** 隐私协议 */
            if (mContext != null) {
                reportOperation(2, 4);
                WifiSplashWebViewActivity.start(mContext, 6);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Uses the paint's link color and removes the underline that ClickableSpan draws by
            // default.
            ds.setColor(ds.linkColor); // 设置颜色
            ds.setUnderlineText(false);
        }
    }

    /**
     * Same as PrivacyPolicySpan but for the user agreement, opening web page type 5.
     */
    private class UserAgreementSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            /** 用户协议 */
            if (mContext != null) {
                reportOperation(2, 3);
                WifiSplashWebViewActivity.start(mContext, 5);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor); // 设置颜色
            ds.setUnderlineText(false);
        }
    }

    /**
     * 拼装启动页操作上报参数
     */
    private void reportOperation(int operation, int item) {
        String items = "operation=" + operation + "&item=" + item;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.button_start_page_privacy_experience) {
            reportOperation(2, 1);
            /** 立即体验 */
            enterHome();
        } else if (id == R.id.relative_start_page_big) {
            reportOperation(2, 2);
            /** 点中了大图区域 */
        } else if (id == R.id.text_start_page_privacy_user_agreement) {
            /** 用户协议 */
            if (mContext != null) {
                reportOperation(2, 3);
                WifiSplashWebViewActivity.start(mContext, 5);
            }
        } else if (id == R.id.text_start_page_privacy_privacy_policy) {
            /** 隐私协议 */
            if (mContext != null) {
                reportOperation(2, 4);
                WifiSplashWebViewActivity.start(mContext, 6);
            }
        } else if (id == R.id.button_start_page_back || id == R.id.tv_privacy_back) {
            /** 点击了返回，直接退出 */
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        } else if (id == R.id.tv_privacy_agree) {
            // The app config provider is refreshed before permissions are requested; a missing
            // provider is skipped.
            IAppCfgProvider appCfgProvider = (IAppCfgProvider) ARouter.getInstance().build("/app/cfg").navigation();
            if (appCfgProvider != null) {
                appCfgProvider.refresh();
            }
            /** 同意 */
            requestPermissions();
        }
    }

    @SuppressLint("InlinedApi")
    private void requestPermissions() {
        // mContext must be an Activity; the cast below throws otherwise.
        if (mContext == null) {
            return;
        }
        // 添加所有权限
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // READ_EXTERNAL_STORAGE is added only on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        // Sized to the list so toArray fills this array in place.
        String[] perms = new String[permissions.size()];
        Activity activity = (Activity) mContext;
        if (activity.isFinishing()) {
            return;
        }
        // Request code 10 reaches the activity's permission result callback. Consent is stored
        // right after the request is issued, without waiting for the answer and without navigating
        // home.
        ActivityCompat.requestPermissions(activity, permissions.toArray(perms), 10);
        SplashPrefs.getInstance().disableLiteSplash();
        SplashPrefs.getInstance().disableStartPageSplash();
        setUserAllowEULA(true);
        AppPrefs prefs = AppPrefs.getInstance();
        if (SessionStamp.isIdle()) {
            prefs.setFirstLaunch(false);
        } else {
            prefs.setVersionUpgrade(false);
        }
        prefs.setAllowedReportInfo(true);
    }

    @Override
    public void setISplashCallback(SplashCallback callback) {
        // Kept for the home-key receiver, which calls onFinished on it.
        this.callback = callback;
    }

    @Override
    public void onSplashCreate(Bundle savedState) {
        // Chooses between the consent screen and a direct jump home; the bundle is also passed on
        // to restoreState.
        this.savedState = savedState;
        if (checkPrivacyNeeded()) {
            initPrivacyLayout(savedState);
        } else {
            enterHome();
        }
    }

    private void restoreState(Bundle savedInstanceState) {
    }

    private enum ConfigMode {
        CfgCommon,
        CfgCooperate,
        CfgFirstPublish
    }

}
