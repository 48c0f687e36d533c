/*
 * Shows the breach check result for one account passed in through the launching intent. onCreate
 * reads the extras, wires the views and calls loadDetails. That either shows demo items over a
 * blurred snapshot when BreachMatcher reports no support, or queries PwnApi and renders leak items
 * with danger tips, or safe tips. isActive stops late query callbacks after destroy. The fix
 * button stamps each returned model with the current time and saves it to PwnCache.
 */
package com.special.accountdetect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.special.accountdetect.bean.DetectItem;
import com.special.accountdetect.bean.LeakItem;
import com.special.accountdetect.detectlist.DetectAdapter;
import com.special.accountdetect.detectlist.DetectItemFactory;
import com.special.accountdetect.schedule.DetectPrefs;
import com.special.accountdetect.util.PwnApi;
import com.special.accountdetect.util.PwnCache;
import com.special.accountdetect.util.PwnParentModel;
import com.special.accountdetect.util.BlurLoader;
import com.special.accountdetect.widget.StatusRecyclerView;
import com.special.utils.ToastUtils;
import com.special.utils.StatusBarTint;

import java.util.List;

public class DetectDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the last non-empty query result. It stays null after an empty or failed response,
     * which makes ignoreRisks and backToResults do nothing.
     */
    private PwnParentModel parentModel;

    /**
     * Set true by each render method; backToResults re-renders only while it is false.
     */
    private boolean isListShown = true;

    String content;

    /**
     * Defaults to 1 when the extra is absent.
     */
    int contentFrom;

    /**
     * Defaults to 0 when the extra is absent.
     */
    int fromSource;

    DetectAdapter adapter;

    StatusRecyclerView recyclerView;

    ImageView blurImage;

    TextView fixButton;

    /**
     * Cleared in onDestroy so query callbacks arriving afterwards return without touching views.
     */
    boolean isActive;

    BlurLoader bitmapLoader;

    /**
     *
     * @param context Context
     * @param content 携带的信息
     * @param from 从哪跳转过来的
     * @param contentFrom 携带信息的类型
     */
    public static void startDetail(Context context, String content, int from, int contentFrom) {
        // FLAG_ACTIVITY_NEW_TASK is added so callers may pass a non-Activity context such as an
        // application context.
        Intent intent = new Intent(context, DetectDetailActivity.class);
        intent.putExtra("extra_content", content);
        intent.putExtra("extra_content_from", contentFrom);
        intent.putExtra("extra_from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        setContentView(R.layout.activity_detect_detail);

        StatusBarTint.setStatusBarColor(this, (ViewGroup) findViewById(R.id.root_layout), 0xFF2F6BD6);

        content = getIntent().getStringExtra("extra_content");
        fromSource = getIntent().getIntExtra("extra_from", 0);
        contentFrom = getIntent().getIntExtra("extra_content_from", 1);
        // initViews must run before loadDetails, which uses recyclerView, adapter and fixButton.
        initViews();
        loadDetails();
    }

    private void loadDetails() {
        // When unsupported, no request is made: status 4 is set and demo items are shown with a
        // blurred overlay.
        if (!BreachMatcher.isSupported()) {
            recyclerView.setStatus(4);
            showSafeState();
        } else {
            checkAccount();
        }
    }

    private void checkAccount() {
        // Status 1 is set before the request. Success moves to 3, error code 20001 moves to 2 and
        // leaves the list untouched, and any other error moves to 3 with safe tips.
        recyclerView.setStatus(1);
        new PwnApi().queryAccount(this, content, false, false, new PwnApi.Callback() {
            @Override
            public void onSuccess(PwnParentModel parentModel) {
                if (!isActive) {
                    return;
                }
                recyclerView.setStatus(3);
                if (parentModel == null || parentModel.pwnModels == null) {
                    showEmptyState();
                } else {
                    DetectDetailActivity.this.parentModel = parentModel;
                    showResults(DetectDetailActivity.this.parentModel);
                }
                // Runs on every success, including an empty result, but not on error.
                DetectPrefs.getInstance().saveLastTime();
            }

            @Override
            public void onError(int errorCode, Exception e) {
                if (!isActive) {
                    return;
                }
                if (errorCode == 20001) {
                    recyclerView.setStatus(2);
                } else {
                    recyclerView.setStatus(3);
                    showEmptyState();
                }
            }
        });
    }

    private void loadBlurBitmap() {
        bitmapLoader = new BlurLoader();
        // The blur is taken from the inner RecyclerView; a null bitmap leaves blurImage unchanged.
        bitmapLoader.start(recyclerView.getRecyclerView(), new BlurLoader.BlurCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onBlurred(Bitmap bitmap) {
                if (bitmap != null) {
                    blurImage.setVisibility(View.VISIBLE);
                    blurImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showSafeState() {
        isListShown = true;
        fixButton.setVisibility(View.GONE);
        adapter.setItems(DetectItemFactory.demoItems());
        loadBlurBitmap();
    }

    private void showResults(PwnParentModel parentModel) {
        isListShown = true;
        List<DetectItem> items = DetectItemFactory.buildItems(parentModel);
        boolean hasLeak = false;
        for (DetectItem item : items) {
            if (item instanceof LeakItem) {
                hasLeak = true;
                break;
            }
        }
        // Danger tips are appended only when buildItems returned something. For example, two items
        // with one LeakItem get tips appended and show the fix button.
        if (items.size() != 0) {
            items.addAll(DetectItemFactory.dangerTips());
        }
        fixButton.setVisibility(hasLeak ? View.VISIBLE : View.GONE);
        adapter.setItems(items);
    }

    private void showEmptyState() {
        isListShown = true;
        List<DetectItem> items = DetectItemFactory.safeTips();
        fixButton.setVisibility(View.GONE);
        adapter.setItems(items);
    }

    private void initViews() {
        recyclerView = (StatusRecyclerView) findViewById(R.id.recycler);
        recyclerView.setCallback(new StatusRecyclerView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry repeats the full support check and query.
                loadDetails();
            }
        });
        adapter = new DetectAdapter();
        recyclerView.setAdapter(adapter);
        blurImage = (ImageView) findViewById(R.id.iv_blur);
        fixButton = (TextView) findViewById(R.id.tv_fix);
        fixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ignoreRisks();
            }
        });
    }

    private void ignoreRisks() {
        if (parentModel != null) {
            // Each model gets the same click-time timestamp before the whole result is saved to
            // PwnCache.
            if (parentModel.pwnModels != null && parentModel.pwnModels.size() != 0) {
                for (int i = 0; i < parentModel.pwnModels.size(); i++) {
                    parentModel.pwnModels.get(i).setModifiedPwdTime(System.currentTimeMillis());
                }
            }
            PwnCache.getInstance(this).savePwnModel(parentModel);
            ToastUtils.showToast(this, "已知风险不再提示");
        }
    }

    /**
     * back button click
     */
    public void onBackClick(View view) {
        if (!backToResults()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!backToResults()) {
            finish();
        }
    }

    /**
     * Returns true only when it re-rendered the stored result; otherwise callers finish the
     * activity.
     */
    private boolean backToResults() {
        if (!isListShown && parentModel != null) {
            showResults(parentModel);
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        // The loader exists only after a blur was started, hence the null check.
        if (bitmapLoader != null) {
            bitmapLoader.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
