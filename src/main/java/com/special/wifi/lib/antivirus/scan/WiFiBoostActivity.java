/*
 * Hosts a two-page boost flow: page 1 is the scan fragment, page 2 the boost result page, both
 * driven as ScanTasks through setPage. When scanning reports back, page 2 is used only if
 * need_boost is set and the scan is still running; otherwise the result view is shown directly.
 * When the result view's wave animation ends, the activity opens the result page and later posts a
 * finish event. mResumed and pendingAction, guarded by this activity's monitor, defer any UI
 * action that arrives while paused until onResume.
 */
package com.special.wifi.lib.antivirus.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.wifi.R;
import com.special.common.prefs.AppPrefs;
import com.special.connector.result.IResultProvider;
import com.special.widgets.view.result.NewRpResultView;
import com.special.widgets.view.result.ResultInfo;
import com.special.wifi.antivirus.compat.IntentSafety;
import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.ui.ActivityStack;
import com.special.wifi.common.ui.ColorResources;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.boot.AntivirusBootstrap;
import com.special.wifi.lib.antivirus.notification.NotificationHelper;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.scan.random.RandomUtil;
import com.special.wifi.lib.antivirus.scan.report.BoostShowReport;
import com.special.wifi.lib.antivirus.scan.result.WiFiBoostScanFragment;
import com.special.wifi.lib.antivirus.scan.result.WifiBoostResultPage;
import com.special.wifi.lib.antivirus.view.AppleTextView;
import com.special.wifi.route.WifiNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Route(path = "/wifi/WiFiBoostActivity")
public class WiFiBoostActivity extends KsBaseActivity implements View.OnClickListener,
        SelectionListener {
    public static final String TAG = "WiFiBoostActivity";

    /**
     * Read from the "from" extra, -1 when absent, and passed as the task id to both pages.
     */
    private int fromSource = -1;
    /**
     * A value of 1 makes exitOrBack open the splash instead of home; it is also forwarded to the
     * result page.
     */
    private int enterFrom = 0;
    private int startPage = -1;
    /**
     * Starts at -1 so the first onSelected(1) is not dropped by setPage's same-page check.
     */
    private int currentPage = -1;
    private int previousPage = -1;
    private WiFiBoostScanFragment firstTask;
    private WifiBoostResultPage secondTask;
    private String[] pkgList;
    private String ssid = "";
    private int defaultPage = 1;
    private long speedupValue;
    private boolean needBoost;

    private int notiDuration;
    private boolean needBackMainpage;
    private String maxSpeed;

    private LinearLayout root;
    private ViewStub myResultStub;
    private NewRpResultView resultView;
    private AppleTextView tvTitle;

    private String resultText;

    private boolean mResumed = false;
    /**
     * Only one action is held, so a later deferred action replaces an earlier one.
     */
    private Runnable pendingAction = null;
    /**
     * Remains null when there is no pkg_list extra, and is then passed to the scan page as a null
     * whitelist.
     */
    private Set<String> pkgSet;
    private long count = 0;

    private View mToolBar = null;

    /**
     * Given to the result page; the implementation in onCreate ignores its arguments and shows the
     * result view once resumed.
     */
    public interface ResultCallback {
        void onBoostFinished(boolean needAd, int adType, int descId);
    }

    private final List<ScanTask> tasks = new ArrayList<>();

    public interface TaskListCallback {
        void onTasksReady(ArrayList<ProcessRecord> tasks, boolean isRunning, int level);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_title_txt:
                exitOrBack();
                break;
        }

    }

    /**
     * 退出或者返回
     */
    private void exitOrBack() {
        // With a toolbar present, navigates to the splash (enterFrom 1) or home and finishes every
        // stacked activity; otherwise only this activity finishes.
        if (null != mToolBar) {
            if (1 == enterFrom) {
                WifiNavigator.openSplashWithoutLauncher(this);
            } else {
                WifiNavigator.openHome();
            }
            ActivityStack.finishAll();
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击了back
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is acted on here because onBackPressed below is empty.
            exitOrBack();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentSafety.canReadStringExtras(getIntent());
        setContentView(R.layout.wifi_scan_intl_activity_layout_wifi_boost_root);
        this.setStatusColor(ColorResources.getSafeColor());
        BoostShowReport.report((byte) 1);
        // Three fixed notification ids are cleared on entry, each also reported through
        // NotificationHelper's log call.
        NotificationHelper.getInstance().cancel(1811);
        NotificationHelper.getInstance().cancel(1812);
        NotificationHelper.getInstance().cancel(1813);
        WifiPrefs.resetOptimizeNotifyIgnoreCount();
        root = (LinearLayout) findViewById(R.id.layout_parent);
        myResultStub = (ViewStub) findViewById(R.id.new_result);
        // Set before the first onResume so callbacks that arrive during setup run immediately
        // instead of being queued.
        mResumed = true;
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults: from -1, enter_from 0, speedup_value 0, need_boost true,
            // need_back_mainpage true; ssid and max_speed may be null.
            fromSource = intent.getIntExtra("from", -1);
            enterFrom = intent.getIntExtra("enter_from", 0);
            ssid = intent.getStringExtra("ssid");
            speedupValue = intent.getLongExtra("speedup_value", 0);
            notiDuration = intent.getIntExtra("noti_duration", 0);
            needBoost = intent.getBooleanExtra("need_boost", true);
            pkgList = intent.getStringArrayExtra("pkg_list");
            needBackMainpage = intent.getBooleanExtra("need_back_mainpage",true);
            maxSpeed = intent.getStringExtra("max_speed");
            if(pkgList != null) {
                // The set drops duplicates, e.g. {"a","a","b"} gives two entries.
                pkgSet = new HashSet<>(Arrays.asList(pkgList));
            }
        }
        TaskListCallback cb = new TaskListCallback() {

            @Override
            public void onTasksReady(final ArrayList<ProcessRecord> tasks, final boolean isRunning, final int level) {
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        // For example, need_boost false goes straight to the result view even
                        // while the scan is running; both flags true hand the records and level to
                        // page 2 first.
                        if (needBoost && isRunning) {
                            secondTask.setScanItems(tasks);
                            secondTask.setOptimizationLevel(level);
                            onSelected(2);
                        } else {
                            showResultWhenResumed.run();
                        }
                    }
                };
                runWhenResumed(action);
            }

        };

        ResultCallback boostFinishedCallback = new ResultCallback() {

            @Override
            public void onBoostFinished(boolean needAd, int adType, final int descId) {
                runWhenResumed(showResultWhenResumed);
            }

        };
        // Both pages receive this activity as the Activity and as the SelectionListener host.
        firstTask = new WiFiBoostScanFragment(this, this, cb);
        secondTask = new WifiBoostResultPage(this, this, boostFinishedCallback);
        firstTask.setTaskId(fromSource);
        firstTask.setNeedsWait(needBoost);
        secondTask.setTaskId(fromSource);
        tvTitle = (AppleTextView) findViewById(R.id.custom_title_txt);

        if (null != tvTitle) {
            tvTitle.setTexts(getString(R.string.virus_update_title), getResources().getString(R.string.pm_result_title_now));
            tvTitle.setOnClickListener(this);
        }

        firstTask.setSsid(ssid);
        firstTask.setWhitelist(pkgSet);

        // This list is used only to release both pages in onDestroy; page lookup goes through
        // getTaskForPage.
        tasks.add(firstTask);
        tasks.add(secondTask);
        // Must come after both pages are built and configured, because it starts firstTask.
        onSelected(1);


        AntivirusBootstrap.start();

        // Discards any action queued during setup.
        pendingAction = null;
        bumpCounter();

        openResultService();
    }

    private void openResultService() {
        // Resolves the service through ARouter by path; 11 matches the style used in
        // finishWithResult and showResultView.
        IResultProvider resultProvider = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        resultProvider.showResultType(11);
    }

    /**
     * Example: a stored count of 4 leaves count at 4 and writes 5.
     */
    private void bumpCounter() {
        count = WifiPrefs.getInstance().getWifiBoostPageCount();
        long flag = count + 1;
        WifiPrefs.getInstance().setWifiBoostPageCount(flag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every page is released whether it is running or not.
        for (ScanTask task : tasks) {
            task.release();
        }
        if (resultView != null) {
            resultView.stopAnimations();
            resultView = null;
        }
    }


    @Override
    public void onSelected(int id) {
        setPage(id, false);
    }

    /**
     * Ignores the current page unless force is set, then stops the old task before starting the
     * new one. From page 1 to 2: previous becomes 1, current 2, firstTask stops and secondTask
     * starts. On the first call, previous is -1, so nothing is stopped.
     */
    public void setPage(int page, boolean force) {
        if (page == currentPage && !force) {
            return;
        }

        previousPage = currentPage;
        currentPage = page;

        ScanTask currentTask = getTaskForPage(previousPage);
        ScanTask newTask = getTaskForPage(currentPage);

        if (currentTask != null)
            currentTask.stop();
        if (newTask != null)
            newTask.start();
    }

    public ScanTask getTaskForPage(int page) {
        switch (page) {
            case 1:
                return firstTask;
            case 2:
                return secondTask;
        }
        // Pages other than 1 and 2 have no task, so setPage skips the stop or start for them.
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        synchronized (this) {
            mResumed = true;
            // The queued action is cleared under the same lock that queued it, so it is posted
            // only once.
            if (pendingAction != null) {
                runOnUiThread(pendingAction);
                pendingAction = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (this) {
            // From here on, runWhenResumed queues actions instead of running them.
            mResumed = false;
        }
    }

    private void finishWithResult() {
        // Relies on resultText, which showResultView sets, so it must run after that method.
        WifiNavigator.openResultPage(this, getResources().getString(R.string.intl_wifi_safe_setting_title),
                getResources().getString(R.string.reuslt_second_text, resultText),
                getResources().getString(R.string.reuslt_third_text), enterFrom, 11);

        AppPrefs.getInstance().setWifiFlagForNewMainHeader(true);
        AppPrefs.getInstance().setWifiTimeForNewMainHeader(System.currentTimeMillis());

        // new Handler() binds to the calling thread's looper; the finish event is posted 500 ms
        // after the result page opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                de.greenrobot.event.EventBus.getDefault().post(new ScanKey("finish"));
            }
        }, 500);
    }

    /**
     * Holds the same monitor as onResume and onPause, so the mResumed check and the queueing
     * cannot interleave with a lifecycle change.
     */
    private synchronized void runWhenResumed(Runnable action) {
        if (mResumed) {
            runOnUiThread(action);
        } else {
            pendingAction = action;
        }
    }

    /**
     * Shows the result view, or, while paused, queues itself so it runs again on resume. The check
     * is repeated when it runs because a post from runWhenResumed can land after onPause.
     */
    private final Runnable showResultWhenResumed = new Runnable() {
        @Override
        public void run() {
            synchronized (WiFiBoostActivity.this) {
                if (!mResumed) {
                    pendingAction = this;
                    return;
                }
            }
            showResultView();
        }
    };

    /**
     * Must run at most once: a ViewStub inflates only once, and a second call would throw because
     * the stub has already left its parent.
     */
    private void showResultView() {
        if (root != null)
            root.setVisibility(View.INVISIBLE);
        if (myResultStub != null) {
            myResultStub.inflate();
            myResultStub.setVisibility(View.VISIBLE);
        }

        // Stores the number as text, e.g. "9", which is reused later in finishWithResult.
        resultText = String.valueOf(RandomUtil.randomInt(5, 15));

        ResultInfo info = new ResultInfo();
        info.style = 11;
        info.subtitle = "完成";
        info.title = String.format(getResources().getString(R.string.reuslt_second_text),resultText);
        info.animate = false;

        resultView = (NewRpResultView) findViewById(R.id.result_layout_new);
        resultView.setOnWaveFinishListener(new NewRpResultView.WaveFinishListener() {
            @Override
            public void onWaveFinished() {
                finishWithResult();
            }
        });
        resultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on the first layout pass, so the animation plays once, after the
                // view has its size.
                resultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resultView.playAnimation();
            }
        });

        resultView.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {
            @Override
            public void onFinished() {
                // When the progress circle ends, the switcher moves to child 1 and the pulse
                // drawable starts.
                resultView.circleAnimator.setDisplayedChild(1);
                resultView.pulseDrawable.start();
            }
        });
        resultView.showResult(info);
    }

    /**
     * Left empty so the system back action does not finish the activity; onKeyDown handles back
     * instead.
     */
    @Override
    public void onBackPressed() {

    }
}
