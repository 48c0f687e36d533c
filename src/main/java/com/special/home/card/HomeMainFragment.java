/*
 * Home tab screen that builds its list of cards once in onCreate, then in onCreateView inflates
 * the layout, a product-specific header and a RecyclerView. The same items list is handed to
 * MainListAdapter and CardDividerDecoration. Header taps and guide clicks dispatch on a header
 * type or product id to cleaning, Wi-Fi scan or cooling actions, reached through ARouter paths.
 * onResume refreshes the header and the list and retries the main guide, and onPause dismisses it.
 * Header-dependent methods check headerView for null because the factory may not create one.
 */
package com.special.home.card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.special.base.application.BaseApplication;
import com.special.common.newmain.annotation.MainFuncType;
import com.special.common.prefs.AppPrefs;
import com.special.common.break_animation.ProductIdReader;
import com.special.common.wallpaper.WallpaperOptions;
import com.special.concurrent.background.BackgroundThread;
import com.special.connector.app.IAppCfgProvider;
import com.special.connector.cpu.ICpuPovider;
import com.special.connector.interfaces.INotificationToolService;
import com.special.connector.interfaces.IPopupToolService;
import com.special.home.R;
import com.special.home.WifiHomeActivity;
import com.special.home.card.headerview.HeaderBackgroundListener;
import com.special.home.card.headerview.HeaderViewFactory;
import com.special.home.card.headerview.NewMainHeaderView;
import com.special.home.card.item.AccountCheckCard;
import com.special.home.card.item.BoostCard;
import com.special.home.card.item.CoolerCard;
import com.special.home.card.item.EmptyCard;
import com.special.home.card.item.JunkCleanCard;
import com.special.home.card.item.HomeCard;
import com.special.home.card.item.PhotoRecoveryCard;
import com.special.home.card.item.PlaceholderCard;
import com.special.home.card.item.PowerSaveCard;
import com.special.home.card.item.PrivacyCheckCard;
import com.special.home.card.item.VirusKillCard;
import com.special.home.card.item.WifiBoostCard;
import com.special.home.card.view.MainPageAutoScaleLayout;
import com.special.home.feature.HomeSettings;
import com.special.home.feature.LockerSettings;
import com.special.home.guide.GuideManager;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.home.report.WelfareEnterReport;
import com.special.home.router.HomeRouter;
import com.special.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页主页面
 */
@Route(path = "/home/MainFragment")
public class HomeMainFragment extends BaseCardFragment {

    // 根布局
    private CoordinatorLayout mainLayout;

    // 推荐列表
    private RecyclerView recyclerView;

    // 标题栏
    private CollapsingToolbarLayout collapsingToolbar;

    // 头布局容器
    private RelativeLayout headerContainer;

    /**
     * Created in initRecyclerView, so it is null until the view exists, which onResume checks.
     */
    private MainListAdapter cardAdapter;

    // 头部视图
    private NewMainHeaderView headerView;

    private MainPageAutoScaleLayout autoScaleLayout;

    private TextView promptText;

    private ImageView broomIcon;

    private TextView titleText;

    private ImageView titleBgImageView;

    // 壁纸的监听
    private WallpaperOptions.Callback wallpaperListener;

    // 广告激励/推广提示
    private View rewardVideoTipsView;

    // 广告激励/推广提示文字
    private TextView rewardVideoTipsText;

    /**
     * Built in onCreate and shared by reference with the adapter and the divider decoration, so
     * list indices must stay equal to adapter positions.
     */
    private List<HomeCard> items;

