/*
 * Shows the result page of a Wi‑Fi boost scan: the scanned process list, its traffic sizes, a
 * boost percentage, and the animation that runs the cleanup. On onStart, the scan items are
 * filtered against the first stored traffic snapshot and wrapped in the nested ResultAdapter,
 * which computes the percentage. On the first start, the page inflates its ViewStub, wires the
 * views (setupViews) and then plays the intro animation (initViews). When the resolve button is
 * tapped, onClick posts the scan event, records the boost time and calls hideRiskyUrl. That starts
 * CleanEngine on the selected items and slides the list out. It then runs animateProgressDown,
 * which finally reports boostedCount and percent to the activity callback.
 */
package com.special.wifi.lib.antivirus.scan.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.base.application.BaseApplication;
import com.special.utils.LayoutUtils;
import com.special.utils.LogUtils;
import com.special.utils.ScreenUtils;
import com.special.wifi.antivirus.common.ui.TypefacedTextView;
import com.special.wifi.antivirus.compat.LowEndDetector;
import com.special.wifi.antivirus.ui.VaultDialog;
import com.special.wifi.common.boost.clean.CleanEngine;
import com.special.wifi.common.boost.clean.CleanParams;
import com.special.wifi.common.boost.ScanFlags;
import com.special.wifi.common.boost.scan.ResultSummary;
import com.special.wifi.common.boost.scan.ScanResult2;
import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.common.safe.bridge.ImageLoader;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.ui.ColorResources;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.protection.RealTimeProtection;
import com.special.wifi.lib.antivirus.scan.ScanFlag;
import com.special.wifi.lib.antivirus.scan.ScanTask;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.animation.menu.OverflowMenu;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.scan.network.TrafficSnapshot;
import com.special.wifi.lib.antivirus.scan.network.WifiBoostUtils;
import com.special.wifi.lib.antivirus.scan.network.wifi.WifiBoostSnapshotIntentService;
import com.special.wifi.lib.antivirus.view.ScanScreenView;
import com.special.wifi.lib.antivirus.view.WiFiBoostScanProgressView;
import com.special.wifi.route.WifiNavigator;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Call setScanItems and setOptimizationLevel before onStart: onStart reads the list, and initViews
 * reads the level during the first inflation.
 */
public class WifiBoostResultPage extends ScanTask {

    /**
     * Caches a list row's child views in its tag, so that getView only calls findViewById when it
     * inflates a new row, not when it reuses a recycled one.
     */
    static class ViewHolder {
        ImageView iconView;
        TypefacedTextView titleView;
        TypefacedTextView subTitleView;
        RelativeLayout layoutHole;
        TextView speedView;
        TextView toggleIcon;
    }

    private int screenWidth, screenHeight;
    private WiFiBoostScanProgressView scanProgressView;
    private OverflowMenu menuPopup;
    private VaultDialog stopDialog;

    private Handler handler = new Handler();
    /**
     * percent is the boost score shown in the title, and it picks the background color.
     * boostedCount is the selected count frozen at the moment the resolve button is tapped, and it
     * is the value reported when the finish animation ends.
     */
    private int percent = 0, initialSelectedCount, boostedCount;
    /**
     * Only the values 1, 2 and 3 map to a progress level in getScanProgressLevel; any other value
     * yields -1.
     */
    private int optimizationLevel = 0;

    private TextView titleLeftButton;
    private TypefacedTextView riskyUrlTitleLabel, titleText, countText, resolveButton;
    private RelativeLayout riskyUrlLayout, resultLayout, riskyUrlHeaderLayout;
    private LinearLayout resultImageLayout, riskyUrlHeaderContainer;
    private ListView categoryList;

    // UI
    private ResultAdapter resultAdapter;
    private View headerSpacer;
    /**
     * scrollRange and headerOffset stay 0 until the first pre-draw pass in setupViews measures the
     * layout; the scroll parallax divides by scrollRange.
     */
    protected int scrollRange, headerOffset;
    private int scaledHeight;
    protected int headerHeight, containerHeight;
    private ScanScreenView resultPageContainer;
    private ViewStub resultStub;

    /**
     * These sets are static, so they are shared by every instance, and each constructor call
     * overwrites them; bindAppLabel reads them to choose a row's subtitle.
     */
    private static HashSet<String> necessaryApps;
    private static HashSet<String> socialApps;
    private static HashSet<String> adviceApps;
    private static HashSet<String> defaultApps;

    /**
     * The screen height is read here so it is available at once; setupViews reads it again
     * together with the width.
     */
    public WifiBoostResultPage(Activity activity, SelectionListener listener) {
        super(activity, listener);
        screenHeight = LayoutUtils.getScreenHeight(activity);
        // 从云端配置中读取相应app列表，用逗号分隔
        necessaryApps = parseAppSet(CloudConfig.getStringValue(9,
                "wifi", "wifi_boost_necessary_app", "com.google.android.apps.docs,com.google.android.gms,com.google.android.googlequicksearchbox,com.example.security,com.example.guard,com.android.vending,com.example.flowmonitor"));
        // The same comma-separated cloud value format as the necessary list, with its own key and
        // default.
        socialApps = parseAppSet(CloudConfig.getStringValue(9,
                "wifi", "wifi_boost_social_app", "com.google.android.syncadapters.contacts,com.android.phone"));
        // The advice list uses the same parsing; bindAppLabel checks it only after the necessary
        // and social sets miss.
        adviceApps = parseAppSet(CloudConfig.getStringValue(9,
                "wifi", "wifi_boost_advice_app", "com.htc.dotmatrix,com.google.android.apps.plus"));
        defaultApps = parseAppSet("");
    }

