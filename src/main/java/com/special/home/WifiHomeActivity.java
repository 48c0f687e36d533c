package com.special.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.special.base.activity.BaseActivity;
import com.special.common.dialog.PopupManager;
import com.special.common.interfaces.news.INewsService;
import com.special.common.wallpaper.WallpaperOptions;
import com.special.home.permission.HomeLauncher;
import com.special.home.permission.PermissionResultHandler;
import com.special.home.tabviewpager.TabPagerAdapter;
import com.special.home.tabviewpager.TabPagerController;
import com.special.home.tabviewpager.TabView;
import com.special.permission.DozePermissionUtil;
import com.special.utils.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: a pager of tab pages (home cards, news, the guide page) over a bottom tab
 * bar. Extras: "tab_type" picks the page type to show, "show_launcher_view" false skips the
 * start-up popups, "weather_cityid" is read by the permission result handling.
 */
@Route(path = "/home/HomeActivity")
public class WifiHomeActivity extends BaseActivity {

    /**
     * Page type of HomeMainFragment.
     */
    private static final int PAGE_TYPE_MAIN = 4;
    /**
     * Request code of the home permission popup (PermissionResultHandler).
     */
    private static final int REQUEST_CODE_HOME_PERMISSION = 19;

    private ViewGroup rootView;
    private ViewPager viewPager;
    private TabPagerController tabPagerController;
    private WallpaperOptions.Callback wallpaperCallback;
    /**
     * The feature-guide popup of the main page: offered each time home comes to the front.
     */
    private PopupManager popupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_main);
        rootView = findViewById(R.id.home_root);
        TabView tabView = findViewById(R.id.home_tab_view);
        viewPager = findViewById(R.id.home_view_pager);
        tabPagerController = new TabPagerController(tabView, viewPager);
        tabPagerController.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), createPages()));
        tabPagerController.handleIntent(getIntent());
        setMainLayoutColor(R.color.main_head_default_color);
        popupManager = PopupManager.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        popupManager.show(this, viewPager.getCurrentItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        popupManager.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        popupManager.destroy();
    }

    /**
     * The pages in tab order. A page whose route is not registered is left out.
     */
    private List<Fragment> createPages() {
        List<Fragment> pages = new ArrayList<>();
        addPage(pages, (Fragment) ARouter.getInstance().build("/home/MainFragment").navigation());
        INewsService newsService = (INewsService) ARouter.getInstance().build("/news/NewsServiceImpl").navigation();
        if (newsService != null) {
            addPage(pages, newsService.getNewsFragment());
        }
        addPage(pages, (Fragment) ARouter.getInstance().build("/home/PneumoniaFragment").navigation());
        return pages;
    }

    private static void addPage(List<Fragment> pages, Fragment page) {
        if (page != null) {
            pages.add(page);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        tabPagerController.handleIntent(intent);
    }

    /**
     * Called by the home tab once its card list is set up: on a start from the launcher (not when
     * a feature sends the user back with "show_launcher_view" false) the first-run permission
     * popup is offered, or else the doze guide when it is due.
     */
    public void checkLaunchState() {
        if (!getIntent().getBooleanExtra("show_launcher_view", true)) {
            return;
        }
        HomeLauncher homeLauncher = HomeLauncher.getInstance();
        if (homeLauncher.canShow(this)) {
            homeLauncher.start(this, getIntent(), viewPager.getCurrentItem());
        } else if (DozePermissionUtil.shouldShowDozeGuide()) {
            DozePermissionUtil.showDozeGuideDialog(this);
        }
    }

    public boolean isMainTabSelected() {
        return tabPagerController.getPageType() == PAGE_TYPE_MAIN;
    }

    /**
     * The status bar takes the colour of the home header (red while it warns).
     */
    public void setMainLayoutColor(int colorRes) {
        StatusBarTint.setStatusBarResColor(this, rootView, colorRes);
    }

    public void onWallpaperCallback(WallpaperOptions.Callback callback) {
        this.wallpaperCallback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_HOME_PERMISSION) {
            PermissionResultHandler.onRequestPermissionsResult(this, permissions, grantResults);
        }
    }
}