    // 主页面guide的监听
    private GuideManager.HighLightClickListener guideListener = new GuideManager.HighLightClickListener() {
        @Override
        public void onClick(int id) {
            // Id 1 runs the same action as tapping the header. Any other id shows the guide for
            // the header's card. The two reports differ only in their second byte.
            switch (id) {
                case 1: {
                    onHeaderClicked();
                    WelfareEnterReport.report((byte) 2, (byte) 5, (byte) 0);
                }
                break;
                default: {
                    showGuideForHeader();
                    WelfareEnterReport.report((byte) 2, (byte) 6, (byte) 0);
                }
                break;
            }
            // Runs after either branch, so the guide closes on every click.
            GuideManager.dismiss();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so initRecyclerView receives a filled list.
        loadItems();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = (CoordinatorLayout) inflater.inflate(R.layout.layout_main_fragment, container, false);
        // Cleared so a recreated view inflates the tips stub from the new layout instead of
        // keeping views from the old one.
        rewardVideoTipsView = null;
        rewardVideoTipsText = null;
        initViews(mainLayout);
        return mainLayout;
    }

    private void initViews(CoordinatorLayout mainLayout) {
        recyclerView = mainLayout.findViewById(R.id.main_list);
        collapsingToolbar = mainLayout.findViewById(R.id.collapsingToolbarLayout);
        titleText = mainLayout.findViewById(R.id.tv_main_head_title);
        titleBgImageView = mainLayout.findViewById(R.id.title_bar_background_view);

        headerContainer = mainLayout.findViewById(R.id.main_head_layout);

        initHeader(mainLayout);
        initRecyclerView();
    }

    private void initHeader(CoordinatorLayout mainLayout) {
        // Falls back to an empty title when the app config provider cannot be resolved.
        titleText.setText(getAppTitle());
        headerView = HeaderViewFactory.createHeaderView(getHostActivity());
        // Without a header, autoScaleLayout, promptText and broomIcon stay null. Later refresh and
        // guide calls then return early on the headerView check.
        if (headerView == null) {
            return;
        }
        // Clears whatever the layout put in the container, so the created header is its only
        // child.
        headerContainer.removeAllViews();
        headerContainer.addView(headerView);
        setHeaderClickListeners();
        autoScaleLayout = headerView.findViewById(R.id.header_main_layout);
        autoScaleLayout.scaleChildren(0.5f, 0.f, 0.9f);
        promptText = headerView.findViewById(R.id.prompt_text);
        broomIcon = headerView.findViewById(R.id.ic_broom);
        // Must follow the promptText lookup because initBroomIcon changes promptText's shadow.
        initBroomIcon();
        headerView.setHeaderBgView(mainLayout);
        headerView.setTitleBgImageView(titleBgImageView);
        // Whenever the header changes its background, the toolbar's content scrim is set to the
        // same drawable.
        headerView.setCallback(new HeaderBackgroundListener() {
            @Override
            public void onBackgroundChanged(int drawableId) {
                collapsingToolbar.setContentScrim(getResources().getDrawable(drawableId));
            }
        });
    }

    private String getAppTitle() {
        // Navigating to a provider path returns the provider instance, or null when it cannot be
        // resolved.
        IAppCfgProvider v = (IAppCfgProvider) ARouter.getInstance().build("/app/cfg").navigation();
        if (v != null) return v.getAppName(getContext());
        return "";
    }

    private void initBroomIcon() {
        // Header layouts without a broom icon leave this null, and the title shadows are then left
        // unchanged.
        if (broomIcon == null) {
            return;
        }
        broomIcon.setVisibility(View.VISIBLE);
        // A radius of zero with a transparent color removes the text shadow.
        titleText.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
        promptText.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
    }

    private void initRecyclerView() {
        cardAdapter = new MainListAdapter(getHostActivity(), items);
        cardAdapter.setListener(new CardClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                HomeMainFragment.this.onItemClicked(position);
            }

            @Override
            public void onTopClick() {
                ARouter.getInstance().build("/setting/FeedBackActivity").navigation();
            }

            @Override
            public void onIconClick() {
                ARouter.getInstance().build("/setting/CnAboutActivity").navigation();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The decoration gets the same list as the adapter, so its per-position view types match
        // the rows being laid out.
        recyclerView.addItemDecoration(new CardDividerDecoration(getHostActivity(), items));
        recyclerView.setAdapter(cardAdapter);

        // Posted so the guide check runs after the list has been attached and laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.warn("MainFragment", "guide show recyclerview");
                showMainGuide();
            }
        });
        // 刷新壳的状态
        refreshActivityState();
    }

    private void setHeaderClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeMainFragment.this.onHeaderClicked();
            }
        };
        // The junk button and the broom icon share one listener and run the same header action.
        headerView.setOnJunkBtnClickListener(clickListener);
        headerView.setOnBroomClickListener(clickListener);
    }

    private void onHeaderClicked() {
        // Maps each header type to one of three actions: cleaning, Wi-Fi scan or cooling. A type
        // not listed here does nothing.
        switch (HeaderViewFactory.headerType) {
            case 118:
            case 120:
                onCleanCardClick();
                break;
            case 150:
                onWifiCardClick();
                break;
            case 252:
            case 122:
                onCoolDownClick();
                break;
            case 124:
            case 126:
            case 127:
                onCoolDownClick();
                break;
            case 125:
            case 129:
            case 131:
                onCleanCardClick();
                break;
            case 128:
            case 130:
            case 132:
            case 133:
                onWifiCardClick();
                break;
            case 135:
            case 137:
            case 138:
            case 139:
                onWifiCardClick();
                break;
            case 136:
                onCleanCardClick();
                break;
        }
    }

    private void onWifiCardClick() {
        LogUtils.error("MainFragment", "点击WIFI头卡");

        HomeRouter.getInstance().startWifiScan();
        MoreFunctionRecommendReport.report((byte) 16, (byte) 2);
    }

    private void onCleanCardClick() {
        LogUtils.error("MainFragment", "点击垃圾清理头卡");

        this.onCleanClicked();
        MoreFunctionRecommendReport.report((byte) 5, (byte) 2);
    }

    private void onCoolDownClick() {
        LogUtils.error("MainFragment", "点击降温");

        ICpuPovider v = (ICpuPovider) ARouter.getInstance().build("/cpu/CpuNormalActivity").navigation();
        // Starts CPU cooling through the provider resolved from the CPU route, passing the
        // fragment's context.
        v.boostCpu(getContext(), 0);

        MoreFunctionRecommendReport.report((byte) 12, (byte) 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When junk data is available the header refresh depends on elapsed time. Otherwise the
        // header is fully refreshed and the locker's header flag is cleared.
        if (headerView != null) {
            LockerSettings locker = LockerSettings.getInstance();
            if (HeaderViewFactory.isJunkAvailable()) {
                refreshHeader(locker);
            } else {
                refreshHeaderNoTime(locker);
            }
        }

        if (cardAdapter != null) {
            // Rebinds every card so read states and card content are current after returning to
            // the screen.
            cardAdapter.notifyDataSetChanged();
        }

        // do guide
        LogUtils.warn("MainFragment", "guide show onResume");
        // Retried on every resume, and showMainGuide returns early once either guide flag in
        // HomeSettings is set.
        showMainGuide();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the stored CPU temperature pair to zero whenever the screen pauses.
        AppPrefs.getInstance().saveCpuTemperature(0, 0);

        // Closes any guide so it does not stay on top while the fragment is paused.
        GuideManager.dismiss();
    }

    private void refreshHeader(LockerSettings locker) {
        if (headerView == null) {
            return;
        }

        // The value is treated as a millisecond timestamp. Zero means nothing is recorded, which
        // forces a full refresh. Otherwise the elapsed time is passed on: stored 1,000,000 and now
        // 1,030,000 gives 30,000 ms.
        long currTime = HeaderViewFactory.getJunkSize();
        if (currTime == 0) {
            headerView.refreshHeader(headerContainer);
        } else {
            refreshHeaderByTime(System.currentTimeMillis() - currTime);
        }
    }

    private void refreshHeaderByTime(long intervalTime) {
        if (headerView == null) {
            return;
        }
        // Below the refresh interval the header shows its cooling state. At or above the interval
        // it is fully refreshed.
        if (intervalTime < HeaderViewFactory.getRefreshInterval()) {
            headerView.setCoolingState(headerContainer);
        } else {
            headerView.refreshHeader(headerContainer);
        }
    }

    private void refreshHeaderNoTime(LockerSettings locker) {
        if (headerView == null) {
            return;
        }
        headerView.refreshHeader(headerContainer);
        locker.setJunkCleanFlagForNewMainHeader(false);
    }

    /**
     * 进入主界面，延时关闭通知栏和Popupview
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mainLayout != null) {
            // Delays showPopups by 500 ms after the view is created.
            mainLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopups();
                }
            }, 500);
        }
    }

    // 点击清理
    private void onCleanClicked() {
        LogUtils.error("MainFragment", "点击清理");

        // Records the click time before the scan starts.
        AppPrefs.getInstance().setJunkSizeForNewMainHeaderTime(System.currentTimeMillis());

        // Starts the garbage scan, then opens the clean screen.
        HomeRouter.getInstance().scanGarbage(getHostActivity());
        HomeRouter.getInstance().openCleanGarbage();
    }

    // 点击卡片
    private void onItemClicked(int position) {
        // The adapter position indexes items directly, so this relies on the list and the adapter
        // staying in the same order.
        HomeCard item = items.get(position);
        // Only the first click on an unread card updates it. The same list goes back to the
        // adapter and only that row is rebound, and later clicks change nothing.
        if (!item.isRead()) {
            item.setRead(true);
            cardAdapter.setItems(items);
            cardAdapter.notifyItemChanged(position);
        }
    }

    private void loadItems() {
        // 填充卡片
        items = buildItems();

        if (items.isEmpty()) {
        }
    }

    private List<HomeCard> buildItems() {
        List<HomeCard> itemsList = new ArrayList<>();
        // These nine product ids start with a placeholder card and put junk clean in the main
        // group. Every other id uses the second order. Both branches end with power save and then
        // the empty card, so the empty card is always last. For product 150 the list is
        // placeholder, cooler, junk clean, privacy, photo, account, boost, virus, power save and
        // empty, which is ten cards.
        if (ProductIdReader.isProduct128() || ProductIdReader.isProduct130()
                || ProductIdReader.isProduct132() || ProductIdReader.isProduct135()
                || ProductIdReader.isProduct133() || ProductIdReader.isProduct137()
                || ProductIdReader.isProduct138() || ProductIdReader.isProduct139()
                || ProductIdReader.isProduct150()) {
            addPlaceholderCard(itemsList);
            addProductCard(itemsList);
            addJunkCleanCard(itemsList, false);
            addPrivacyCheckCard(itemsList);
            addPhotoRecoveryCard(itemsList);
            addAccountCheckCard(itemsList);
            addBoostCard(itemsList);
            addVirusKillCard(itemsList);
        } else {
            addProductCard(itemsList);
            addBoostCard(itemsList);
            addPrivacyCheckCard(itemsList);
            addPhotoRecoveryCard(itemsList);
            addAccountCheckCard(itemsList);
            addVirusKillCard(itemsList);
            addWifiBoostCard(itemsList);
        }
        addPowerSaveCard(itemsList);
        addEmptyCard(itemsList);
        return itemsList;
    }

    private void addPlaceholderCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new PlaceholderCard();
        // View type 3 gets the group divider height in CardDividerDecoration.
        cardModel.setViewType(3);
        cardModel.setSpanSize(4);
        itemsList.add(cardModel);
    }

    private void addPrivacyCheckCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new PrivacyCheckCard(getContext());
        cardModel.setSpanSize(3);
        cardModel.setViewType(1);
        // Privacy, photo recovery and account check are the only cards here marked as divided.
        cardModel.setDivided(true);
        itemsList.add(cardModel);
    }

    private void addPhotoRecoveryCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new PhotoRecoveryCard(getContext());
        cardModel.setSpanSize(1);
        cardModel.setViewType(1);
        cardModel.setDivided(true);
        itemsList.add(cardModel);
    }

    private void addAccountCheckCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new AccountCheckCard(getContext());
        cardModel.setSpanSize(2);
        cardModel.setViewType(1);
        cardModel.setDivided(true);
        itemsList.add(cardModel);
    }

    private void addProductCard(List<HomeCard> itemsList) {
        int productId = ProductIdReader.getProductId();
        // The product id decides whether a junk clean card with span 1 or a cooler card comes
        // first. Ids not listed add no product card.
        switch (productId) {
            case 122: {
                addJunkCleanCard(itemsList, true);
            }
            break;
            case 118:
            case 120:
            case 150: {
                addCoolerCard(itemsList);
            }
            break;
            case 124:
            case 126:
            case 127: {
                addJunkCleanCard(itemsList, true);
            }
            break;
            case 125:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139: {
                addCoolerCard(itemsList);
            }
            break;
        }
    }

    private void addCoolerCard(List<HomeCard> itemsList) {
        HomeCard coolerCardModel = new CoolerCard(getContext());
        coolerCardModel.setSpanSize(1);
        coolerCardModel.setViewType(1);
        itemsList.add(coolerCardModel);
    }

    private void addJunkCleanCard(List<HomeCard> itemsList, boolean asProductCard) {
        HomeCard cardModel = new JunkCleanCard(getContext());
        if (asProductCard) {
            // As the product card it takes span 1. In the product group's list it takes span 2.
            cardModel.setSpanSize(1);
        } else {
            cardModel.setSpanSize(2);
        }
        cardModel.setViewType(1);
        itemsList.add(cardModel);
    }

    private void addBoostCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new BoostCard(getContext());
        cardModel.setSpanSize(2);
        cardModel.setViewType(1);
        itemsList.add(cardModel);
    }

    private void addVirusKillCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new VirusKillCard(getContext());
        cardModel.setSpanSize(2);
        cardModel.setViewType(1);
        itemsList.add(cardModel);
    }

    private void addWifiBoostCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new WifiBoostCard(getContext());
        cardModel.setSpanSize(2);
        cardModel.setViewType(1);
        itemsList.add(cardModel);
    }

    private void addPowerSaveCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new PowerSaveCard(getContext());
        cardModel.setSpanSize(3);
        cardModel.setViewType(1);
        itemsList.add(cardModel);
    }

    private void addEmptyCard(List<HomeCard> itemsList) {
        HomeCard cardModel = new EmptyCard();
        // View type 2 would get the normal divider, but as the last card it receives no gap. No
        // span size is set for it.
        cardModel.setViewType(2);
        itemsList.add(cardModel);
    }


    @Override
    public String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.home_main_tab);
    }

    @Override
    public Drawable getIcon() {
        return ResourcesCompat.getDrawable(BaseApplication.getAppContext().getResources(), R.drawable.home_tab_home, BaseApplication.getAppContext().getTheme());
    }

    @Override
    public Drawable getSelectedIcon() {
        return ResourcesCompat.getDrawable(BaseApplication.getAppContext().getResources(), R.drawable.home_tab_home_selected, BaseApplication.getAppContext().getTheme());
    }

    @Override
    public void setSelected(boolean selected) {
        LogUtils.error("MainFragment", "是否滑动到主页面：" + selected);
    }

    // 关闭通知栏Popupview
    private void showPopups() {
        // Runs off the main thread. Notification services are hidden and cancelled first and the
        // popup is dismissed second. An exception in either step is printed and skips the steps
        // after it.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    INotificationToolService service = (INotificationToolService) ARouter.getInstance().build("/notification/INotificationToolService").navigation();
                    if (service != null) {
                        service.hideNotification();
                        service.cancelNotification();
                    }

                    IPopupToolService popupToolService = (IPopupToolService) ARouter.getInstance().build("/popup/IPopupToolService").navigation();
                    if (popupToolService != null) {
                        popupToolService.dismissPopup();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showMainGuide() {
        HomeSettings settings = HomeSettings.getInstance();
        LogUtils.warn("MainFragment", "showMainGuide per show " + settings.isMainGuidePermissionShown());
        // Nothing happens once either the main guide or its permission guide has been marked as
        // shown.
        if (settings.isMainGuideShown() || settings.isMainGuidePermissionShown())
            return;
        LogUtils.warn("MainFragment", "guide show");

        wallpaperListener = new WallpaperOptions.Callback() {
        };
        // The callback is handed to the host activity, which receives it only when it is not null.
        WifiHomeActivity act = (WifiHomeActivity) getHostActivity();
        if (act != null) {
            act.onWallpaperCallback(wallpaperListener);
        }
    }

    private void showGuideForHeader() {
        int productID = ProductIdReader.getProductId();
        // Uses the same product id groups as addProductCard. Ids that add a junk clean card show
        // guide type 2, ids that add a cooler card show type 10, and others show nothing.
        switch (productID) {
            case 122: {
                showItemGuide(2);
            }
            break;
            case 118:
            case 120:
            case 150: {
                showItemGuide(10);
            }
            break;
            case 124:
            case 126:
            case 127: {
                showItemGuide(2);
            }
            break;
            case 125:
            case 128:
            case 129:
            case 130:
            case 131:
            case 132:
            case 133:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139: {
                showItemGuide(10);
            }
            break;
            default:
                break;
        }
    }


    /**
     * 刷新壳的状态
     */
    private void refreshActivityState() {
        if (getHostActivity() == null) {
            return;
        }
        // Only a WifiHomeActivity host has its launch state checked.
        if (getHostActivity() instanceof WifiHomeActivity) {
            ((WifiHomeActivity) getHostActivity()).checkLaunchState();
        }
    }

    public Activity getSafeActivity() {
        Activity ac = getHostActivity();
        // Returns null for a missing or finishing activity so guides do not refresh against it.
        if (ac == null || ac.isFinishing()) {
            return null;
        }
        return ac;
    }

    /**
     * 展示对应项的Guide
     */
    public void showItemGuide(@MainFuncType int type) {
        if (items == null || items.isEmpty()) {
            return;
        }

        if (headerView == null) {
            return;
        }

        if (getSafeActivity() == null) {
            return;
        }

        // Refreshes only the first card whose function type matches, passing the activity and the
        // header.
        for (HomeCard item : items) {
            if (item != null && item.getFuncType() == type) {
                item.refresh(getSafeActivity(), headerView);
                break;
            }
        }
    }

    /**
     * 显示激励视频提示
     *
     * @param exposureId 提示文字
     */
    public void showRewardVideoTips(String exposureId) {
        // The stub is inflated once and its result cached, because an inflated ViewStub is removed
        // from the layout and a second lookup would not find it.
        if (rewardVideoTipsView == null) {
            ViewStub stub = mainLayout.findViewById(R.id.vs_reward_video_tips);
            rewardVideoTipsView = stub.inflate();
            if (rewardVideoTipsView != null) {
                rewardVideoTipsText = rewardVideoTipsView.findViewById(R.id.tv_main_reward_video_tips);
            }
        }

        if (rewardVideoTipsView != null) {
            rewardVideoTipsView.setVisibility(View.VISIBLE);
        }

        if (rewardVideoTipsText != null) {
            // The given string is shown as the tip text unchanged.
            rewardVideoTipsText.setText(exposureId);
        }
    }

    /**
     * 隐藏激励视频提示
     */
    public void hideRewardVideoTips() {
        if (rewardVideoTipsView != null) {
            // Hides the view but keeps it, so the next show call reuses it without inflating
            // again.
            rewardVideoTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPageType() {
        return 4;
    }
}
