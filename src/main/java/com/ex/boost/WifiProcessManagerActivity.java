/*
 * Runs a memory boost screen: it counts up to the current memory usage percent, plays a cleaning
 * and rocket exit animation, then shows a result view and opens a shared result page. Control
 * passes through the handler. Message 5, posted one second after onStart, starts the count-up; the
 * counter's finish listener posts message 8, which leads to the cleaning animation, then
 * onCleanAnimationEnd and setupResultView, whose wave end calls finishAndOpenResult. If a boost
 * was stored within ten minutes of uptime, the count-up is skipped and the result appears at once.
 * The cleanStarted, autoStart and fromRecent flags tie the lifecycle callbacks to this sequence.
 */
package com.ex.boost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ex.boost.settings.BoostSettings;
import com.special.base.report.PageReporter;
import com.special.common.comefrom.ComeFromHelper;
import com.special.common.memory.MemInfoUtils;
import com.special.common.dialog.PopupManager;
import com.special.common.prefs.AppPrefs;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.utils.StatusBarTint;
import com.special.widgets.utils.DimensionUtils;
import com.special.widgets.view.FontFitTextView;
import com.special.widgets.view.result.NewRpResultView;
import com.special.widgets.view.result.ResultInfo;

import java.lang.ref.WeakReference;

public class WifiProcessManagerActivity extends FragmentActivity implements View.OnClickListener {


    //扫描布局
    private View rootView;
    private ViewGroup taskScanParent = null;//扫描parent

    //顶部结果
    private View topView;
    private FontFitTextView titleText;
    private BoostAnimShadowText shadowText;
    private TextView ramUsedText;
    private RocketView rocketView;
    private ViewStub newResultStub;
    private NewRpResultView resultView;
    /**
     * Drives the counting text, the used-RAM label and the rocket; it is created in initViews, and
     * every lifecycle method after onCreate relies on it.
     */
    private BoostCounter cleanHelper;
    /**
     * Created while the activity is constructed on the main thread, so its messages run on that
     * thread.
     */
    private MessageHandler handler = new MessageHandler(this);
    private boolean clearFlag = false;
    /**
     * Set once the cleaning animation starts; from then on onStart no longer reruns the count-up
     * and onStop no longer cancels the counter.
     */
    private boolean cleanStarted = false;
    /**
     * True when the last stored boost lies within ten minutes of uptime; the screen then goes
     * straight to the result.
     */
    private boolean fromRecent = false;
    /**
     * Cleared when message 5 runs, so a later onStart restarts the count-up directly instead of
     * posting another delayed message.
     */
    private boolean autoStart = true;
    /**
     * Guards the ViewStub, which can be inflated only once.
     */
    private boolean resultInflated = false;
    private int comeFrom;
    /**
     * Pixels the root view is shifted down before the rocket appears: 45 percent of the display
     * height.
     */
    private int screenOffset = 0;


    private static class MessageHandler extends Handler {

        /**
         * The weak reference lets a delayed message outlive the activity without keeping it in
         * memory; once the activity is collected, messages are dropped.
         */
        private final WeakReference<WifiProcessManagerActivity> activityRef;

        public MessageHandler(WifiProcessManagerActivity activity) {
            super();
            this.activityRef = new WeakReference<WifiProcessManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            final WifiProcessManagerActivity activity = activityRef.get();
            if (activity == null)
                return;

            // 5 is posted by onStart to start the count-up; 8 is posted when the counter finishes.
            switch (msg.what) {
                case 5: {
                    activity.autoStart = false;
                    activity.prepareBoost();
                    break;
                }
                case 8:
                    activity.showResultPanel();
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boost_tag_activity_process_manager);

        // Must run before applyTranslation, which reads fromRecent to choose between the rocket
        // animation and the result.
        checkRecentOptimize();
        clearFlag = false;
        comeFrom = getIntent().getIntExtra("comefrom", 0);
        initViews();
        autoStart = true;
        PageReporter.getInstance().report(6, 0);
        // The offset has to exist before applyTranslation shifts the root view by it.
        computeScreenOffset();
        applyTranslation();
        loadResultProvider();

        PopupManager.markShown(3);
    }

    /**
     * Looks up the result service by its ARouter path; navigation returns the service instance,
     * which is cast and told the result type.
     */
    private void loadResultProvider() {
        IResultProvider service = (IResultProvider) ARouter.getInstance()
                .build("/result/service").navigation();

        service.showResultType(3);
    }