    /**
     * onStart may replace this reference with a filtered copy, so the list passed in is not the
     * list the adapter finally shows.
     */
    public void setScanItems(ArrayList<ProcessRecord> scanItems) {
        this.scanItems = scanItems;
    }

    /**
     * Read by showOptimizedState and getScanProgressLevel, so it has to be set before the page
     * starts.
     */
    public void setOptimizationLevel(int level) {
        optimizationLevel = level;
    }

    /**
     * Stays null when the two-argument constructor is used; the finish callback checks for null
     * before reporting.
     */
    WiFiBoostActivity.ResultCallback activityListener;

    public WifiBoostResultPage(Activity activity, SelectionListener listener, WiFiBoostActivity.ResultCallback ac) {
        this(activity, listener);
        activityListener = ac;
    }

    /**
     * Splits on commas and trims each entry, so "a, b" gives {"a","b"}. A null or empty line gives
     * an empty set. Duplicate entries collapse, and an empty entry between two commas is kept as
     * an empty string.
     */
    private static HashSet<String> parseAppSet(String line) {
        HashSet<String> s = new HashSet<String>();
        if (!TextUtils.isEmpty(line)) {
            String[] packages = line.split(",");
            for (int i = 0; i < packages.length; i++) {
                s.add(packages[i].trim());
            }
        }
        return s;
    }

    /**
     * Dispatches the three clickable controls by view id; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        LogUtils.debug("WiFiBoostResultPage", "onClick()");
        int id = view.getId();
        // Resolve button: starts the boost. The order matters, because boostedCount must be taken
        // before hideRiskyUrl starts the cleanup and the animations.
        if (id == R.id.risky_url_resolve_btn) {
            // 开始加速
            resolving = true;
            // The scroll listener may have faded or shifted the big result image; reset it, since
            // resolving now freezes the parallax.
            resultImageLayout.setAlpha(1);
            resultImageLayout.setTranslationY(0);
            // The same ScanFlag instance created in onStart is enabled and then published on the
            // default EventBus.
            scanEvent.setEnabled(true);
            EventBus.getDefault().post(scanEvent);
            //保存加速时间
            WifiPrefs.getInstance().setLastWifiBoostTime(
                    System.currentTimeMillis());
            //禁用加速
            WifiPrefs.getInstance().setCanDoWifiBoost(false);
            // 保存结果供重新进入显示
            boostedCount = resultAdapter.getSelectedCount();
            // Starts startCleanup at once and then slides the list down; animateProgressDown runs
            // when that slide ends.
            hideRiskyUrl();
            // Both controls are disabled, so a second tap cannot start another cleanup while the
            // animations run.
            resolveButton.setEnabled(false);
            menuButton.setEnabled(false);
        } else if (id == R.id.risky_url_title_btn_left) {
            // The back button reports -1 to the host before the activity finishes.
            notifyHost(-1);
            activity.finish();
        } else if (id == R.id.title_menu_btn) {
            menuPopup.toggle(view);
        }
    }

    /**
     * Asks the intent service to capture a traffic snapshot; it is called after a cleanup
     * finishes.
     */
    private void saveSnapshot() {
        WifiBoostSnapshotIntentService.startSnapshotCapture(activity, true);
    }

    /**
     * Defaults to an empty list. onStart replaces it with only the traffic-matched records
     * whenever a first snapshot exists.
     */
    private ArrayList<ProcessRecord> scanItems = new ArrayList<>();
    private ScanFlag scanEvent;

    /**
     * Rebuilds the adapter and score on every start. The views are built only on the first start,
     * while the ViewStub still exists; later starts just show the container again and attach the
     * new adapter.
     */
    @Override
    protected void onStart() {
        scanEvent = new ScanFlag();

        // 加载第一个snapshot
        if (null != scanItems) {
            // When no parseable first snapshot is stored, fromJson's null sends the code to the
            // else branch, which shows every item without sizes.
            TrafficSnapshot ts = TrafficSnapshot.fromJson(WifiPrefs.getInstance().getFirstSnapshot());
            if (null != ts) {
                ArrayList<ProcessRecord> matchedRecords = new ArrayList<ProcessRecord>();
                HashMap<String, Long> sizeMap = new HashMap<>();
                for (ProcessRecord record : scanItems) {
                    final String pkg = record.getPackageName();
                    long appTraffic = ts.getAppTraffic(pkg);
                    // Only apps with at least 60 units of traffic in the snapshot are kept. For
                    // example, 45 drops the record, and 60 keeps it and stores 60 in sizeMap for
                    // the row's size label.
                    if (60 <= appTraffic) {
                        sizeMap.put(pkg, appTraffic);
                        matchedRecords.add(record);
                    }
                }
                // scanItems is replaced with the matched subset, so the app count shown later by
                // setupViews matches the rows in the list.
                scanItems = matchedRecords;
                resultAdapter = new ResultAdapter(matchedRecords);
                resultAdapter.setSizeMap(sizeMap);
                // The adapter counts eligible items when it is built, so this is the selection
                // before any user toggling.
                initialSelectedCount = resultAdapter.getSelectedCount();
            } else {
                resultAdapter = new ResultAdapter(scanItems);
                initialSelectedCount = resultAdapter.getSelectedCount();
            }
            // 计算加速百分比
            percent = WifiBoostUtils.computeBoostScore(resultAdapter.getItems());
        }

        // After the first inflate, the ViewStub is replaced in the hierarchy and this lookup
        // returns null, which sends later starts to the reuse branch.
        resultStub = (ViewStub) activity.findViewById(R.id.viewstub_scan_result);
        if (null != resultStub) {
            View view = resultStub.inflate();
            // setupViews must run before initViews: it assigns screenWidth and the views that
            // initViews measures and animates.
            setupViews(view);
            initViews(view);
        } else {
            // On a restart the page was hidden by onStop; showing it again and swapping in the
            // freshly built adapter refreshes the rows.
            resultPageContainer.setVisibility(View.VISIBLE);
            categoryList.setAdapter(resultAdapter);
        }
    }

