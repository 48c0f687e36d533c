/*
 * Copies the selected photos through a RecoveryManager and tracks the outcome on the main thread.
 * Each success or failure callback is posted to a main-looper Handler, which adds to the recovered
 * list or the failure count. finishWithResult stops the manager, stores the recovered list in
 * SelectionHolder and returns the count. It runs once successes plus failures equal the number
 * selected, or when Back is pressed. An empty selection finishes at once.
 */
package com.special.picturerecovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.special.picturerecovery.result.PhotoFile;
import com.special.utils.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies the photos ticked on the result screen (SelectionHolder) into the recovery folder, with
 * its progress; answers RESULT_OK with "extra_photo_size", the number of photos recovered, and
 * leaves them in SelectionHolder's results.
 */
public class PictureRecoveryingActivity extends Activity {

    public static final String EXTRA_PHOTO_SIZE = "extra_photo_size";

    /**
     * Posting every callback to this handler means recovered and failed are only changed on the
     * main thread, so the completion check never sees a half-updated count.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PhotoFile> recovered = new ArrayList<>();
    private RecoveryManager recoveryManager;
    private List<PhotoFile> selected;
    private int failed;
    private TextView progressText;
    private ProgressBar progressBar;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PictureRecoveryingActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_recoverying);
        StatusBarTint.setStatusBarColor(this, (ViewGroup) findViewById(R.id.root_layout), -13669418);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_recovery);
        selected = SelectionHolder.getInstance().getSelected();
        // With nothing selected, no manager is created, and the result is RESULT_CANCELED with a
        // count of 0.
        if (selected == null || selected.isEmpty()) {
            finishWithResult();
            return;
        }
        // The bar counts photos: with 5 selected its max is 5, and only recovered photos move it
        // forward.
        progressBar.setMax(selected.size());
        showProgress();
        recoveryManager = new RecoveryManager(getApplicationContext());
        // The manager gets its own copy of the list, separate from the selection held here.
        recoveryManager.recoverItems(new ArrayList<>(selected), new RecoveryManager.RecoveryListener() {
            @Override
            public void onItemRecovered(final PhotoFile item) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recovered.add(item);
                        showProgress();
                        // For example, with 5 selected, 3 recovered and 2 failed, the screen ends
                        // on whichever callback comes last.
                        if (recovered.size() + failed == selected.size()) {
                            finishWithResult();
                        }
                    }
                });
            }

            @Override
            public void onItemFailed(PhotoFile item) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure only adds to the count; the progress text keeps showing the
                        // recovered number.
                        failed++;
                        if (recovered.size() + failed == selected.size()) {
                            finishWithResult();
                        }
                    }
                });
            }
        });
    }

    private void showProgress() {
        progressBar.setProgress(recovered.size());
        progressText.setText(getString(R.string.picture_recovery_recovering, recovered.size(), selected.size()));
    }

    private void finishWithResult() {
        // Stops a second call from setting results again, such as Back followed by a late
        // callback.
        if (isFinishing()) {
            return;
        }
        if (recoveryManager != null) {
            recoveryManager.shutdown();
        }
        SelectionHolder.getInstance().setResults(new ArrayList<>(recovered));
        Intent data = new Intent();
        data.putExtra(EXTRA_PHOTO_SIZE, recovered.size());
        // If nothing was recovered, the result is RESULT_CANCELED, and the extra still carries 0.
        setResult(recovered.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    /** Back stops the copies not started yet; the ones done count. */
    @Override
    public void onBackPressed() {
        if (recoveryManager != null) {
            // The returned list is not used; only photos already in recovered are reported.
            recoveryManager.stopAndGetPending();
        }
        finishWithResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops callbacks still queued, so none of them runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
