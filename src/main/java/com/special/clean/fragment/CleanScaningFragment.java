/*
 * Runs the junk-scan screen: on view creation and each time it is shown again, it resets the
 * counters, checks storage write permission and, once that is granted, binds PreScanService2's
 * cleaner, asking again or sending the user to settings when it is denied. Progress comes in
 * through onScanUpdate, where each notification can set the scanned path, raise the animated size
 * total, count a finished stage and cap the bar. Five finished stages move the bar 25 each up to
 * 125; the animator that reaches 125 posts the switch to the result page and stores the scan's
 * total size and time in CleanPrefs. scanning, finishedStages, shownSize and targetSize are shared
 * by these callbacks and cleared together in resetViews.
 */
package com.special.clean.fragment;

import android.Manifest.permission;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.special.clean.R;
import com.special.clean.bean.CacheScanner;
import com.special.clean.bean.CleanNoticationBean;
import com.special.clean.dialog.PermissionDialog;
import com.special.clean.prescan.ByteUtils;
import com.special.clean.prescan.CleanPrefs;
import com.special.clean.prescan.EventCenter;
import com.special.clean.prescan.IconFont;
import com.special.clean.prescan.PreScanService2;
import com.special.clean.view.WaveView;
import com.special.utils.BrandUtils;
import com.special.utils.Logger;

import java.util.Random;

public class CleanScaningFragment extends CleanBaseFragment {

    LinearLayout scanHomeView;
    TextView fileText;
    TextView sizeNumberText;
    TextView unitText;
    ProgressBar progressBar;

    WaveView waveView;
    ValueAnimator progressAnimator;
    /**
     * Count of notifications with getEnabled true since the last reset; each one moves the bar's
     * target 25 further.
     */
    private int finishedStages = 0;
    /**
     * When false, a running progress animator pins the bar to 0 instead of advancing it.
     */
    public boolean scanning = true;
    private PermissionDialog permissionDialog = null;

    ValueAnimator sizeAnimator;
    /**
     * Result object from PreScanService2, fetched again on each startScan; its totals are written
     * to CleanPrefs when the scan finishes.
     */
    private CacheScanner scanResult;

    @Override
    public int getLayoutId() {
        return R.layout.clean_fragment_scaning;
    }

    @Override
    protected void initViews() {
        super.initViews();
        scanHomeView = (LinearLayout) rootView.findViewById(R.id.clean_scan_home_view);
        fileText = (TextView) rootView.findViewById(R.id.tv_clean_scaning_file);
        sizeNumberText = (TextView) rootView.findViewById(R.id.tv_grabage_number);
        progressBar = (ProgressBar) rootView.findViewById(R.id.clean_grabage_btn);
        unitText = (TextView) rootView.findViewById(R.id.tv_grabage_unit);
        waveView = (WaveView) rootView.findViewById(R.id.wave_view);
        unitText.setTypeface(IconFont.getInstance().getTypeface(getHostActivity()));
        sizeNumberText.setTypeface(IconFont.getInstance().getTypeface(getHostActivity()));
        progressBar.setProgress(0);
        finishedStages = 0;
        startScan();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Wave settings: 6000 ms per wave, speed 2000, and a radius limited to a fifth of the
        // screen height, for example 384 for a height of 1920.
        waveView.setDuration(6000);
        waveView.setSpeed(2000);
        waveView.setMaxRadius(BrandUtils.getScreenHeight(getHostActivity())/5);
        waveView.setColor(R.color.white);
        waveView.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        waveView.start();
    }

    /**
     * resetViews sets scanning to true, so the caller's value is assigned after it; swapping the
     * two lines would always leave scanning true.
     */
    public void setScanning(boolean scanning){
        resetViews();
        this.scanning = scanning;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view restarts the whole scan from zero rather than resuming it.
        if(!hidden){
            startScan();
        }
    }

