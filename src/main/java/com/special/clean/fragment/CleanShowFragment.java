/*
 * Shows the scan result from PreScanService2 as an expandable list of groups of cache items. Users
 * can toggle items, and the list keeps the selected size in the summary label, the top bar label
 * and the button text. loadData runs the first time the base class creates the view and again
 * whenever the fragment is unhidden, and each run rebuilds the adapter from a fresh scan result.
 * Group clicks, child clicks and the adapter's item callback all update cleanData, call
 * refreshSummary, then notify the adapter. Clicking the button sends an event that names
 * CleaningFragment and records the clean time.
 */
package com.special.clean.fragment;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.special.clean.R;
import com.special.clean.WifiCleanGarbageActivity;
import com.special.clean.adapter.CleanGroupAdapter;
import com.special.clean.adapter.ItemActionListener;
import com.special.clean.bean.CacheItem;
import com.special.clean.bean.CacheScanner;
import com.special.clean.bean.CleanNoticationBean;
import com.special.clean.prescan.ByteUtils;
import com.special.clean.prescan.DrawableUtils;
import com.special.clean.prescan.EventCenter;
import com.special.clean.prescan.IconFont;
import com.special.clean.prescan.PreScanService2;
import com.special.clean.view.NestedExpandableListView;
import com.special.common.prefs.AppPrefs;
import com.special.utils.Logger;
import com.special.utils.ScreenUtils;
import com.special.utils.ToastUtils;

public class CleanShowFragment extends CleanBaseFragment implements View.OnClickListener {
    private static final String TAG = "CleanShowFragment";

    TextView tvGarbageNumber, tvGarbageUnit;
    /**
     * Assigned in loadData, which the base class runs right after initListeners, so the click
     * listeners find it set.
     */
    CacheScanner cleanData;
    NestedExpandableListView expandListView;
    CleanGroupAdapter adapter;
    NestedScrollView scrollView;
    TextView tvTopNumber, tvSelectSize;
    String summaryText;
    Button cleanButton;

