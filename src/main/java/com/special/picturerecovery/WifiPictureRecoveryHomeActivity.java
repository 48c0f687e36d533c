package com.special.picturerecovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.special.base.report.PageReporter;
import com.special.common.dialog.PopupManager;
import com.special.common.flag.OneShotFlagA;
import com.special.common.prefs.AppPrefs;
import com.special.common.result.ResultPageHelper;
import com.special.picturerecovery.helper.DebouncedClickListener;
import com.special.picturerecovery.helper.PhotoAdvanceScanner;
import com.special.picturerecovery.helper.RecoveryToast;
import com.special.picturerecovery.result.PhotoFile;
import com.special.picturerecovery.reward.RewardAdController;
import com.special.picturerecovery.view.PicRecoveryGridLayoutManager;
import com.special.utils.StatusBarTint;

import java.util.List;

@Route(path = "/picturerecovery/PictureRecoveryHomeActivity")
public class WifiPictureRecoveryHomeActivity extends Activity implements ResultView {
    private PhotoRecoveryController adapter;
    private RecyclerView recyclerView;
    private PicRecoveryGridLayoutManager layoutManager;
    private RecoveryToast recoveryHelper;
    /**
     * Value of the "from" extra; 833 switches the controller into a different mode.
     */
    private int fromSource;
    private RelativeLayout rewardLoadingView;
    /**
     * Value of the "comefrom" extra, used by onBackPressed to decide whether to go to the splash
     * screen.
     */
    private int comeFrom;

    /**
     * Stays true from onCreate until onDestroy; the preload work checks it at every step.
     */
    private boolean running;
    private RewardAdController rewardLoader;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the advance scanner before this screen starts its own scan.
        PhotoAdvanceScanner.getInstance().stopScan();
        DebugLog.d("PicRecoveryController", "onCreate");
        setContentView(R.layout.activity_picture_recovery_result);
        readComeFrom();
        running = true;
        recoveryHelper = new RecoveryToast(this);
        fromSource = getIntent().getIntExtra("from", 0);

        StatusBarTint.setStatusBarColor(this, (ViewGroup) findViewById(R.id.root_layout), -13669418);

        // The controller must exist before initViews, because the span lookup and the item
        // decoration call adapter.getItem.
        adapter = new PhotoRecoveryController(this, fromSource == 833);
        initViews();
        adapter.startScan();
        // Starts the scan and then scans if permission allows. The permission result is later
        // forwarded in onRequestPermissionsResult.
        adapter.scanIfPermitted();

