/*
 * Junk-cleanup screen that switches among scanning, results and cleaning fragments in one
 * container, driven by clean-master events from EventCenter. On open it shows the scanning
 * fragment, unless the last clean was under five minutes ago; in that case it inflates an animated
 * "phone is clean" view, and the end of its wave opens the shared result page. Events with the
 * selected flag switch the fragment and the title colour, while other events go to the scanning or
 * cleaning fragment named in the event. How back works depends on the comefrom extra and the
 * current fragment.
 */
package com.special.clean;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.activity.BaseActivity;
import com.special.base.report.PageReporter;
import com.special.clean.bean.CleanNoticationBean;
import com.special.clean.fragment.CleanScaningFragment;
import com.special.clean.fragment.CleaningFragment;
import com.special.clean.prescan.CleanPrefs;
import com.special.clean.prescan.DrawableUtils;
import com.special.clean.prescan.EventCenter;
import com.special.clean.prescan.FragmentUtil;
import com.special.clean.prescan.PreScanService2;
import com.special.common.dialog.PopupManager;
import com.special.common.result.ResultPageHelper;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.utils.Logger;
import com.special.utils.StatusBarTint;
import com.special.widgets.view.result.NewRpResultView;
import com.special.widgets.view.result.ResultInfo;

@Route(path = "/clean/CleanGarbageActivity")
public class WifiCleanGarbageActivity extends BaseActivity implements View.OnClickListener, EventCenter.Listener {


    /**
     * Static, so it is shared by all instances; set to the current time in each onCreate.
     */
    public static long createdTime = 0L;
    private ViewStub resultStub;
    private NewRpResultView resultView;
    LinearLayout cleanRoot;
    TextView titleView;
    androidx.fragment.app.FragmentManager fragmentManager;
    /**
     * Tag of the visible fragment; it starts as a value outside fragmentTags and is passed as the
     * comefrom bundle entry when switching.
     */
    private String currentFragment = "com.drarivik.browser.clean.CleanGrabageStartFragment";
    private String defaultTag = "";
    /**
     * Read from the comefrom extra, default 1; values 101 to 103 and 6 change back handling, and
     * the value goes to the result page and the page report.
     */
    public int comeFrom = 0;
    /**
     * showFragment shows or hides only the tags in this list.
     */
    private String[] fragmentTags = {
            "com.special.clean.fragment.CleanScaningFragment",           // 开始扫描界面
            "com.special.clean.fragment.CleanShowFragment",              // 扫描完成，呈现界面
            "com.special.clean.fragment.CleaningFragment"                // 清理界面
    };


    /**
     * 检查数据，并切换显示界面
     */
    private void checkScanAndShow() {
        // 300000 ms is five minutes; for example, a clean two minutes ago gives 120000, which is
        // not above the limit, so the clean result is shown instead of a new scan.
        if (System.currentTimeMillis() - CleanPrefs.getInstance().getLastCleanTime() > 300000L) {
            showFragment("com.special.clean.fragment.CleanScaningFragment", null);
            updateTitleFor("com.special.clean.fragment.CleanScaningFragment");
        } else {
            showResultView();
        }
    }

    private void showCleanResult() {
        //去结果页面
        ResultPageData result = new ResultPageData("垃圾清理", 1);
        result.setTextPrimary("手机很干净");
        result.setTextSecond("垃圾已清理");
        result.setBgColor(DrawableUtils.getColor(R.color.color_2F6BD6));

        result.setFrom(1);
        // Passes comeFrom to ResultPageHelper with the page data before the page is opened.
        ResultPageHelper.applyGoToPage(comeFrom, result);
        IResultProvider clockScanService = (IResultProvider)
                ARouter.getInstance().
                build("/result/service")
                .navigation();

        clockScanService.openResultPage(this,result);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_activity_grabage);

        // Must run before checkScanAndShow and the page report, which both read comeFrom.
        readIntentExtras();
        initViews();
        // Registered before the first fragment is shown; removed in onDestroy, and in
        // onBackPressed when back closes the activity.
        registerNotification();
        setupBackClick();
        checkScanAndShow();
        // Tells the result service to use result type 1, the same type as the page data.
        notifyResultProvider();

