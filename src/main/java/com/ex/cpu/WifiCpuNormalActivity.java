/*
 * Runs the CPU cool-down screen. onCreate reads the last full-clean time from AppPrefs. Within 5
 * minutes it hides the scanning layout and posts MSG_SHOW_RESULT at once; otherwise it records the
 * cooling flags and starts scanning. Scanning waits 500 ms and then runs ScanningCpuView's own
 * animation; when that ends it restarts ScanningCpuAnimator, whose progress moves the band through
 * setPercent and whose finish posts MSG_SHOW_RESULT after 100 ms. showResult inflates the result
 * stub and fills it with a read temperature or a random drop. When its wave finishes,
 * goToResultPage saves the clean time and opens the routed result page.
 */
package com.ex.cpu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.activity.BaseActivity;
import com.special.base.report.PageReporter;
import com.special.common.dialog.PopupManager;
import com.special.common.prefs.AppPrefs;
import com.special.common.result.ResultPageHelper;
import com.special.connector.boost.IBoostProvider;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.utils.RandomUtils;
import com.special.utils.StatusBarTint;
import com.special.widgets.view.FontFitTextView;
import com.special.widgets.view.result.NewRpResultView;
import com.special.widgets.view.result.ResultInfo;

import java.lang.ref.WeakReference;