    /**
     * Hides the page and tells the progress view to cancel its scan; nothing here releases the
     * views, so a later onStart can reuse them.
     */
    @Override
    protected void onStop() {
        if (null != resultPageContainer) {
            resultPageContainer.setVisibility(View.GONE);
        }

        if (null != scanProgressView) {
            scanProgressView.setCancelScan(true);
        }
    }

    /**
     * Only stops the progress view's running view animation; the adapter and dialogs are left in
     * place.
     */
    @Override
    public void release() {
        if (null != scanProgressView) {
            scanProgressView.clearAnimation();
        }
    }

    /**
     * Counts the records whose isEligible is true, which is what the adapter treats as "selected";
     * a null list counts as 0.
     */
    private int countSelected(ArrayList<ProcessRecord> list) {
        if (null == list) {
            return 0;
        }
        int count = 0;
        for (ProcessRecord rec : list) {
            if (rec.isEligible()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows the optimization state, shrinks and lifts the progress circle, and 300 ms later slides
     * the result list up from the bottom.
     */
    private void initViews(View view) {
        resultImageLayout = (LinearLayout) view.findViewById(R.id.wifi_boost_big_result_img_layout);
        resultLayout = (RelativeLayout) view.findViewById(R.id.wifi_boost_result_layout);
        // The circle's reference height is 78% of the screen width; for example, 1080 px gives
        // 842. animateProgressUp and animateProgressDown divide by it.
        scaledHeight = (int) (screenWidth * 0.78f);
        int height = screenHeight;
        showOptimizedState();
        animateProgressUp();

        // The 300 ms delay matches the shrink animation's duration, so the list starts sliding in
        // after the circle has moved out of its way.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.wifi_scan_intl_move_up_from_bottom);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    // The back button stays hidden until the list has finished sliding in.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //show url list
                        titleLeftButton.setVisibility(View.VISIBLE);
                    }
                });
                // The layout must be visible before startAnimation, or the slide-in animation
                // would not be drawn.
                riskyUrlLayout.setVisibility(View.VISIBLE);
                riskyUrlLayout.startAnimation(animation);
            }
        }, 300);
    }

    private void showOptimizedState() {
        scanProgressView.setOptimizationState(optimizationLevel);
        scanProgressView.applyOptimizationState();
    }

    /**
     * Moves resultLayout up and scales it down in parallel, so the circle sits above the list.
     * animateProgressDown plays the exact reverse.
     */
    private void animateProgressUp() {
        // scale circle and move up to fit details
        scanProgressView.setScaleType(false);
        // Thirty percent of the screen height, less 6 dp. For example, on a 1920 px screen at
        // density 3: 576 − 18 = 558 px.
        final float distance = (float) (screenHeight * 0.3) - ScreenUtils.dipToPx(BaseApplication.getAppContext(), 6);
        // With a single value, this ValueAnimator runs from 0 to -distance, and each frame writes
        // that value straight into translationY.
        final ValueAnimator translateAnim = ValueAnimator.ofFloat(-distance);
        translateAnim.setDuration(300);
        translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                resultLayout.setTranslationY(value);
            }
        });
        translateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                //no operation
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //no operation
            }
        });
        float scale;
        // The circle shrinks to a 110 dp height. For example, 330 px / 842 px gives a scale of
        // about 0.39. The same ratio is used to grow it back in animateProgressDown.
        scale = (float) ScreenUtils.dipToPx(BaseApplication.getAppContext(), 110) / scaledHeight;
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.f, scale);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.f, scale);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(resultLayout, pvhX, pvhY);
        scaleAnim.setDuration(300);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // Translation and scale share the 300 ms duration and the interpolator, so the circle
        // moves and shrinks as one motion.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnim, scaleAnim);
        set.start();
    }

    /**
     * Undoes animateProgressUp and then starts the boosting phase. The end listener switches the
     * labels and the color, and it arms the finish callback that reports the result.
     */
    private void animateProgressDown() {
        // scale circle back and restore its position
        scanProgressView.setScaleType(true);
        final float distance = (float) (screenHeight * 0.3) - ScreenUtils.dipToPx(BaseApplication.getAppContext(), 6);
        final ValueAnimator translateAnim = ValueAnimator.ofFloat(distance);
        translateAnim.setDuration(300);
        translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = ((Float) (animation.getAnimatedValue())).floatValue();
                // The animator runs from 0 to distance, so value − distance takes translationY
                // from −distance back to 0. For example, at the midpoint with distance 558, it is
                // −279.
                resultLayout.setTranslationY(value - distance);
            }
        });
        translateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                //no operation
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This runs once the circle is back at full size: show the slow and fast labels,
                // fade in "boosting", and switch the theme to level 1.
                showBigResult();
                showBoostingLabel();
                applyLevel(1);
                scanProgressView.updateShaderPosition();
                // The callback is registered before updateOptimizationState starts the progress
                // animation, so the animation's finish can reach it.
                scanProgressView.setAnimFinishCallBack(new WiFiBoostScanProgressView.AnimFinishCallBack() {
                    @Override
                    public void onAnimFinish() {
                        // If the task is no longer running when the animation finishes, the
                        // activity is not told.
                        if (!isRunning()) {
                            return;
                        }
                        if (null != activityListener) {
                            activityListener.onBoostFinished(false, boostedCount, percent);
                        }
                    }
                });
                // Drives the progress view with the level derived from optimizationLevel.
                scanProgressView.updateOptimizationState(getScanProgressLevel());
            }
        });
        float scale;
        scale = (float) ScreenUtils.dipToPx(activity, 110) / scaledHeight;
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scale, 1.f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", scale, 1.f);
        ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(resultLayout, pvhX, pvhY);
        scaleAnim.setDuration(300);
        scaleAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateAnim, scaleAnim);
        set.start();
    }

    /**
     * Maps optimizationLevel 1, 2 and 3 to progress levels 7, 6 and 5, in reverse order. Any other
     * value returns -1.
     */
    private int getScanProgressLevel() {
        int level = -1;
        switch (optimizationLevel) {
            case 1:
                level = 7;
                break;
            case 2:
                level = 6;
                break;
            case 3:
                level = 5;
                break;
        }
        return level;
    }

    private TextView boostingText;
    private TextView slowText;
    private TextView fastText;

    /**
     * Both labels stay hidden until the circle has returned to full size after resolving.
     */
    private void showBigResult() {
        slowText.setVisibility(View.VISIBLE);
        fastText.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the label in over 300 ms and marks it VISIBLE only when the fade ends.
     */
    private void showBoostingLabel() {
        AlphaAnimation boostingAnim = new AlphaAnimation(0, 1);
        boostingAnim.setDuration(300);
        boostingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                boostingText.setVisibility(View.VISIBLE);
            }
        });
        boostingText.startAnimation(boostingAnim);
    }

    /**
     * 设置各view的UI
     */
    private void setupViews(View view) {
        // The width is needed by initViews for scaledHeight; the height is refreshed here for the
        // same layout pass.
        screenWidth = LayoutUtils.getScreenWidth(activity);
        screenHeight = LayoutUtils.getScreenHeight(activity);

        resultPageContainer = (ScanScreenView) view.findViewById(R.id.wifi_boost_result_page_container);
        resultPageContainer.computeCenter(0, ScreenUtils.dpToPx(activity, 26));
        resultPageContainer.setVisibility(View.VISIBLE);
        // It uses percent, so onStart must compute the score before calling setupViews.
        updateBackground();

        riskyUrlLayout = (RelativeLayout) view.findViewById(R.id.risky_url_layout);
        titleLeftButton = (TextView) view.findViewById(R.id.risky_url_title_btn_left);
        riskyUrlTitleLabel = (TypefacedTextView) view.findViewById(R.id.risky_url_title_label);
        countText = (TypefacedTextView) view.findViewById(R.id.wifi_boost_app_count);

        menuButton = (ImageButton) view.findViewById(R.id.title_menu_btn);
        menuButton.setEnabled(true);
        menuButton.setOnClickListener(this);
        menuButton.setVisibility(View.GONE);
        menuPopup = new OverflowMenu(activity, R.layout.wifi_scan_intl_menu_wifi_boost_result_page);
        // The only menu entry handled is item_detail, which opens the stop dialog; other ids do
        // nothing.
        menuPopup.setCallback(new OverflowMenu.ItemClickListener() {
            @Override
            public void onItemClick(final int itemId) {
                if (itemId == R.id.item_detail) {
                    showStopDialog();
                }
            }
        });

        titleText = (TypefacedTextView) view.findViewById(R.id.wifi_boost_header_title);
        scanProgressView = (WiFiBoostScanProgressView) view.findViewById(R.id.boost_scan_view);
        scanProgressView.initialize();
        slowText = (TextView)view.findViewById(R.id.tv_slow_text);
        fastText = (TextView)view.findViewById(R.id.tv_fast_text);
        boostingText = (TextView)view.findViewById(R.id.tv_boosting);
        // The slow label is placed left of the circle: its left margin is the horizontal margin
        // minus the measured text width, so its right edge lands on that margin. Its top is the
        // circle size minus the vertical margin.
        RelativeLayout.LayoutParams slowTxtLayoutParam = (RelativeLayout.LayoutParams)slowText.getLayoutParams();
        Rect slowRect = measureText(slowText);
        float progressCircleSize = activity.getResources().getDimension(R.dimen.intl_wifi_boost_progress_circle_size);
        float progressCircleMarginHorizontal = activity.getResources().getDimension(R.dimen.intl_wifi_boost_progress_circle_horizontal_margin);
        float progressCircleMarginVertical = activity.getResources().getDimension(R.dimen.intl_wifi_boost_progress_circle_vertical_margin);
        slowTxtLayoutParam.setMargins((int)progressCircleMarginHorizontal - slowRect.width(), (int)(progressCircleSize - progressCircleMarginVertical),0,0);
        slowText.setLayoutParams(slowTxtLayoutParam);
        RelativeLayout.LayoutParams fastTxtLayoutParam = (RelativeLayout.LayoutParams)fastText.getLayoutParams();
        // The fast label starts at the circle size minus the horizontal margin, on the same line
        // as the slow label.
        fastTxtLayoutParam.setMargins((int)(progressCircleSize - progressCircleMarginHorizontal), (int)(progressCircleSize - progressCircleMarginVertical),0,0);
        fastText.setLayoutParams(fastTxtLayoutParam);
        // Shows the row count of the list already filtered in onStart, not the count of selected
        // items.
        setAppCount(scanItems.size());
        updateTitle();
        // On screens 480 px tall or shorter, the title is pulled up by 10 dp and centered to save
        // vertical space.
        if (screenHeight <= 480) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, -ScreenUtils.dipToPx(activity, 10), 0, 0);
            titleText.setLayoutParams(lp);
            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // The title's shadow is cleared on low-end devices.
        if (LowEndDetector.isLowEndDevice(activity)) {
            titleText.setShadowLayer(0, 0, 0, 0);
        }

        riskyUrlHeaderLayout = (RelativeLayout) view.findViewById(R.id.risky_url_header_layout);
        riskyUrlHeaderContainer = (LinearLayout) view.findViewById(R.id.risky_url_header_container);
        resolveButton = (TypefacedTextView) view.findViewById(R.id.risky_url_resolve_btn);
        resolveButton.setEnabled(true);
        categoryList = (ListView) view.findViewById(R.id.risky_url_category_list);
        LayoutUtils.applyListViewAccessibilityFix(categoryList);
        // A transparent header row lets the list scroll over the header. Its height is set to
        // scrollRange on the first pre-draw pass.
        headerSpacer = new View(activity);
        headerSpacer.setBackgroundColor(activity.getResources().getColor(R.color.transparent_color));
        categoryList.addHeaderView(headerSpacer);
        resolveButton.setOnClickListener(this);
        titleLeftButton.setOnClickListener(this);
        createStopDialog();
        // Overscroll modes exist only above API level 9, so the call is guarded.
        if (Build.VERSION.SDK_INT > 9)
            categoryList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        categoryList.setAdapter(resultAdapter);
        // Returning true consumes every touch while the adapter is locked, so the list neither
        // scrolls nor passes clicks to rows.
        categoryList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (resultAdapter != null) {
                    return resultAdapter.locked ? true : false;
                }
                return false;
            }
        });

        // A parallax effect: while the spacer row is visible, the big result image and the header
        // fade and rise as the list scrolls.
        categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Parallax stops once resolving starts; onClick has already reset the image.
                if (null == categoryList.getChildAt(0) || resolving)
                    return;

                // The first child's top goes negative as it scrolls out, so negating it gives the
                // pixels scrolled inside the first row.
                int scrollY = -categoryList.getChildAt(0).getTop();
                if (categoryList.getFirstVisiblePosition() == 0) {
                    riskyUrlTitleLabel.setVisibility(View.INVISIBLE);
                    // For example, with scrollRange 300, headerOffset 60 and scrollY 150: range is
                    // 0.5, the views shift by −0.5·60·1.5 = −45 px, and alpha becomes 0.5.
                    float range = scrollY / (float) scrollRange;
                    resultImageLayout.setTranslationY(-range * (float) headerOffset * 1.5f);
                    riskyUrlHeaderLayout.setTranslationY(-range * (float) headerOffset * 1.5f);
                    float alpha = 1f - range;
                    // Alpha is clamped at 0.05, so the header never fully vanishes while the
                    // spacer is still on screen.
                    if (alpha < .05f)
                        alpha = .05f;
                    resultImageLayout.setAlpha(alpha);
                    riskyUrlHeaderLayout.setAlpha(alpha);
                } else {
                    riskyUrlTitleLabel.setVisibility(View.VISIBLE);
                    riskyUrlHeaderLayout.setTranslationY(0);
                    riskyUrlHeaderLayout.setAlpha(0f);
                    resultImageLayout.setTranslationY(0);
                    resultImageLayout.setAlpha(0f);
                }
            }
        });

        // Measurement has to wait for layout, so sizes are read in a one-shot pre-draw callback.
        ViewTreeObserver vto = null;
        vto = categoryList.getViewTreeObserver();
        if (vto.isAlive()) {
            final ViewTreeObserver observer = vto;
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The guard makes the measurement run once, even if the listener fires again
                    // before it is removed.
                    if (headerHeight == 0) {
                        try {
                            //计算列表
                            headerHeight = categoryList.getHeight();
                            containerHeight = resultPageContainer.getHeight();
                            scrollRange = (int) activity.getResources().getDimension(R.dimen.intl_url_clean_url_scan_activity_header_height);
                            // Centers the header container inside the scroll range. For example,
                            // (300 − 180) / 2 = 60 px, which the scroll listener multiplies by
                            // 1.5.
                            headerOffset = ((scrollRange - riskyUrlHeaderContainer.getHeight()) / 2);
                            ViewGroup.LayoutParams headerParams = riskyUrlHeaderLayout.getLayoutParams();
                            // The header layout and the spacer row get the same height, so the
                            // first list row begins just below the header.
                            headerParams.height = scrollRange;
                            riskyUrlHeaderLayout.setLayoutParams(headerParams);

                            AbsListView.LayoutParams spacerParams = (AbsListView.LayoutParams) headerSpacer.getLayoutParams();
                            spacerParams.height = scrollRange;
                            headerSpacer.setLayoutParams(spacerParams);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The observer captured earlier may have died when the tree was re-attached.
                    // In that case, the listener is removed from the view's current observer.
                    if (observer.isAlive()) {
                        observer.removeOnPreDrawListener(this);
                    } else {
                        ViewTreeObserver vtoTemp = categoryList.getViewTreeObserver();
                        if (null != vtoTemp) {
                            vtoTemp.removeOnPreDrawListener(this);
                        }
                    }
                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        }
    }

    /**
     * It returns early until setupViews has assigned titleText, which makes the call from the
     * adapter's constructor safe during onStart.
     */
    private void updateTitle() {
        if (titleText == null) return;

        // The percentage is wrapped in colored HTML markup and inserted into the title string,
        // which is then parsed with Html.fromHtml.
        String colorValue = ColorResources.wrapWithColor(activity, String.valueOf(percent) + "%", R.color.gen_text_rossyellow);
        String strTitle = activity.getString(R.string.intl_wifi_speedup_new_opti_page_title1, colorValue);
        titleText.setText(Html.fromHtml(strTitle));
    }

    private void setAppCount(int count) {
        countText.setText(String.valueOf(count));
    }

    /**
     * A score of 11 or more selects the warning color. For example, 15 gives level 2 and 10 gives
     * the safe color. Both the page background and the status bar are set.
     */
    private void updateBackground() {
        int level = 1;
        if (percent >= 11) {
            level = 2;
        }
        resultPageContainer.setBackgroundColor(activity.getResources().getColor(getThemeColor(level)));
        ((KsBaseActivity) activity).setStatusColor(getThemeColor(level));
    }

    /**
     * Only level 2 gives the warning color; 1 and every other value give the safe color.
     */
    private int getThemeColor(int level) {
        if (level == 1) {
            return ColorResources.getSafeColor();
        } else if (level == 2) {
            return ColorResources.getWarnColor();
        }
        return ColorResources.getSafeColor();
    }

    private void showStopDialog() {
        stopDialog.show();
    }

    /**
     * The dialog text embeds the settings path from getSettingsLinkHtml. Its OK button turns off
     * real-time protection, closes the dialog and leaves the page.
     */
    private void createStopDialog() {
        stopDialog = new VaultDialog(activity);
        stopDialog.setTitleRes(R.string.intl_wifi_clean_riskpage_stop_dialog_title);
        stopDialog.setMessageSpanned(Html.fromHtml(activity.getString(R.string.intl_wifi_clean_riskpage_stop_dialog_text, getSettingsLinkHtml())));
        stopDialog.setOkButtonRes(R.string.intl_wifi_clean_riskpage_stop_dialog_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RealTimeProtection.applyProtection(false);
                stopDialog.dismiss();
                exitPage();
            }
        }, 1);
    }

    /**
     * A zero transition is requested both before and after finish, so neither the splash launch
     * nor the close is animated.
     */
    private void exitPage() {
        WifiNavigator.openSplashWithoutLauncher(activity);
        activity.overridePendingTransition(0, 0);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Sends every selected record to CleanEngine in process mode. On a non-empty result it
     * captures a new traffic snapshot.
     */
    private void startCleanup() {
        // 清理流程
        if (null == resultAdapter) {
            return;
        }
        // 扫描结果中的可以被清理的item
        List<ProcessRecord> items = resultAdapter.getSelectedItems();
        // With no selected rows, nothing is cleaned and no snapshot is captured.
        if (null == items || 0 == items.size()) {
            // 没有选中的项
            return;
        }

        // The engine looks up the selected items under the same mode key that params.mode holds,
        // wrapped in a ScanResult2 already marked finished.
        CleanParams params = new CleanParams();
        params.mode = ScanFlags.FLAG_PROCESS;
        ScanResult2 res = new ScanResult2();
        res.items = items;
        res.finished = true;
        params.extras.put(params.mode, res);
        CleanEngine engine = new CleanEngine(activity, params);
        engine.startClean(new CleanEngine.CleanListener() {
            @Override
            public void onProgress(int type, Object data) {
                return;
            }

            @Override
            public void onFinish(int type, Object result) {
                // Only a ResultSummary result is processed; a null or any other type ends the
                // callback.
                if (null == result || !(result instanceof ResultSummary)) {
                    return;
                }
                ResultSummary cleanResult = (ResultSummary) result;
                // 清理完成后截取一次snapshot
                saveSnapshot();
                // 筛选清理成功且未被用户忽略的item
                List<ProcessRecord> lists = new ArrayList<>();
                // Keeps the records that are still eligible and not marked ignored.
                for (ProcessRecord item : cleanResult.getData()) {
                    if (item.isEligible() && !item.ignored) {
                        lists.add(item);
                    }
                }
            }

            @Override
            public void onStart(int type) {

            }
        });
    }

    /**
     * Builds an HTML fragment of the two settings titles joined by ">" inside a fixed font color;
     * the stop dialog message embeds it.
     */
    private String getSettingsLinkHtml() {
        StringBuilder res = new StringBuilder();
        res.append("<font color=\"#267bda\">");
        res.append(activity.getString(R.string.intl_menu_setting));
        res.append(">");
        res.append(activity.getString(R.string.intl_wifi_safe_setting_title));
        res.append("</font>");
        return res.toString();
    }

    /**
     * Orders rows with foreground processes first, then system apps, then eligible ones, then
     * newest timestamp first.
     */
    static public class ItemComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            return compareItems((ProcessRecord) o1, (ProcessRecord) o2);
        }

        /**
         * Each rule is tried only when the two items differ on it. For example, two background
         * non-system eligible items with timestamps 200 and 100 give −1, so the one stamped 200
         * comes first.
         */
        public int compareItems(ProcessRecord item1, ProcessRecord item2) {
            // A.前台
            if (item1.isForeground() != item2.isForeground()) {
                if (item1.isForeground()) return -1;
                if (item2.isForeground()) return 1;
            }
            // B.系统应用
            if (item1.isSystemApp() != item2.isSystemApp()) {
                if (item1.isSystemApp()) return -1;
                if (item2.isSystemApp()) return 1;
            }
            // C.可以被强杀
            if (item1.isEligible() != item2.isEligible()) {
                if (item1.isEligible()) return -1;
                if (item2.isEligible()) return 1;
            }
            // 按时间戳倒序排序
            return Long.valueOf(item2.getTimestamp()).compareTo(Long.valueOf(item1.getTimestamp()));
        }

    }

    /**
     * Treats the input as bytes and always divides by 1024 first. It moves to the next unit at
     * 1000, not 1024. For example, 5,000,000 gives 4882.8 KB, then 4.77 MB, shown as "4.8MB".
     */
    private String formatSize(long size) {
        float v = 0;
        String unit = "KB";

        // Below 1000, the value stays in KB. For example, 60 gives 0.0586, formatted as "0.1KB".
        if (size >= 1000) {
            v = (float) (size / 1024.0);

            if (v >= 1000) {
                v = v / 1024;
                unit = "MB";
            }
            if (v >= 1000) {
                v = v / 1024;
                unit = "GB";
            }
        } else {
            v = (float) (size / 1024.0);
        }
        DecimalFormat decimalFormat = null;
        // Only a size of 0 gives exactly 0, which prints as "0KB" without a decimal.
        if (v == 0) {
            decimalFormat = new DecimalFormat("#0");
        } else {
            decimalFormat = new DecimalFormat("#0.0");
        }
        String val = "";
        try {
            DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
            // Forces '.' as the decimal separator, so locales that use a comma still print
            // "4.8MB".
            decimalFormatSymbols.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            val = (decimalFormat.format(v) + unit).replace("-", ".");
        } catch (Exception e) {
            // If formatting fails, the value is truncated to an integer with the unit, for example
            // "4MB".
            val = (int) v + unit;
        }
        return val;
    }

    /**
     * Recomputes the score from all items after a row toggle, so the title follows the current
     * selection.
     */
    private void refreshSelectedCount() {
        // 重新计算分数，用于百分比计算
        percent = WifiBoostUtils.computeBoostScore(resultAdapter.getItems());

        // If the score rounds to 0 while something is still selected, it shows 1 instead. For
        // example, a score of 0 with 2 selected shows 1%.
        if (percent == 0 && resultAdapter.getSelectedCount() > 0) {
            percent = 1;
        }
    }

    /**
     * Adapter for the result ListView
     */
    private class ResultAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own sorted list; sizeMap maps package names to snapshot traffic.
         */
        private ArrayList<ProcessRecord> items = new ArrayList<ProcessRecord>();
        HashMap<String, Long> sizeMap = new HashMap<String, Long>();
        /**
         * While true, touches on the list are consumed, and rows are bound without a click
         * listener.
         */
        public boolean locked = false;
        /**
         * Kept in step by the row click handler (+1/−1), rather than recounted on every click.
         */
        int selectedCount;

        /**
         * Copies and sorts the records, counts the eligible ones, and calls updateTitle, which
         * does nothing until the title view exists.
         */
        public ResultAdapter(List<ProcessRecord> dataModels) {
            items.clear();
            items.addAll(dataModels);
            sortItems();
            notifyDataSetChanged();
            selectedCount = 0;
            selectedCount = countSelected(items);
            updateTitle();
        }

        public void setSizeMap(HashMap<String, Long> map) {
            sizeMap = map;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // New rows are inflated and cached in a ViewHolder; recycled rows reuse theirs.
            if (convertView == null) {
                holder = new ViewHolder();
                view = activity.getLayoutInflater().inflate(R.layout.wifi_scan_intl_activity_layout_power_boost_scan_result_item, null);
                LayoutUtils.clearAccessibilityDelegate(view);
                holder.layoutHole = (RelativeLayout) view.findViewById(R.id.layout_hole_bg);
                holder.iconView = (ImageView) view.findViewById(R.id.ivCardIcon);
                holder.titleView = (TypefacedTextView) view.findViewById(R.id.tvCardTitle);
                holder.subTitleView = (TypefacedTextView) view.findViewById(R.id.tvCardSubTitle);
                holder.toggleIcon = (TextView) view.findViewById(R.id.toggleIcon);
                holder.speedView = (TextView) view.findViewById(R.id.tvSpeed);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final ProcessRecord item = items.get(position);

            if (item != null) {
                final String pkg = item.getPackageName();

                holder.titleView.setText(item.getLabel());
                holder.titleView.setTextColor(item.isEligible() ? activity.getResources().getColor(R.color.gen_text_headline) : activity.getResources().getColor(
                        R.color.gen_text_description));
                holder.toggleIcon.setText(item.isEligible() ? R.string.iconfont_checkbox_marked : R.string.iconfont_checkbox_blank_outline);
                holder.toggleIcon.setTextColor(item.isEligible() ? activity.getResources().getColor(R.color.gen_primarygreen) : activity.getResources().getColor(R.color.gen_symbolgray));
                // The subtitle comes from the cloud-configured package sets and is hidden for
                // packages in none of them.
                bindAppLabel(holder.subTitleView, item.getPackageName());

                // Rows without a sizeMap entry hide the size label. This includes every row when
                // onStart found no snapshot.
                if (sizeMap != null && sizeMap.get(pkg) != null) {
                    holder.speedView.setVisibility(View.VISIBLE);
                    final String size = formatSize(sizeMap.get(pkg));
                    holder.speedView.setText(size);
                } else {
                    holder.speedView.setVisibility(View.GONE);
                }

                // A fresh listener is bound on each getView, so a recycled row always toggles the
                // item now at its position.
                if (!locked) {
                    final ViewHolder holderTemp = holder;
                    holder.layoutHole.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!locked) {
                                // The icon and colors are set from the state before the flip: an
                                // eligible item turns gray and blank, and an ineligible one turns
                                // green and marked.
                                holderTemp.toggleIcon.setText(item.isEligible() ? R.string.iconfont_checkbox_blank_outline : R.string.iconfont_checkbox_marked);
                                holderTemp.toggleIcon
                                        .setTextColor(item.isEligible() ? activity.getResources().getColor(R.color.gen_symbolgray) : activity.getResources().getColor(R.color.gen_primarygreen));
                                holderTemp.titleView.setTextColor(item.isEligible() ? activity.getResources().getColor(R.color.gen_text_description) : activity.getResources().getColor(
                                        R.color.gen_text_headline));

                                // The count is adjusted before setCheckEnabled flips the flag,
                                // because both branches test the old state.
                                if (item.isEligible()) {
                                    selectedCount--;
                                } else {
                                    selectedCount++;
                                }
                                // 设置条目的选中状态
                                item.setCheckEnabled(!item.isEligible());
                                // Recomputes percent from the updated items before updateTitle
                                // redraws it.
                                refreshSelectedCount();
                                updateTitle();
                            }

                        }
                    });
                } else {
                    holder.layoutHole.setOnClickListener(null);
                }

                // Every row shows the same default package icon drawable.
                holder.iconView.setImageBitmap(ImageLoader.loadBitmap("drawable://" + R.drawable.wifi_scan_icon_apk_default,
                        4));
            }
            // A recycled row may have been hidden elsewhere, so visibility is reset on each bind.
            view.setVisibility(View.VISIBLE);

            return view;
        }

        /**
         * Sorts the items.
         */
        private void sortItems() {
            if (items == null)
                return;

            // Sorts in place with ItemComparator, once, when the adapter is built.
            Collections.sort(items, new ItemComparator());
        }

        public List<ProcessRecord> getItems() {
            return items;
        }

        /**
         * Builds a new list of the eligible, non-null records; startCleanup hands it to the
         * engine.
         */
        public List<ProcessRecord> getSelectedItems() {
            List<ProcessRecord> res = new ArrayList<>();
            for (ProcessRecord item : items) {
                if (null == item) {
                    continue;
                }
                if (item.isEligible()) {
                    res.add(item);
                }
            }
            return res;
        }

        public int getSelectedCount() {
            return selectedCount;
        }
    }

    /**
     * Starts the cleanup first, then hides the back button and slides the list down.
     * animateProgressDown runs only after the slide ends.
     */
    private void hideRiskyUrl() {
        startCleanup();
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.wifi_scan_intl_move_down_to_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //hide riskyUrlLayout
                riskyUrlLayout.setVisibility(View.GONE);
                animateProgressDown();
            }
        });
        titleLeftButton.setVisibility(View.GONE);
        riskyUrlLayout.startAnimation(animation);
    }

    /**
     * Sets the page background and the status bar to the theme color for the given level;
     * animateProgressDown passes 1, the safe color.
     */
    public void applyLevel(int level) {
        resultPageContainer.setBackgroundColor(activity.getResources().getColor(getThemeColor(level)));
        ((KsBaseActivity) activity).setStatusColor(getThemeColor(level));
    }

    /**
     * Set once resolving starts; while true, the scroll listener leaves the header views alone.
     */
    private boolean resolving = false;

    private ImageButton menuButton;

    /**
     * The set checks run in priority order: necessary, then social, then advice, then the default
     * set. A package in several sets gets the first match's label.
     */
    private void bindAppLabel(TextView TxtLabel, String pkg) {
        if (TxtLabel == null || TextUtils.isEmpty(pkg))
            return;
        int resId = -1;
        if (necessaryApps.contains(pkg)) {
            resId = R.string.intl_wifi_speedup_new_opti_page_state2;
        } else if (socialApps.contains(pkg)) {
            resId = R.string.intl_wifi_speedup_new_opti_page_state3;
        } else if (adviceApps.contains(pkg)) {
            resId = R.string.intl_wifi_speedup_new_opti_page_state4;
        } else if (defaultApps.contains(pkg)) {
            resId = R.string.intl_wifi_speedup_new_opti_page_state4;
        } else {
            TxtLabel.setVisibility(View.GONE);
        }
        // Whenever no set matched, resId is still -1 here, so the label ends up hidden.
        if (resId != -1) {
            TxtLabel.setVisibility(View.VISIBLE);
            TxtLabel.setText(resId);
        } else {
            TxtLabel.setVisibility(View.GONE);
        }
    }
}