        setRootColor(R.color.color_2F6BD6);
        PopupManager.markShown(1);
        // 5 is this screen's page id in the page-active report.
        PageReporter.getInstance().report(5, comeFrom);
    }

    public void setRootColor(int color) {
        StatusBarTint.setStatusBarResColor(this, cleanRoot, color);
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        cleanRoot = findViewById(R.id.rl_clean_grabage);
        titleView.setText(getResources().getText(R.string.clean_phone_space_manager));
        cleanRoot.setBackgroundResource(R.color.color_2F6BD6);
        // Inflated only when the clean result is shown instead of a scan.
        resultStub = (ViewStub) findViewById(R.id.vs_result_view);
    }

    private void registerNotification() {
        EventCenter.getInstance().registerListener(EventCenter.EventType.TYPE_CLEAN_MASTER, this);
    }

    private void setupBackClick() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void readIntentExtras() {
        createdTime = System.currentTimeMillis();

        Intent intent = getIntent();
        comeFrom = intent.getIntExtra("comefrom", 1);
    }

    public int getComeFrom() {
        return comeFrom;
    }

    private void notifyResultProvider() {
        IResultProvider clockScanService = (IResultProvider)
                ARouter.getInstance().
                        build("/result/service")
                        .navigation();
        clockScanService.showResultType(1);
    }

    @Override
    public void onNotification(EventCenter.EventType eventType, Object data1, Object data2) {
        if (eventType == EventCenter.EventType.TYPE_CLEAN_MASTER) {
            CleanNoticationBean cleanNoticationBean = (CleanNoticationBean) data1;
            Logger.infoWithTag("PreScanService-CleanGarbageActivity", "cleanNoticationBean.getScanedGrabageSize()=" + cleanNoticationBean.getSize());

            // 数据处理
            handleNotification(cleanNoticationBean);
        }
    }

    private void handleNotification(CleanNoticationBean bean) {
        // A selected bean switches screens: its message is a fragment tag, and its priority, as
        // text, becomes the cleanfilezie bundle value.
        if (bean == null) return;
        if (bean.getSelected()) {
            updateTitleFor(bean.getMessage());
            showFragment(bean.getMessage(), String.valueOf(bean.getPriority()));
        } else {
            dispatchToFragment(bean);
        }
    }

    /**
     * 将事件分发给子Fragment
     */
    private void dispatchToFragment(CleanNoticationBean bean) {
        // Updates go to the live fragment with that tag; a CleanShowFragment tag, any other tag,
        // or a fragment that can't be found means the update is dropped.
        String fragmentTag = bean.getMessage();
        if (fragmentTag.equals("com.special.clean.fragment.CleanScaningFragment")) {
            CleanScaningFragment scaningFragment = (CleanScaningFragment) FragmentUtil.findFragment(this, fragmentTag);
            if (scaningFragment != null) {
                scaningFragment.onScanUpdate(bean);
            }
        } else if (fragmentTag.equals("com.special.clean.fragment.CleaningFragment")) {
            CleaningFragment cleaningFragment = (CleaningFragment) FragmentUtil.findFragment(this, fragmentTag);
            if (cleaningFragment != null) {
                cleaningFragment.onNotificationReceived(bean);
            }
        }

    }

    // 更新标题，以及背景颜色
    private void updateTitleFor(String message) {
        // Each stage has its own background colour; an unknown tag leaves the title and the colour
        // unchanged.
        if (message.equals("com.special.clean.fragment.CleaningFragment")) {
            titleView.setText("建议清理");
            cleanRoot.setBackgroundResource(R.color.color_09B076);
        } else if (message.equals("com.special.clean.fragment.CleanShowFragment")) {
            titleView.setText("建议清理");
            cleanRoot.setBackgroundResource(R.color.color_EA5238);
        } else if (message.equals("com.special.clean.fragment.CleanScaningFragment")) {
            titleView.setText("建议清理");
            cleanRoot.setBackgroundResource(R.color.color_2F6BD6);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks a showing scan fragment as stopped before the engine is unbound.
        stopScanningFragment();
        PreScanService2.getInstance().unbind();
        //移除监听器
        EventCenter.getInstance().unregisterListener(EventCenter.EventType.TYPE_CLEAN_MASTER, this);
        for (String tag : fragmentTags) {
        }

        if (resultView != null) {
            // Stops the result animations so they don't keep running after the screen is gone.
            resultView.stopAnimations();
            resultView = null;
        }

    }

    @Override
    public void onClick(View view) {
    }

    private void showFragment(String fragmentTag, String string) {
        Bundle bundle = new Bundle();
        // The size and the previous tag are added only when a size string is given, so a null or
        // empty string leaves the bundle empty.
        if (!TextUtils.isEmpty(string)) { // 得到清理缓存的size
            bundle.putString("cleanfilezie", string);
            bundle.putString("comefrom", currentFragment);
        }

        fragmentManager = getSupportFragmentManager();

        // Shows the requested tag and hides every other listed tag; a tag not in the list hides
        // all three and shows none.
        for (String tag : fragmentTags) {
            if (fragmentTag.equals(tag)) {
                FragmentUtil.showFragment(this, fragmentManager, fragmentTag, bundle, R.id.clean_fragment);
            } else {
                FragmentUtil.hideFragment(fragmentManager, tag);
            }
        }

        // Receives the old tag because currentFragment is updated only afterwards.
        onFragmentSwitched(fragmentTag, this.currentFragment, string);
        currentFragment = fragmentTag;

    }

    private void onFragmentSwitched(String currentTag, String comefrom, String numToDelete) {
    }

    @Override
    public void onBackPressed() {
        // The engine and the listener are kept only when the origin is not 101 to 103 and cleaning
        // is showing, because that is the one branch that handles back inside this screen instead
        // of closing it.
        boolean staysOpen = comeFrom != 101 && comeFrom != 102 && comeFrom != 103
                && currentFragment.equals("com.special.clean.fragment.CleaningFragment");
        if (!staysOpen) {
            PreScanService2.getInstance().unbind();
            EventCenter.getInstance().unregisterListener(EventCenter.EventType.TYPE_CLEAN_MASTER, this);
        }
        if (comeFrom == 101 ||
                comeFrom == 102 ||
                comeFrom == 103) {

            // If the helper goes to the splash screen, the default back is skipped.
            if(ResultPageHelper.navigateToSplashIfNeeded(101 , this)){
                return;
            }

            super.onBackPressed();
        } else {
            // From origin 6, any fragment other than cleaning closes the screen at once.
            if (comeFrom == 6 && !currentFragment.equals("com.special.clean.fragment.CleaningFragment")) {
                super.onBackPressed();
                return;
            }
            if (currentFragment.equals("com.special.clean.fragment.CleaningFragment")) {
                // Back during cleaning is turned into a bean tagged for the cleaning fragment and
                // handled like an incoming event.
                CleanNoticationBean bean = new CleanNoticationBean.Builder().setMessage("com.special.clean.fragment.CleaningFragment").build();
                handleNotification(bean);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void stopScanningFragment() {
        if ("com.special.clean.fragment.CleanScaningFragment".equals(currentFragment)) {
            CleanScaningFragment scaningFragment = (CleanScaningFragment) FragmentUtil.findFragment(this, "com.special.clean.fragment.CleanScaningFragment");
            if (scaningFragment != null) {
                scaningFragment.setScanning(false);
            }
        }
    }

    private void showResultView() {
        // Without the stub, the shared result page opens directly.
        if (null != resultStub) {
            resultStub.inflate();
            ResultInfo info = new ResultInfo();
            info.style = 1;
            info.iconResId = R.drawable.junk_tag_cm_result_ico_trash_stars;
            info.title = String.format("手机很干净");
            info.animate = false;
            resultView =  findViewById(R.id.result_layout_new);

            // The end of the wave animation opens the shared result page.
            resultView.setOnWaveFinishListener(new NewRpResultView.WaveFinishListener() {
                @Override
                public void onWaveFinished() {
                     showCleanResult();
                }
            });
            resultView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                            @Override
                                                                            public void onGlobalLayout() {
                                                                                 // Removes itself so the animation starts only on the
                                                                                 // first layout pass.
                                                                                 resultView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                                 resultView.playAnimation();
                                                                            }
                                                                        }
            );
            resultView.setOnProgressCircleListener(new NewRpResultView.ProgressCircleListener() {
                @Override
                public void onFinished() {
                    // When the progress circle finishes, shows the second child and starts the
                    // pulse.
                    resultView.circleAnimator.setDisplayedChild(1);
                    resultView.pulseDrawable.start();
                }
            });
            resultView.showResult(info);

        }else{
            showCleanResult();
        }
    }
}