    /**
     * Resets the display and takes the current scan result, then binds the cleaner at once if
     * WRITE_EXTERNAL_STORAGE is held; otherwise work continues in onRequestPermissionsResult under
     * request code 201.
     */
    private void startScan(){
        resetViews();
        scanResult = PreScanService2.getInstance().getScanResult();
        if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getHostActivity(),permission.WRITE_EXTERNAL_STORAGE)){
            startScanService();
        }else{
            requestPermissions(new String[] {permission.WRITE_EXTERNAL_STORAGE}, 201);
        }
    }

    private void startScanService(){
        PreScanService2.getInstance().bindCleaner(getHostActivity());
    }

    /**
     * shownSize is the value on screen, updated on each animation frame; targetSize is the end
     * value of the newest size animation.
     */
    private long shownSize = 0;
    private long targetSize = 0;

    private void resetViews(){
        scanning = true;
        progressBar.setProgress(0);
        finishedStages = 0;
        shownSize = 0;
        targetSize = 0;
        sizeNumberText.setText("0");
        unitText.setText("KB");
    }

    /**
     * Applies one notification: getDetail is the path text, getSize the size total, getEnabled
     * marks a finished stage, and getPriority goes to setProgressTo. A null notification only
     * triggers the onReload call.
     */
    public void onScanUpdate(CleanNoticationBean noticationBean) {
        super.onReload();
        if (noticationBean != null) {
            setScanFileText(noticationBean.getDetail());
            updateShownSize(noticationBean.getSize());
            animateProgress(noticationBean.getEnabled());
            setProgressTo(noticationBean.getPriority());
        }
    }

    @SuppressLint("SetTextI18n")
    private void setScanFileText(String path) {
        // An empty or null path keeps the previous text.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        fileText.setText(getHostActivity().getResources().getText(R.string.clean_garbage_scanning_tip) + ": " + path);
    }

    /**
     * Can only lower the bar or leave it alone: zero is ignored, and a value at or below the
     * current progress replaces it. For example, with the bar at 75, a value of 50 sets it to 50,
     * while 90 changes nothing.
     */
    private void setProgressTo(int total){
        if(total == 0){
            return;
        }
        if(total <= progressBar.getProgress()){
            progressBar.setProgress(total);
        }
    }

    /**
     * A finished stage raises the target to finishedStages times 25: 25, 50, 75, 100, then 125 on
     * the fifth. If the bar is already at or past that target, no animator is made, but the stage
     * still counts.
     */
    private void animateProgress(boolean toNextProgress) {
        int target;
        if (toNextProgress) {
            finishedStages += 1;
            int progressNow = progressBar.getProgress();
            target = finishedStages * 25;
            if (target <= progressNow) {
                return;
            }
            // Animates from the current progress to the target over 600 ms; earlier animators are
            // not cancelled, so a quick run of stages can have several of them updating the bar at
            // once.
            progressAnimator = ValueAnimator.ofInt(progressNow, target);
            progressAnimator.setDuration(600);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (scanning) {
                        int progress = (Integer) animation.getAnimatedValue();
                        // Finishes only on the fifth stage, when the animated value reaches 125:
                        // the fifth stage's own animator (target 125), not an earlier stage's that
                        // ends after it was counted. It posts the switch event, then stores the
                        // total size and time that CleanServiceProvider reads later.
                        if (finishedStages == 5 && target == 125 && progress == target) {
                            // finish scan
                            gotoShowFragment();
                            scanResult.refreshAllItemSize();
                            CleanPrefs.getInstance().setPreCleanSize(scanResult.getTotalbytes());
                            CleanPrefs.getInstance().setPreCleanLastTime(System.currentTimeMillis());
                        }
                        // While scanning, sets the bar on every frame, including the last one that
                        // reaches 125.
                        progressBar.setProgress((Integer) (animation.getAnimatedValue()));
                    }else{
                        // Once scanning is false, the animator keeps running but holds the bar at
                        // 0 on each frame.
                        progressBar.setProgress(0);
                    }
                }
            });
            progressAnimator.start();
        }
    }

    /**
     * A non-zero size animates from the shown value only when it exceeds the last target, so the
     * total never animates downward. A zero size before anything is shown animates to a random
     * value from 800 to 1024; that value becomes targetSize, so a later real size must exceed it
     * before it is shown.
     */
    private void updateShownSize(long target){
        if(target != 0){
            if(target > targetSize){
                animateSize(shownSize,target);
            }
        }else{
            if(shownSize == 0){
                Random random = new Random();
                long inatialsize = 800 + random.nextInt(225);
                animateSize(0,inatialsize);
            }
        }
    }

    /**
     * Records the target first, then cancels any running size animation so that only the newest
     * one writes to the text; the new one runs for 2000 ms from start.
     */
    private void animateSize(long start,long target){
        targetSize = target;
        if(sizeAnimator != null){
            sizeAnimator.cancel();
            sizeAnimator = null;
        }
        if(sizeAnimator == null){
            sizeAnimator = ValueAnimator.ofFloat(start,target);
            sizeAnimator.setDuration(2000);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float size = (Float) valueAnimator.getAnimatedValue();
                    // The formatted text must be a number, a space and a unit; the number goes to
                    // sizeNumberText and the unit to unitText.
                    String[] fileSize = ByteUtils.formatFileSize(size,true).split(" ");
                    float fileSizeNow = Float.parseFloat(fileSize[0]);
                    // Numbers below 100 are shown as formatted; 100 and above are cut to a whole
                    // number, so 123.4 shows as 123.
                    if(fileSizeNow < 100){
                        sizeNumberText.setText(fileSize[0]);
                    }else{
                        sizeNumberText.setText(""+(int)fileSizeNow);
                    }
                    unitText.setText(fileSize[1]);
                    // Keeping this frame's value lets the next animateSize start from what the
                    // display shows.
                    shownSize = Float.valueOf(size).longValue();
                }
            });
            sizeAnimator.start();
        }
    }

    /**
     * Posts a selected notification whose message is the result fragment's class name, on the
     * TYPE_CLEAN_MASTER type of EventCenter, with no extra argument.
     */
    private void gotoShowFragment() {
        Logger.infoWithTag("CleanScaningFragment","gooooooto CleanShowFragment");
        CleanNoticationBean toshowfragment = new CleanNoticationBean.Builder()
                .setSelected(true)
                .setMessage("com.special.clean.fragment.CleanShowFragment")
                .build();
        EventCenter.getInstance().dispatch(EventCenter.EventType.TYPE_CLEAN_MASTER, toshowfragment, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 201 matches both requestPermissions calls in this class.
        if (requestCode == 201) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanService();
            } else {
                // No rationale after a denial means the system will not show the prompt again, so
                // the dialog sends the user to app settings; otherwise the dialog asks again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity(), permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionDialog(true);
                } else {
                    showPermissionDialog(false);
                }
            }
        }
    }

    /**
     * Both ways of leaving the dialog finish the host activity: the cancel button, or any key
     * event on the dialog, such as the back key.
     */
    private void showPermissionDialog(final boolean gotoSettings) {
        permissionDialog = new PermissionDialog(getHostActivity());
        permissionDialog.setTitle(R.string.clean_permission_dialog_title);
        permissionDialog.setContent(R.string.clean_permission_dialog_content);
        permissionDialog.setOkText(R.string.clean_permission_dialog_button_see);
        permissionDialog.setCancelText(R.string.clean_permission_dialog_button_cannot_use);
        permissionDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismissDialog();
                getHostActivity().finish();
            }
        });
        permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                permissionDialog.dismissDialog();
                getHostActivity().finish();
                return false;
            }
        });
        permissionDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismissDialog();
                // The settings route opens this app's details page and finishes the activity; the
                // other route repeats the permission request, which comes back to
                // onRequestPermissionsResult.
                if (gotoSettings) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getHostActivity().getPackageName(), null);
                    intent.setData(uri);
                    getHostActivity().startActivity(intent);
                    getHostActivity().finish();
                } else {
                    requestPermissions(new String[] {permission.WRITE_EXTERNAL_STORAGE}, 201);
                }
            }
        });
        permissionDialog.show();
    }

}