        // Must run after initViews, because it uses recyclerView's pool.
        preloadViewHolders();
        PageReporter.getInstance().report(14, 0);
        AppPrefs.getInstance().markFeatureUseTime(12);
        initRewardAd();
        PopupManager.markShown(8);

    }

    /**
     * 读取返回页面
     */
    private void readComeFrom() {
        if (getIntent() == null) {
            return;
        }
        comeFrom = getIntent().getIntExtra("comefrom", 0);
    }

    private void initRewardAd() {
        // The reward ad appears only when the flag is enabled. Otherwise rewardLoadingView stays
        // null and back presses are never blocked.
        if (!OneShotFlagA.INSTANCE.isEnabled()) {
            return;
        }
        rewardLoadingView = (RelativeLayout) findViewById(R.id.rl_rewardloading);
        if (rewardLoader == null) {
            rewardLoader = new RewardAdController(rewardLoadingView);
        }
        rewardLoader.showRewardVideo(this);
    }

    private void preloadViewHolders() {
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Raises the pool limits to 40 holders of view type 5 and 8 of type 4, matching the
        // preload counts. Without this, holders beyond the pool's default per-type limit would be
        // dropped.
        pool.setMaxRecycledViews(5, 40);
        pool.setMaxRecycledViews(4, 8);

        Looper.myQueue().addIdleHandler(idlePreloader);
    }

    /**
     * Runs once when the main queue is idle; returning false removes the handler after its first
     * run.
     */
    MessageQueue.IdleHandler idlePreloader = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (!running) {
                return false;
            }
            DebugLog.d("dev --", "开始添加viewholder");
            // Holders are created on a background thread, but each one is placed in the pool on
            // the main thread through post. running is checked before each creation and again
            // inside each posted task, so destroying the screen stops both.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 40; ++i) {
                        if (!running) {
                            break;
                        }
                        final RecyclerView.ViewHolder holder = adapter.getAdapter().createViewHolder(recyclerView, 5);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!running) {
                                    return;
                                }
                                recyclerView.getRecycledViewPool().putRecycledView(holder);
                            }
                        });
                    }

                    for (int i = 0; i < 8; ++i) {
                        if (!running) {
                            break;
                        }
                        final RecyclerView.ViewHolder holder = adapter.getAdapter().createViewHolder(recyclerView, 4);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!running) {
                                    return;
                                }
                                recyclerView.getRecycledViewPool().putRecycledView(holder);
                            }
                        });
                    }
                }
            }).start();
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.picture_recovery_result_title);
        TextView recoveryView = (TextView) findViewById(R.id.tv_recovery);
        recoveryView.setOnClickListener(clickListener);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // The grid has 4 columns; each item's span size comes from the controller's item at that
        // position.
        int spanCount = 4;

        layoutManager = new PicRecoveryGridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItem(position).spanSize;
            }
        });
        // With no item view cache, views that scroll off screen go straight to the shared pool
        // that was preloaded.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                final int pos = parent.getChildViewHolder(view).getAdapterPosition();
                final RecyclerView.LayoutManager manager = parent.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    final GridLayoutManager gm = (GridLayoutManager) manager;
                    final int spanCount = gm.getSpanCount();
                    // The column index of the cell within its row, computed with the grid's span
                    // count.
                    final int widthSize = gm.getSpanSizeLookup().getSpanIndex(pos, spanCount);
                    final int margin = adapter.getItem(pos).getSpacing(WifiPictureRecoveryHomeActivity.this);
                    // Splits the spacing so each cell gets the same total inset. With margin 12
                    // and 4 spans, a span index of 0 gives left 12 and right 3, and a value
                    // of 3 gives left 3 and right 12; every cell sums to 15.
                    outRect.left = margin - widthSize * margin / spanCount;
                    outRect.right = (widthSize + 1) * margin / spanCount;
                    outRect.top = 0;
                    // Only a bottom margin separates rows, so each vertical gap is counted once.
                    outRect.bottom = margin;
                }
            }
        });
        // Stable ids are set before setAdapter; RecyclerView throws if this is changed after the
        // adapter has observers.
        adapter.getAdapter().setHasStableIds(true);
        this.recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter.getAdapter());
        findViewById(R.id.tv_photo_list).setOnClickListener(clickListener);
        findViewById(R.id.btn_back_main).setOnClickListener(clickListener);
    }

    @Override
    public void updateBottomBar(int action) {
        final View bottomView = findViewById(R.id.ll_bottom);
        final View photoList = findViewById(R.id.tv_photo_list);
        // The photo list button is reset to visible first, so only action 4 leaves it hidden.
        photoList.setVisibility(View.VISIBLE);
        // Action codes: 4 hides both views, 3 hides only the bottom bar, 1 and 5 show it, and 2
        // shows it only when the controller has items. Any other value shows it.
        if (action == 4) {
            bottomView.setVisibility(View.GONE);
            photoList.setVisibility(View.GONE);
        } else if (action == 3) {
            bottomView.setVisibility(View.GONE);
        } else if (action == 1 || action == 5) {
            bottomView.setVisibility(View.VISIBLE);
        } else if (action == 2) {
            if (adapter.isEmpty()) {
                bottomView.setVisibility(View.GONE);
            } else {
                bottomView.setVisibility(View.VISIBLE);
            }
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void recoverSelected() {
        final List<PhotoFile> selectedList = adapter.getSelectedPhotos();
        // With nothing selected, only a toast appears and no screen is opened.
        if (selectedList == null || selectedList.isEmpty()) {
            Toast.makeText(this, "请选择要找回的照片", Toast.LENGTH_SHORT).show();
            return;
        }
        SelectionHolder.getInstance().setSelected(selectedList);
        // Request code 4342 is matched in onActivityResult to show the recovery toast.
        PictureRecoveryingActivity.start(this, 4342);
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.tv_photo_list) {
                WifiPhotoRecoveryActivity.start(WifiPictureRecoveryHomeActivity.this);
            } else if (v.getId() == R.id.tv_recovery) {
                recoverSelected();
            } else if (v.getId() == R.id.btn_back_main) {
                onBackPressed();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are also kept from the controller.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 4342) {
            if (recoveryHelper != null) {
                recoveryHelper.show();
            }
        }
        // The controller receives every OK result, including the 4342 recovery result.
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // running is cleared before anything is released, so the preload thread and its posted
        // tasks stop adding holders.
        running = false;
        Looper.myQueue().removeIdleHandler(idlePreloader);
        if (recoveryHelper != null) {
            recoveryHelper.dismiss();
        }
        adapter.destroy();
        if (rewardLoader != null) {
            rewardLoader.release();
            rewardLoader = null;
        }
        DebugLog.d("PicRecoveryController", "onDestroy");
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the reward loading overlay is visible.
        if (rewardLoadingView != null
                && rewardLoadingView.getVisibility() == View.VISIBLE) {
            return;
        }

        // The helper may send the user to the splash screen based on comeFrom. If it does, the
        // default back action is skipped.
        if (ResultPageHelper.navigateToSplashIfNeeded(comeFrom, this)){
            return;
        }else{
            super.onBackPressed();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so the controller can react to the permission request.
        adapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // implemented method
    @Override
    public Context getContext() {
        // The activity itself serves as the context for ResultView callers.
        return this;
    }



}