    /**
     * Does nothing for a null or finishing activity. A context that is not an Activity has no task
     * to join, so Android needs FLAG_ACTIVITY_NEW_TASK to start from it.
     */
    public static void launch(Context activity, int comeFrom) {
        if (activity == null)
            return;

        if (activity instanceof Activity && ((Activity) activity).isFinishing())
            return;

        Intent intent = new Intent(activity, WifiProcessManagerActivity.class);

        intent.putExtra("comefrom", comeFrom);
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);

    }

    /**
     * Marks the visit as recent when a stored boost time exists and lies within 600000 ms of the
     * current uptime. elapsedRealtime restarts at boot, and abs keeps a stored value above the
     * current uptime from counting as recent: stored 5,000,000 and now 100,000 gives 4,900,000, so
     * not recent.
     */
    private void checkRecentOptimize()
    {
        final long last_optimize_time = getOptimizeTime();
        if (0 == last_optimize_time)
        {
            return;
        }

        final long elapsed_time = SystemClock.elapsedRealtime();
        if (Math.abs(elapsed_time - last_optimize_time) > 600000)
        {
            return;
        }
        fromRecent = true;
    }


    public void applyStatusBarColor(int colorRes) {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.root_layout);
        StatusBarTint.setStatusBarColor(this, rootView, colorRes);
    }

    private void applyBackgroundColor(int colorRes) {
        ViewGroup rootView = (ViewGroup) findViewById(R.id.root_layout);
        StatusBarTint.setStatusBarResColor(this, rootView, colorRes);
    }


    private void initViews() {
        rootView = findViewById(R.id.root_view);
        taskScanParent = (ViewGroup) findViewById(R.id.task_scan_parent);
        findViewById(R.id.process_manager_title).setBackgroundColor(0);
        applyStatusBarColor(0);

        //rocket
        rocketView = (RocketView) findViewById(R.id.rocket_view);
        titleText = (FontFitTextView) findViewById(R.id.custom_title_txt);
        titleText.setText(getString(R.string.boost_tag_pm_task_title));
        titleText.setOnClickListener(this);

        topView = findViewById(R.id.process_top_view);

        ramUsedText = (TextView) findViewById(R.id.ram_used_tv);
        newResultStub = (ViewStub) findViewById(R.id.new_result);


        shadowText = (BoostAnimShadowText) findViewById(R.id.shawdow_text);
        shadowText.setMaxTextSize(DimensionUtils.dipToPx(getApplicationContext(), 60.0f));
        shadowText.setScaleSize(0.95f);
        shadowText.setNoShadowNumber(true);
        shadowText.setNoShaderNumber(true);
        shadowText.setNoShadowUnit(true);
        // Receives clearFlag, which onCreate has just reset to false.
        cleanHelper = new BoostCounter(this, shadowText, ramUsedText, rocketView, clearFlag);

        cleanHelper.setExtra(getResources().getString(R.string.boost_tag_result_cleaned_text_info));
        // The finish posts message 8 instead of calling showResultPanel directly, so the result
        // work runs as its own handler message.
        cleanHelper.setFinishListener(new BoostCounter.OnFinishListener() {

            @Override
            public void onFinish() {
                handler.sendMessage(handler.obtainMessage(8, null));
            }
        });

    }


    /**
     * Before cleaning starts, each start either posts the delayed count-up (autoStart still set,
     * visit not recent) or reruns it after onStop cancelled it; a recent visit with autoStart
     * still set posts nothing, because the result is already on screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (cleanStarted)
            return;


        prepareView();
        if (autoStart & !fromRecent) {
            handler.sendEmptyMessageDelayed(5, 1000);

        } else if (!autoStart) {
            // The count-up was cancelled in onStop; run it again.
            prepareBoost();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Before cleaning starts the counter is cancelled on stop and onStart runs it again; only
        // onDestroy clears pending handler messages.
        if (!cleanStarted)
            cleanHelper.cancel();
    }


    /**
     * Resets the counter and animates it to the current memory usage truncated to a whole percent,
     * so 73.8 becomes 73; the used-RAM label stays invisible until updateResult.
     */
    private void prepareBoost() {
        cleanHelper.reset();


        float usedPercentage = MemInfoUtils.getMemUsagePercent();
        final BoostCounter cleanHelper = this.cleanHelper;
        cleanHelper.animateToPercent((int) usedPercentage);
        cleanHelper.setPaused(false);
        showTopResult();


        shadowText.setVisibility(View.VISIBLE);
        ramUsedText.setVisibility(View.INVISIBLE);


    }

    private void showTopResult() {

        cleanHelper.setVisible(true);
        topView.setVisibility(View.VISIBLE);
        shadowText.setVisibility(View.VISIBLE);
        ramUsedText.setVisibility(View.INVISIBLE);

    }

    /**
     * If the counter has been released, it is switched back to percent mode and its target percent
     * is written straight to the shadow text.
     */
    private void updateResult() {
        ramUsedText.setVisibility(View.VISIBLE);


        BoostCounter cleanHelper = this.cleanHelper;
        if (cleanHelper.isReleased()) {
            cleanHelper.setSizeMode(false, 0L);
            shadowText.setExtra(getResources().getString(R.string.boost_tag_result_cleaned_text_info));
            shadowText.setPercent(cleanHelper.getTargetPercent());
        }
        // Saves the boost time before the animation starts, so a return within ten minutes counts
        // as recent.
        refreshOptimizeTime();
        startCleaningAnimation();

    }

    /**
     * Runs on message 8; updateResult starts the cleaning animation, then the panel views are made
     * visible.
     */
    private void showResultPanel() {

        updateResult();

        shadowText.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending message 5 or 8 so neither touches destroyed views.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        cleanHelper.stop();

        stopRocketAnimation();

        // Nulled so the progress-circle listener returns early if it fires later.
        if (resultView != null) {
            resultView.release();
            resultView = null;
        }

    }


    @Override
    public void onBackPressed() {

        // ComeFromHelper may handle back itself depending on how the screen was opened; the
        // default back runs only when it declines.
        if (!ComeFromHelper.interceptBack(comeFrom, this))
            super.onBackPressed();
    }


    /**
     * Used for recent visits: undoes the downward shift, switches the backgrounds to the result
     * blue, stops the rocket and shows the result at once.
     */
    private void applyResultColors() {
        applyBackgroundColor(R.color.process_manager_bg_blue);
        rootView.setTranslationY(0);
        taskScanParent.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.process_manager_bg_blue));

        rocketView.setBgColor(ContextCompat.getColor(getApplicationContext(), R.color.process_manager_bg_blue));
        rocketView.stop();

        setupResultView();

    }

    /**
     * Builds the result from the number left on the shadow text: empty text gives 0 and an empty
     * unit, otherwise the parsed value with "%". A recent visit shows a title instead of the icon
     * and amount.
     */
    private void setupResultView() {
        // Inflating removes the ViewStub from its parent, so a second inflate would throw; the
        // flag and the null check prevent that.
        if (!resultInflated && newResultStub != null) {
            newResultStub.inflate();
            resultInflated = true;
        }

        String numberStr = shadowText.getNumber();

        float amount = 0;

        if (TextUtils.isEmpty(numberStr)) {
            amount = 0;
        } else {
            amount = Float.parseFloat(numberStr);
        }

        ResultInfo info = new ResultInfo();
        info.style = 3;

        if (!fromRecent) {
            info.iconResId = R.drawable.cm_result_ico_rocket;
            info.description = "已加速";
            info.amount = amount;
            info.unit = amount == 0 ? "" : "%";
        } else {
            info.title = getString(R.string.pm_result_clean_all_text_r1);
        }

        resultView = (NewRpResultView) findViewById(R.id.result_layout_new);
        resultView.setOnWaveFinishListener(new NewRpResultView.WaveFinishListener() {

            @Override
            public void onWaveFinished() {
                WifiProcessManagerActivity.this.finishAndOpenResult();
            }
        });

        // Waits for the first layout so the animation plays with measured sizes; the listener
        // removes itself, so the animation plays only once.
        resultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                resultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resultView.playAnimation();
            }
        });
        resultView.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {

            @Override
            public void onFinished() {
                // onDestroy nulls resultView, so a late callback must stop here.
                if (resultView == null)
                    return;

                if (resultView.circleAnimator != null) {
                    // Shows the second child of the circle switcher once the progress circle ends.
                    resultView.circleAnimator.setDisplayedChild(1);
                }

                if (resultView.pulseDrawable != null) {
                    resultView.pulseDrawable.onFinished();
                }

            }
        });

        resultView.showResult(info);

    }


    /**
     * Called when the result wave ends. It records the clean time, a cleaned size of 0 and the
     * wall-clock time of this clean, builds the result page data, lets ComeFromHelper adjust it
     * for the launch source, and opens the page through the ARouter result service.
     */
    private void finishAndOpenResult() {
        recordCleanStart();
        setLastCleanTime(0);
        AppPrefs.getInstance().putLong("memory_clean_problem_state_time", System.currentTimeMillis());


        ResultPageData rpData = new ResultPageData(
                getString(R.string.boost_tag_pm_task_title),
                1);
        rpData.setTextPrimary(getString(R.string.result_effect_process_complete_top_title));
        rpData.setTextSecond(getString(R.string.boost_tag_widget_clear_memory_shortcut_more));
        rpData.setFrom(3);

        ComeFromHelper.prepareResultData(comeFrom, rpData);

        IResultProvider service = (IResultProvider) ARouter.getInstance()
                .build("/result/service").navigation();



        service.openResultPage(this,rpData);

    }


    private void recordCleanStart() {
        BoostSettings.getInstance().setCleanTime(System.currentTimeMillis());
    }

    private void setLastCleanTime(long size) {
        BoostSettings.getInstance().setCleanSize(size);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.custom_title_txt)
            onBackPressed();

    }

    /**
     * Saves the current uptime only when more than ten minutes separate it from the stored time,
     * so repeated boosts inside the window keep the first time and do not extend the window.
     */
    private void refreshOptimizeTime()
    {
        final long elapsed_time = SystemClock.elapsedRealtime();
        final long last_optimize_time = getOptimizeTime();
        if (Math.abs(elapsed_time - last_optimize_time) > 600000)
        {
            saveOptimizeTime(elapsed_time);
        }
    }

    private void prepareView() {

    }


    /**
     * Hides and cancels the count-up and sets cleanStarted so the lifecycle callbacks stop
     * touching the counter. It then shows the counter with cleaning text and drives its percent to
     * 0. When that finishes, the rocket exit animation runs, and its end leads to
     * onCleanAnimationEnd.
     */
    private void startCleaningAnimation() {
        final RocketView rocketView = this.rocketView;
        rocketView.showBackdrop();

        final BoostCounter counter = this.cleanHelper;
        counter.setVisible(false);
        counter.cancel();

        shadowText.clearAnimation();
        this.cleanStarted = true;
        BoostCounter.ResultInfo info = new BoostCounter.ResultInfo();
        info.label = getString(R.string.boost_tag_result_cleaning_text_info);
        info.detail = getString(R.string.boost_tag_result_cleaned_text_info);
        info.sizeBytes = 0;
        info.percent = 0;
        counter.show(info, new BoostCounter.OnFinishListener() {

            @Override
            public void onFinish() {
                rocketView.startExitAnimation();
                rocketView.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        WifiProcessManagerActivity.this.onCleanAnimationEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });


        ramUsedText.setBackgroundColor(getResources().getColor(R.color.transparent));
        ramUsedText.setIncludeFontPadding(false);

        counter.decayPercent(0);

    }

    /**
     * Clears the downward shift set in applyTranslation, paints the result blue, hides the counter
     * texts and builds the result view, then pauses and resets the counter.
     */
    private void onCleanAnimationEnd() {
        rocketView.stop();
        rootView.setTranslationY(0);

        applyBackgroundColor(R.color.process_manager_bg_blue);
        taskScanParent.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.process_manager_bg_blue));

        rocketView.setBgColor(ContextCompat.getColor(getApplicationContext(), R.color.process_manager_bg_blue));
        ramUsedText.setVisibility(View.GONE);
        shadowText.setVisibility(View.GONE);


        setupResultView();

        cleanHelper.setPaused(true);
        topView.setVisibility(View.GONE);

        cleanHelper.reset();
    }


    /**
     * For a display 2000 pixels high the offset is 900 pixels.
     */
    private void computeScreenOffset() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenOffset = (int) ((float) metrics.heightPixels * 0.45f);
    }

    /**
     * Shifts the root view down by screenOffset; a recent visit skips the rocket appear animation
     * and goes straight to the result colors and view.
     */
    private void applyTranslation() {
        rootView.setTranslationY(screenOffset);

        if (!fromRecent) {
            rocketView.startAppearAnimation();
        } else {
            applyResultColors();
        }
    }

    private void stopRocketAnimation() {
        rocketView.recycleBitmaps();

    }
    /**
     * The stored value is an elapsedRealtime uptime, not wall-clock time; 0 means no boost has
     * been recorded.
     */
    public long getOptimizeTime() {
        return AppPrefs.getInstance().getLong("photo_boost_last_optimize_time", 0L);
    }

    public void saveOptimizeTime(long value) {
        AppPrefs.getInstance().putLong("photo_boost_last_optimize_time", value);
    }

}
