/*
 * Runs a power-saving screen that scans running apps, plays a scanning animation over up to eight
 * of their names, and then hands off to a shared result page. onCreate injects comefrom, binds
 * views, primes the result service with type 31 and checks whether a scan was recorded in the last
 * ten minutes. If one was, it shows the inline result view; otherwise it starts a BoostScanner.
 * The first cached scan event posts MSG_CONNVERT_UI, which starts the animation; onUpdate later
 * ends it, and the animation's finish listener records the scan time and posts
 * MSG_SCANNING_ANIM_FINISH to open the result page. All UI steps go through a handler that holds
 * the activity weakly.
 */
package com.special.power;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.cmcm.boostsdk.scan.BoostScanner;
import com.cmcm.boostsdk.memory.CleanOptions;
import com.cmcm.boostsdk.scan.model.ScanFlags;
import com.cmcm.boostsdk.app.api.EventCallback;
import com.cmcm.boostsdk.app.timing.AppItemState;
import com.special.base.application.BaseApplication;
import com.special.base.report.PageReporter;
import com.special.common.dialog.PopupManager;
import com.special.common.result.ResultPageHelper;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.power.boost.AppFilter;
import com.special.power.boost.CloudQueryHelper;
import com.special.power.boost.DurationFormatter;
import com.special.power.boost.PowerManager2;
import com.special.power.boost.PowerSaveConfig;
import com.special.power.boost.ScoreCalculator;
import com.special.power.model.ScanItem;
import com.special.power.view.BatteryScanningLayout;
import com.special.power.view.ScanCallbacks;
import com.special.power.view.title.AppleTextView;
import com.special.superpower.R;
import com.special.widgets.view.TopTitleRightCountView;
import com.special.widgets.view.result.NewRpResultView;
import com.special.widgets.view.result.ResultInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * ARouter resolves this path to this activity, and callers may pass an int extra named comefrom,
 * which the generated injector reads.
 */