    @Override
    protected void initViews() {
        super.initViews();
        scrollView = (NestedScrollView) rootView.findViewById(R.id.clean_scroll_view);
        tvTopNumber = (TextView) rootView.findViewById(R.id.tv_clean_top_number);
        // Hidden until scrolling moves the in-list summary under the title bar.
        tvTopNumber.setVisibility(View.GONE);
        cleanButton = (Button) rootView.findViewById(R.id.clean_grabage_btn);
        tvGarbageNumber = (TextView) rootView.findViewById(R.id.tv_grabage_number);
        tvSelectSize = (TextView) rootView.findViewById(R.id.tv_select_size);
        tvGarbageUnit = (TextView) rootView.findViewById(R.id.tv_grabage_unit);
        expandListView = (NestedExpandableListView) rootView.findViewById(R.id.clean_expand_list_view);
        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT < 16) {
            tvSelectSize.setBackgroundDrawable(DrawableUtils.createBackground(50, R.color.white_alpha10, 1, R.color.white_alpha10));
        } else {
            tvSelectSize.setBackground(DrawableUtils.createBackground(50, R.color.white_alpha10, 1, R.color.white_alpha10));
        }
        tvGarbageNumber.setTypeface(IconFont.getInstance().getTypeface(getHostActivity()));
        tvGarbageUnit.setTypeface(IconFont.getInstance().getTypeface(getHostActivity()));
        ((WifiCleanGarbageActivity) getHostActivity()).setRootColor(R.color.color_EA5238);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        cleanButton.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //已选大小滚动到标题栏下方时显示顶部的已选大小
                int[] location = new int[2];
                // The threshold is the status bar height plus 53 dp. For example, a 72 px status
                // bar at density 3 gives 72 + 159 = 231 px.
                int windowTitleBar = ByteUtils.getStatusBarHeight(getHostActivity()) + ScreenUtils.dpToPx(getHostActivity(), 53);
                tvSelectSize.getLocationOnScreen(location);
                Log.d(TAG, "onScrollChange: location" + location[0] + "/" + location[1]);
                // Compares the label's on-screen top edge to the threshold. At y = 200 with a
                // threshold of 231, the top summary appears, and at y = 300 it is hidden again.
                if (location[1] < windowTitleBar) {
                    tvTopNumber.setVisibility(View.VISIBLE);
                } else {
                    tvTopNumber.setVisibility(View.GONE);
                }
            }
        });

        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                // Returning false lets ExpandableListView still expand or collapse the clicked
                // group after the sizes and summary are refreshed.
                cleanData.refreshItemSize(groupPosition);
                refreshSummary();
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Checks every level of the data for null and range before indexing, so a stale
                // position skips the toggle.
                if (cleanData != null && cleanData.getGroups() != null && cleanData.getGroups().size() > groupPosition && cleanData.getGroups().get(groupPosition) != null && cleanData.getGroups().get(groupPosition).size() > childPosition) {

                    // A checked item shows the toast and is cleared before changeChild runs, so
                    // changeChild always sees it unchecked.
                    if (cleanData.getGroups().get(groupPosition).get(childPosition).getChecked()) {
                        // Popup Toast
                        ToastUtils.showToast(getActivity(), "此文件删除后无影响，可放心清理");
                        cleanData.getGroups().get(groupPosition).get(childPosition).setChecked(false);
                    }
                    cleanData.changeChild(cleanData.getGroups().get(groupPosition).get(childPosition).getCategory(), groupPosition, childPosition);
                }
                // Group state and size are refreshed even when the range check failed, as long as
                // cleanData exists.
                if(cleanData!=null) {
                    cleanData.refreshStates(groupPosition);
                    cleanData.refreshItemSize(groupPosition);
                }
                refreshSummary();
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the fragment is shown again, so the numbers follow the latest scan
        // result.
        if (!hidden) {
            loadData();
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        //1. 获得扫描结果
        cleanData = PreScanService2.getInstance().getScanResult();
        // Sizes are refreshed before summing, so sumOfChildren reads the updated values.
        cleanData.refreshAllItemSize();
        // The formatted size is split on a space into number and unit. For example, "12.5 MB" puts
        // "12.5" in the number view and "MB" in the unit view.
        String temp = ByteUtils.formatFileSize(cleanData.sumOfChildren(), true);
        String[] speedArray = temp.split(" ");
        tvGarbageNumber.setText(speedArray[0]);
        tvGarbageUnit.setText(speedArray[1]);
        refreshSummary();
        // Groups are expanded from 0 up to the length of this array, so each of those groups
        // starts open.
        CacheItem[] items = cleanData.getItems();
        cleanData.getGroups();
        // A new adapter is built on every call, including when loading again through onHiddenChanged.
        adapter = new CleanGroupAdapter(getHostActivity(), cleanData);
        adapter.setListener(new ItemActionListener() {
            @Override
            public void onItemAction(final int position, boolean selected) {
                // Only the selected case does anything. position indexes getItems() and is also
                // passed as the group index to childNotified and refreshItemSize.
                if (selected) {
                    if (cleanData.getItems()[position].getChecked()) {
                        ToastUtils.showToast(getActivity(), "此文件删除后无影响，可放心清理");
                        cleanData.getItems()[position].setChecked(false);
                    }
                    cleanData.childNotified(position, cleanData.getItems()[position].getCategory());
                    cleanData.refreshItemSize(position);
                    refreshSummary();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Setting the adapter replaces the one from any earlier loadData call.
        expandListView.setAdapter(adapter);
        for (int i = 0; i < items.length; i++) {
            expandListView.expandGroup(i);
        }

    }

    /**
     * Writes the same "已选择" text to both summary labels. When sumOfChildren is 0, the button reads
     * 完成; otherwise it shows 清理垃圾 plus the formatted size.
     */
    private void refreshSummary() {
        summaryText = "已选择: " + ByteUtils.formatFileSize(cleanData.sumOfChildren(), true);
        tvSelectSize.setText(summaryText);
        tvTopNumber.setText(summaryText);
        if (cleanData.sumOfChildren() == 0) {
            cleanButton.setText("完成");
        } else {
            summaryText = "清理垃圾" + ByteUtils.formatFileSize(cleanData.sumOfChildren(), true);
            cleanButton.setText(summaryText);

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.clean_fragment_show_grabage;
    }

    @Override
    public void onClick(View v) {
        // The (int) cast keeps only the low 32 bits of the byte total. For example, 3 GB
        // (3221225472 bytes) becomes a negative priority.
        if (v.getId() == R.id.clean_grabage_btn) {
            Logger.infoWithTag(TAG, "gooooooto CleaningFragment");
            CleanNoticationBean cleanNoticationBean = new CleanNoticationBean.Builder()
                    .setSelected(true)
                    .setMessage("com.special.clean.fragment.CleaningFragment")
                    .setPriority((int) cleanData.sumOfChildren())
                    .build();
            // Other code registered with EventCenter is expected to act on this message and show
            // the cleaning screen.
            EventCenter.getInstance().dispatch(EventCenter.EventType.TYPE_CLEAN_MASTER, cleanNoticationBean, null);
            //记录当前时间
            AppPrefs.getInstance().setJunkStdLastCleanTime(System.currentTimeMillis());
        }
    }
}