public class WifiCpuNormalActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Hidden once the result is shown, or at once when the last clean was recent.
     */
    private View scanningLayout = null;
    private FontFitTextView titleText;
    private TextView scanningText = null;
    private ScanningCpuView scanningView = null;
    /**
     * Assigned in showResult and cleared in onDestroy after its animations stop.
     */
    private NewRpResultView resultView;
    /**
     * Inflated at most once, guarded by resultInflated, since a ViewStub cannot be inflated twice.
     */
    private ViewStub resultStub;

    /**
     * Created only in startScanning, so it stays null on the recently-cleaned path; its users
     * check for null.
     */
    private ScanningCpuAnimator progressAnimator;

    /**
     * Carries the delayed start and result messages; onDestroy clears it.
     */
    private WeakHandler handler = new WeakHandler(this);

    // 是否在5分钟内清理过
    private boolean recentlyCleaned = false;

    // 降低的温度
    private int cleanedCount = 0;
    // 当前CPU温度
    private int cpuTemp = 0;

    // 入口
    private int comeFrom;

    // 标记是否已经inflate ResultLayout
    private boolean resultInflated = false;

    /**
     *
     * @param activity
     * @param comeFrom come from source
     */
    public static void launch(Context activity, int comeFrom) {
        // A null context is ignored rather than starting anything.
        if (activity == null) {
            return;
        }
        // A call from a finishing activity is dropped.
        if ((activity instanceof Activity) && (((Activity) activity).isFinishing())) {
            return;
        }
        Intent intent = new Intent(activity, WifiCpuNormalActivity.class);
        intent.putExtra("comefrom", comeFrom);
        if (!(activity instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // 清空任务栈
        if (comeFrom == 15) {
            // Source 15 clears the existing task before this screen starts.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews and initTitle look up views.
        setContentView(R.layout.boost_tag_activity_cpu_normal_layout);
        StatusBarTint.setStatusBarResColor(this, (ViewGroup) findViewById(R.id.cpu_parent), R.color.main_bg_color);
        // A missing extra defaults to source 0.
        comeFrom = getIntent().getIntExtra("comefrom", 0);
        findViews();
        initTitle();
        // Sets recentlyCleaned, which the branch below depends on, so it must run first.
        checkRecentClean();
        openResultPage();
        PageReporter.getInstance().report(12,0);
        // 如果不在5分钟内清理过，则开始清理
        if (!recentlyCleaned) {
            // Only the cooling flags are written here; the time that checkRecentClean reads is
            // saved later in goToResultPage.
            markCleanDone();
            startScanning();
        } else {
            // 在5分钟内清理过，直接展示结果页面
            handler.sendEmptyMessage(MSG_SHOW_RESULT);
            scanningLayout.setVisibility(View.GONE);
        }
        PopupManager.markShown(2);
    }

    // 清理完成，标记AppPrefs
    private void markCleanDone(){
        AppPrefs.getInstance().setCoolingFlagForNewMainHeader(true);
        AppPrefs.getInstance().setCoolingTimeForNewMainHeader(System.currentTimeMillis());
        AppPrefs.getInstance().putBoolean("key_tempture_is_clean_click", true);
    }

    private void openResultPage(){
        // The result service is looked up by route and cast; showResultType(15) asks it to preload
        // the new result page for this flow.
        Object service = ARouter.getInstance().build("/result/service").navigation();
        IResultProvider resultProvider = (IResultProvider) service;
        //请求预先加载新结果页信息
        resultProvider.showResultType(15);
    }
    // 检查一段时间内是否有清理
    private void checkRecentClean() {
        long lastCleanTime = getLastCleanTime();
        // Zero means no clean was ever saved; abs also treats a saved time up to 5 minutes in the
        // future as recent. Example: a clean 240000 ms ago is within 300000 ms and counts as
        // recent.
        if (0 != lastCleanTime && Math.abs(System.currentTimeMillis() - lastCleanTime) <= 300000L) {
            recentlyCleaned = true;
        }
    }

    // 初始化标题栏
    private void initTitle() {
        View mTitle = findViewById(R.id.cpu_normal_title);
        //标题背景设为透明
        if (mTitle != null) {
            mTitle.setBackgroundColor(0);
        }

        titleText = (FontFitTextView) findViewById(R.id.custom_title_txt);
        titleText.setText(getString(R.string.boost_tag_cpu_cooldown_title_new));
        // Tapping the title goes through onClick to onBackPressed.
        titleText.setOnClickListener(this);
    }

    // 寻找各控件
    private void findViews() {
        scanningLayout = findViewById(R.id.scanningLayout);
        scanningView = (ScanningCpuView) findViewById(R.id.scanning_view);
        resultStub = (ViewStub) findViewById(R.id.new_result);
    }

    // 开始扫描CPU进程
    private void startScanning(){
        scanningText = (TextView) findViewById(R.id.scanning_text);
        scanningText.setText(getResources().getString(R.string.boost_tag_cpu_scanning_new));
        // Each time the view's scan animation ends, the progress animator is stopped and started
        // again, so it always runs from the beginning.
        scanningView.setPreAnimFinishCallBack(new ScanningCpuView.FinishCallback() {
            @Override
            public void onFinish() {
                if(progressAnimator != null){
                    progressAnimator.stop();
                    progressAnimator.start();
                }
            }
        });
        // prepare registers the view's pre-draw listener before the animator is built around the
        // view.
        scanningView.prepare();
        progressAnimator = new ScanningCpuAnimator(scanningView);
        progressAnimator.setProgressListener(new ScanningCpuAnimator.ProgressListener() {
            @Override
            public void onProgress(float percent) {
                // Progress drives the band position directly.
                scanningView.setPercent(percent);
            }

            @Override
            public void onFinished() {
                // A short delay comes before the result replaces the scanning layout.
                handler.sendEmptyMessageDelayed(MSG_SHOW_RESULT, 100);
            }
        });
        // The view's own scan animation starts 500 ms later through the handler, which drops the
        // message if the activity is finishing.
        handler.sendEmptyMessageDelayed(MSG_START_PREANIM, (long)(500));
    }

    // 展示结果
    private void showResult(){
        // The guard prevents a second inflate if showResult runs again.
        if (!resultInflated) {
            if (resultStub != null) {
                resultStub.inflate();
                resultInflated = true;
            }
        }

        ResultInfo info = new ResultInfo();
        info.iconResId = R.drawable.boost_tag_cpu_normal_result_cool_down_icon;
        info.style = 15;
        // The degree Celsius sign is shown as the unit.
        info.unit = "\u00b0C";

        // 更新CPU温度
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        float res[] = null;
        if (provider != null && provider.getDataSource() != null) {
            res = provider.getDataSource().getTemperatures(true);
        }
        // Only a pair of two positive readings is accepted, and the second is used as the
        // temperature; otherwise cpuTemp keeps its previous value, 0 on first use.
        if(res != null && res.length == 2 && res[0] > 0 && res[1] > 0){
            cpuTemp = (int) res[1];
        }

        // 如果在5分钟内清理过
        if (recentlyCleaned) {
            // 获取到了温度
            if(cpuTemp > 0) {
                // A recent clean with a temperature shows the current temperature; without one,
                // only a title is set.
                info.amountCents = cpuTemp;
                info.description = getResources().getString(R.string.boost_tag_cpu_normal_result_last_cleaned_summary) + "，" +  getResources().getString(R.string.boost_tag_cpu_normal_temp_no_app);
            }else {
                // 未获取到温度
                info.title = getResources().getString(R.string.boost_tag_cpu_normal_result_last_cleaned_summary);
            }
        } else {
            // 如果没有在5分钟内清理过，取随机数
            cleanedCount = RandomUtils.randomInt(1, 4);
            // 加上保存的温度修正值
            cleanedCount += AppPrefs.getInstance().getInt("key_tempture_modify", 0);
            // The shown drop is the random value plus the stored correction key_tempture_modify,
            // default 0; e.g. random 2 and correction 1 give 3.
            info.amountCents = cleanedCount;
            info.description = String.format(getResources().getString(R.string.boost_tag_cpu_normal_process_result_summary), "");
        }
        resultView = (NewRpResultView)findViewById(R.id.result_layout_new);
        // The routed result page opens only after the result view's wave animation finishes.
        resultView.setOnWaveFinishListener(new NewRpResultView.WaveFinishListener() {
            @Override
            public void onWaveFinished() {
                goToResultPage();
            }
        });
        resultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the animation plays once, after the first
                // layout of the inflated view.
                resultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resultView.playAnimation();
            }
        });
        resultView.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {
            @Override
            public void onFinished() {
                // resultView may already be null if onDestroy ran before this callback.
                if (resultView != null) {
                    resultView.circleAnimator.setDisplayedChild(1);
                    if (resultView.pulseDrawable != null) {
                        resultView.pulseDrawable.start();
                    }
                }
            }
        });
        // The result is filled in before the scanning layout is hidden.
        resultView.showResult(info);
        if(scanningLayout != null){
            scanningLayout.setVisibility(View.GONE);
        }
    }

    // 跳转到结果页
    private void goToResultPage() {
        // This saved time is what checkRecentClean compares against on the next visit.
        saveCleanTime(System.currentTimeMillis());
        if (cpuTemp > 0) {
            // Stored only when a temperature was read; e.g. 45 with a drop of 3 stores 42, while
            // on the recent path cleanedCount is 0 and the temperature is stored as is.
            AppPrefs.getInstance().setCpuNormalLastCleanTemp(cpuTemp - cleanedCount);
        }

        ResultPageData data;
        // Recent cleans use result type 1 with text only; fresh cleans use type 2 with the drop,
        // unit and summary.
        if (recentlyCleaned) {
            // 在5分钟内清理过
            data = new ResultPageData(getString(R.string.boost_tag_cpu_cooldown_title_new), 1);
            data.setTextPrimary(getString(R.string.boost_tag_cpu_normal_result_last_cleaned_summary));
            data.setTextSecond(getString(R.string.boost_tag_widget_clear_memory_shortcut_more));
        } else {
            data = new ResultPageData(getString(R.string.boost_tag_cpu_cooldown_title_new), 2);
            data.setTextPrimary(cleanedCount + "");
            data.setTextSecond("\u00b0C");
            data.setTextThird(String.format(getResources().getString(R.string.boost_tag_cpu_normal_process_result_summary), ""));
        }

        data.setFrom(15);
        // applyGoToPage receives the entry source before the page is opened through the result
        // service.
        ResultPageHelper.applyGoToPage(comeFrom, data);
        ((IResultProvider) ARouter.getInstance().build("/result/service").navigation())
                .openResultPage(this, data);
    }

    @Override
    public void onBackPressed() {
        // The helper may send the user to the splash screen; only when it declines does normal
        // back handling run.
        if (!ResultPageHelper.navigateToSplashIfNeeded(comeFrom, WifiCpuNormalActivity.this)) {
            super.onBackPressed();
        }
    }

    // 开始预动画的消息
    private static final int MSG_START_PREANIM = 4;
    /**
     * Posted from onCreate on the recent path and from the progress animator's finish.
     */
    private static final int MSG_SHOW_RESULT = 5;

    // 回调
    private static class WeakHandler extends Handler {
        /**
         * A weak reference, so queued messages cannot keep the activity alive.
         */
        private final WeakReference<WifiCpuNormalActivity> activityRef;

        public WeakHandler(WifiCpuNormalActivity activity) {
            activityRef = new WeakReference<WifiCpuNormalActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            WifiCpuNormalActivity activity = activityRef.get();
            // Messages that arrive after the activity is finishing or gone are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_START_PREANIM:
                    // scanningView is set in findViews, so it exists once onCreate has run.
                    activity.scanningView.startScanAnimation();
                    break;
                case MSG_SHOW_RESULT:
                    activity.showResult();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so no scan or result step runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        if(scanningView != null){
            // Bitmaps are released after the handler is cleared, so no queued step can start the
            // scan on recycled images.
            scanningView.recycleBitmaps();
        }
        if(progressAnimator != null){
            progressAnimator.stop();
        }
        if (resultView != null) {
            resultView.stopAnimations();
            resultView = null;
        }
    }

    @Override
    public void onClick(View view) {
       int viewId = view.getId();
        // Only the title text is registered with this listener.
        if (viewId == R.id.custom_title_txt) {
            onBackPressed();
        }
    }

    /**
     * Called from goToResultPage with the current time.
     */
    public void saveCleanTime(long time) {
        AppPrefs.getInstance().setCpuNormalLastAllCleanedTime(time);
    }

    public long getLastCleanTime() {
        return AppPrefs.getInstance().getCpuNormalLastAllCleanedTime();
    }
}