@Route(path = "/power/PowerSavingActivity")
public class WifiPowerSavingActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private AppleTextView titleText;
    private TopTitleRightCountView titleCountView;
    private ImageButton rotateButton;
    private ImageButton gameButton;
    private BatteryScanningLayout scanningLayout;
    private ViewStub resultStub;
    private NewRpResultView resultView;

    /**
     * Holds up to eight package names for the scanning animation; filled by onAdd and reset at the
     * start of each scanProcesses call.
     */
    private List<String> whiteProcessNames;
    /**
     * Set only when progress reaches the finish stage; openResultPage falls back to a fixed text
     * while it is empty.
     */
    private String finishDesc;  //finished description
    /**
     * Replaced with the filtered items on every cached scan event that has a non-null option list.
     */
    private List<ScanItem> appList;
    /**
     * Written from the scan callbacks and read by the progress listener; volatile makes each write
     * visible to the reading thread. It first holds the raw item count, then the filtered count
     * when that is nonzero.
     */
    private volatile int totalCount;
    private int processCount;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that creates the activity.
     */
    private MessageHandler uiHandler = new MessageHandler(this);
    private final static int MSG_SCANNING_ANIM_FINISH = 1;
    private final static int MSG_CONNVERT_UI = 2;
    private final static int MSG_SHOW_RESULT = 3;

    /**
     * Set by restoreScanState; when true, onCreate skips the scan entirely.
     */
    private boolean recentlyScanned = false;    //last scan result is still fresh

    /**
     * Multiplied by ten wherever it is used, which gives a 600000 ms (ten minute) freshness
     * window.
     */
    private static long cacheTimeout = 60 * 1000;   //ms
    private boolean allowUpdate = true;

    private long lastScanTime = 0l;
    /**
     * Is 0 before any progress, then 1, 2 or 3 for the progress bands, so each band's text is set
     * only once.
     */
    private int scanStage = 0;
    /**
     * A ViewStub can be inflated only once, so this flag guards repeat calls to showResult.
     */
    private boolean resultInflated = false;
    /**
     * Makes sure only the first qualifying cached scan event starts the animation.
     */
    private boolean scanUiRequested = false;

    @Autowired
    int comefrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.powersaving_activity);
        // Must run before comefrom is read by the page report below and by back handling.
        ARouter.getInstance().inject(this);
        bindViews();
        preloadResultPage();
        restoreScanState();
        if (recentlyScanned) {
            uiHandler.sendEmptyMessage(MSG_SHOW_RESULT);
        } else {
            scanProcesses();
        }
        PopupManager.markShown(5);
        PageReporter.getInstance().report(11, comefrom);
    }

    /**
     * Marks the stored scan as fresh when it lies within ten minutes on the elapsed-realtime
     * clock. The local lastScanTime shadows the field, which stays unchanged. Example: stored
     * 1000000 and now 1500000 give 500000 ≤ 600000, so recentlyScanned becomes true.
     */
    private void restoreScanState() {
        long lastScanTime = PowerSaveConfig.getInstance().getLastOptimizeTime();
        if (0L != lastScanTime) {
            if (Math.abs(SystemClock.elapsedRealtime() - lastScanTime) <= (cacheTimeout * 10)) {
                recentlyScanned = true;
            }
        }
    }

    /**
     * Writes the current elapsed time only when no time is stored or the stored one is over ten
     * minutes old. Repeated scans inside the window therefore keep its original start and do not
     * extend it.
     */
    private void saveScanTime() {
        long lastScanTime = PowerSaveConfig.getInstance().getLastOptimizeTime();
        if (0L == lastScanTime || Math.abs(SystemClock.elapsedRealtime() - lastScanTime) > (cacheTimeout * 10)) {
            PowerSaveConfig.getInstance().setLastOptimizeTime(SystemClock.elapsedRealtime());
        }
    }

    /**
     * An instance that is already running re-primes the result service but does not rescan.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        preloadResultPage();
    }

    private void bindViews() {
        rootLayout = findViewById(R.id.battery_root_layout);
        titleLayout = findViewById(R.id.titleLayout);
        titleText = findViewById(R.id.custom_title_txt);
        titleCountView = findViewById(R.id.countView);
        rotateButton = findViewById(R.id.btn_rotate_main);
        gameButton = findViewById(R.id.btn_game_enter);
        scanningLayout = findViewById(R.id.powersaving_scanning);
        resultStub = findViewById(R.id.new_result);
        titleText.setText(R.string.boost_tag_acc_main_title);
        titleText.setTexts(getString(R.string.boost_tag_acc_main_title), getResources().getString(R.string.boost_tag_acc_main_title));
        titleText.setOnClickListener(this);
    }

    /**
     * With no package names or no scanning layout, it skips the animation and shows the inline
     * result instead. Otherwise a five-second animation reports progress to the listener below;
     * when it finishes, the scan time is saved and the result page is opened.
     */
    private void startScanning() {
        if (null == whiteProcessNames || whiteProcessNames.isEmpty() || null == scanningLayout) {
            uiHandler.sendEmptyMessage(MSG_SHOW_RESULT);
        } else {
            scanningLayout.setDuration(5000L);
            scanningLayout.addPackages(whiteProcessNames);
            scanningLayout.setScanAnimatorProgressListener(new BatteryScanningLayout.ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    String desc = "";
                    // Progress 0–40 shows the scanning text, 41–99 the process-count text, and 100
                    // or more the finish text; each branch returns early when its stage is already
                    // set.
                    if (progress <= 40) {//开始
                        if (scanStage == 1) {
                            return;
                        }
                        desc = getString(R.string.boost_tag_acc_scanning_desc_text);
                        scanStage = 1;
                    } else if (progress <= 99) {//正在清理
                        if (scanStage == 2) {
                            return;
                        }
                        // If no count has arrived yet, a text without a number is shown.
                        if (totalCount > 0) {
                            processCount = pickDisplayCount(totalCount);
                            if (processCount < 1) {   //make sure processCount > 0
                                processCount = 1;
                            }
                            desc = getString(R.string.boost_scanning_desc_text_processing, processCount);
                        } else {
                            desc = getString(R.string.boost_scanning_desc_text_no_num);
                        }
                        scanStage = 2;
                    } else {//优化完成
                        if (scanStage == 3) {
                            return;
                        }
                        String formatedTime = DurationFormatter.format(ScoreCalculator.calculateScore());
                        desc = getString(R.string.boost_scanning_desc_text_finish, formatedTime);
                        finishDesc = desc;
                        scanStage = 3;
                    }
                    scanningLayout.setDesc(desc);
                }
            });
            scanningLayout.setScanListener(new ScanCallbacks.OnScanFinishedListener() {
                @Override
                public void onScanFinished() {
                    // Saving first means that reopening the activity within ten minutes goes
                    // straight to the inline result.
                    saveScanTime();
                    uiHandler.sendEmptyMessage(MSG_SCANNING_ANIM_FINISH);
                }
            });
        }
    }

    /**
     * pick a random display count between a quarter and a half of the raw count,
     * different from the last stored count.
     *
     * @param rawCount raw process count, always > 0
     * @return display count
     */
    private int pickDisplayCount(final int rawCount) {
        // Counts of ten or less are shown as they are. Larger counts are scaled by a factor in
        // [0.25, 0.5) and truncated; for example, 40 gives 10 to 19. When no last size is stored
        // (-1), the loop starts at its final pass, so only one draw is made. Otherwise up to ten
        // draws try to avoid the stored value, and rawCount is returned if all of them match it.
        if (rawCount <= 10) {
            return rawCount;
        }
        Random random = new Random();
        int lastCount = PowerSaveConfig.getInstance().getLastSize();
        int LOOPING_MAX = 10;
        int iLoopingCount = lastCount == -1 ? (LOOPING_MAX - 1) : 0;
        for (; iLoopingCount < LOOPING_MAX; iLoopingCount++) {
            int count = (int) (rawCount * randomBetween(random, 0.25, 0.5));
            if (count != lastCount) {
                return count;
            }
        }
        return rawCount;
    }

    @Override
    public void onClick(View v) {
        // Tapping the title acts like the back key.
        if (v.getId() == R.id.custom_title_txt) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The helper decides from comefrom whether to go to the splash screen; when it does, the
        // default back handling is skipped.
        if (ResultPageHelper.navigateToSplashIfNeeded(comefrom, this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Used when the last scan is still fresh or there were no names to animate. It hides the
     * scanning layout, inflates the result view once and plays its animation after the first
     * layout pass. Its wave-finish callback opens the same result page as a finished scan.
     */
    private void showResult() {
        if (null != scanningLayout) {
            scanningLayout.setVisibility(View.GONE);
        }
        if (!resultInflated && null != resultStub) {
            resultStub.inflate();
            resultInflated = true;
        }
        
        ResultInfo resultInfo = new ResultInfo();
        resultInfo.style = 31;
        resultInfo.title = getString(R.string.result_effect_battery_saver_normal);
        
        // Can be found only after the stub is inflated, because this view lives in the stub's
        // layout.
        resultView = findViewById(R.id.result_layout_new);

        resultView.setOnWaveFinishListener(new NewRpResultView.WaveFinishListener() {
            @Override
            public void onWaveFinished() {
                uiHandler.sendEmptyMessage(MSG_SCANNING_ANIM_FINISH);
            }
        });
        resultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the animation starts on the first layout pass only, not on
                // every later layout change.
                resultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resultView.playAnimation();
            }
        });
        resultView.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {
            @Override
            public void onFinished() {
                resultView.circleAnimator.setDisplayedChild(1);
                resultView.pulseDrawable.start();
            }
        });
        resultView.showResult(resultInfo);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running animations so they do not keep going after the activity is destroyed.
        if(resultView != null) {
            resultView.stopAnimations();
            resultView = null;
        }
    }

    /**
     * Holds the activity weakly so pending or delayed messages do not keep a destroyed activity
     * alive. Messages are dropped once the activity is gone or finishing.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<WifiPowerSavingActivity> activityRef = null;

        public MessageHandler(WifiPowerSavingActivity activity) {
            activityRef = new WeakReference<WifiPowerSavingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WifiPowerSavingActivity activity = activityRef.get();
            if (null == activity || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_SCANNING_ANIM_FINISH:
                    activity.openResultPage();
                    break;
                case MSG_CONNVERT_UI:
                    activity.startScanning();
                    break;
                case MSG_SHOW_RESULT:
                    activity.showResult();
                    break;
            }
        }
    }

    /**
     * Fetches the result service by its ARouter path and sets its type to 31, the same value used
     * below as the result style and page origin.
     */
    private void preloadResultPage() {
        IResultProvider provider = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        provider.showResultType(31);
    }

    private void openResultPage() {
        // Uses a fixed default text when the scan never reached its finish stage.
        String primary = TextUtils.isEmpty(finishDesc) ? "电池电量已达到最佳状态" : finishDesc;
        ResultPageData resultPageData = new ResultPageData(getString(R.string.boost_tag_acc_main_title), 1);
        resultPageData.setTextPrimary(primary);
        resultPageData.setTextSecond("快来体验更多炫酷功能");
        // Lets the helper adjust the data based on comefrom before the origin is set.
        ResultPageHelper.applyGoToPage(comefrom, resultPageData);
        resultPageData.setFrom(31);
        IResultProvider provider = (IResultProvider) ARouter.getInstance().build("/result/service").navigation();
        provider.openResultPage(this, resultPageData);
    }

    /**
     * Starts a BoostScanner with a white-list wrapper that loads nothing and reports ignore level
     * 0 for every package. Cached item events fill the animation's names and counts, and onUpdate
     * ends the animation.
     */
    private void scanProcesses() {
        whiteProcessNames = new ArrayList<>();
        IWhiteListsWrapper iWhiteListsWrapper = new IWhiteListsWrapper() {
            @Override
            public void loadAllTaskWhiteList() {

            }

            @Override
            public int getTaskWhiteListIgnoreLevel(String pkg) {
                return 0;
            }

            @Override
            public void setAsyncTaskWhiteListDb(boolean value) {

            }
        };
        BoostScanner scanner = new BoostScanner(BaseApplication.getAppContext(), CloudQueryHelper.getQueryType(true));
        scanner.setListeners(null, null, iWhiteListsWrapper, null);
        scanner.startScan(0, new EventCallback() {

            @Override
            public void onStart(int flag) {

            }

            @Override
            public void onAdd(int flag, Object data) {
                // Only cached-item events, and only while updates are allowed, feed the animation.
                if (flag == ScanFlags.FLAG_CACHE && allowUpdate) {

                    if (data != null && data instanceof AppItemState) {
                        AppItemState state = (AppItemState) data;
                        List<CleanOptions> optionsList = state.getItems();
                        if (optionsList == null) {
                            return;
                        }
                        List<ScanItem> localList = new ArrayList<>();
                        for (CleanOptions cleanOptions : optionsList) {
                            ScanItem item = new ScanItem(cleanOptions);
                            localList.add(item);
                        }
                        if (!localList.isEmpty()) {
                            // Holds the raw size for now; it is replaced below by the filtered
                            // count when that is nonzero.
                            WifiPowerSavingActivity.this.totalCount = localList.size();
                            for (ScanItem item : localList) {
                                // Keeps at most eight names across all events and stops adding
                                // once the list is full.
                                if (whiteProcessNames.size() < 8) {
                                    whiteProcessNames.add(item.getName());
                                } else {
                                    break;
                                }
                            }
                        }
                        // Sent for the first AppItemState event only, even when its option list is empty.
                        if (!scanUiRequested) {
                            scanUiRequested = true;
                            uiHandler.sendEmptyMessage(MSG_CONNVERT_UI);
                        }
                    }
                }
                // Runs for every event; it returns 0 for non-cache flags, so totalCount is then
                // left unchanged.
                int count = handleScanResult(flag, data);
                if (count != 0) {
                    WifiPowerSavingActivity.this.totalCount = count;
                }
            }

            @Override
            public void onChange(int flag, Object data) {

            }

            @Override
            public void onUpdate(int flag, Object data) {
                finishScanAnimation();
            }
        });
    }

    /**
     * Converts a cached AppItemState into ScanItems, passes the full list to PowerManager2, then
     * keeps only unselected items that AppFilter accepts, stores them in appList and returns their
     * count. A non-cache flag or a null option list returns 0 before appList is touched; data of
     * any other type leaves appList empty and returns 0.
     */
    public int handleScanResult(int flag, Object data) {
        int count = 0;
        if (flag != ScanFlags.FLAG_CACHE) {
            return count;
        }

        List<ScanItem> localList = new ArrayList<>();

        if (data != null && data instanceof AppItemState) {
            AppItemState state = (AppItemState) data;
            List<CleanOptions> optionsList = state.getItems();
            if (optionsList == null) {
                return count;
            }

            for (CleanOptions cleanOptions : optionsList) {
                ScanItem item = new ScanItem(cleanOptions);
                localList.add(item);
            }
            if (!localList.isEmpty()) {
                PowerManager2.getInstance().updateItems(localList);
                AppFilter filter = new AppFilter();
                List<ScanItem> savedItems = new ArrayList<>();
                boolean samsungTtsLimited = PowerManager2.isSamsungTtsLimited();

                // In this mode, the item named com.samsung.SMT is always kept, given value 2, made
                // the current item and deselected, whatever the filter says.
                if (samsungTtsLimited) {
                    for (ScanItem item : localList) {
                        if (item.getName().equals("com.samsung.SMT")) {
                            item.setValue(2);
                            savedItems.add(item);
                            PowerManager2.getInstance().setCurrentItem(item);
                            item.setSelected(false);
                        } else if (!item.isSelected() && filter.isAppEligible(item)) {
                            savedItems.add(item);
                        }
                    }
                    localList = savedItems;
                } else {
                    for (ScanItem item : localList) {
                        if (!item.isSelected() && filter.isAppEligible(item)) {
                            savedItems.add(item);
                        }
                    }
                    localList = savedItems;
                }
            }
        }

        appList = new ArrayList<>();
        appList.addAll(localList);
        count = localList.size();
        return count;
    }

    /**
     * Ends the scanning animation after a delay. The delay is 3000 ms when lastScanTime is 0, zero
     * when lastScanTime is set and at least 3000 ms old, and otherwise the time elapsed since
     * lastScanTime. Finishing the layout then fires the scan-finished listener set in
     * startScanning.
     */
    private void finishScanAnimation() {
        if (!allowUpdate) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
            return;
        }

        long currentTime = System.currentTimeMillis();
        long delayTime = 3000l;
        if ((Math.abs(currentTime - lastScanTime) >= 3000) && 0 < lastScanTime) {
            delayTime = 0l;
        } else if (0 < lastScanTime) {
            delayTime = Math.abs(currentTime - lastScanTime);
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanningLayout != null) {
                    scanningLayout.finishScan();
                }
            }
        }, delayTime);
    }

    /**
     * Returns a value in [start, end) because nextDouble lies in [0, 1); for example, 0.25 + 0.25
     * × 0.6 = 0.4.
     */
    public static double randomBetween(Random random, double start, double end) {
        return start + (end - start) * random.nextDouble();
    }
}
