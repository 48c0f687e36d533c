/*
 * Runs the cleaning screen. The icon spins without stopping, and a number counts down from the
 * selected byte size to zero while PreScanService2 is asked to delete files. At the end it writes
 * the clean time and the leftover size to CleanPrefs and opens the result page through a service
 * looked up with ARouter. initListeners starts the spin and loadData starts the count, both once
 * per instance through the base class, and unhiding the fragment starts another count. When
 * nothing is selected, it skips the count and the delete and goes straight to the result.
 */
package com.special.clean.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.special.clean.R;
import com.special.clean.WifiCleanGarbageActivity;
import com.special.clean.bean.CleanNoticationBean;
import com.special.clean.prescan.ByteUtils;
import com.special.clean.prescan.CleanPrefs;
import com.special.clean.prescan.DrawableUtils;
import com.special.clean.prescan.PreScanService2;
import com.special.common.result.ResultPageHelper;
import com.special.connector.result.IResultProvider;
import com.special.connector.result.bean.ResultPageData;
import com.special.utils.Logger;
import com.special.widgets.view.result.NewRpResultView;

public class CleaningFragment extends CleanBaseFragment {

    @Override
    public int getLayoutId() {
        return R.layout.clean_fragment_cleaning;
    }

    ImageView ivCleanGarbage;
    TextView tvGarbageNumber, tvGarbageUnit;
    private NewRpResultView resultView;
    /**
     * Count-down length in milliseconds, starting at 4000. Only adjustDuration changes it, raising
     * it to 8000, and nothing lowers it again.
     */
    private int animDuration = 4000;
    /**
     * Ensures finishClean runs once per count-down. updateCleanProgress resets it before each run.
     */
    private boolean animationFinished = false;
    /**
     * Kept so onDestroy can cancel the infinite spin.
     */
    private ObjectAnimator rotateAnimator;
    boolean started = false;

    public void onNotificationReceived(CleanNoticationBean result) {
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivCleanGarbage = (ImageView) rootView.findViewById(R.id.im_clean_grabage);
        tvGarbageNumber = (TextView) rootView.findViewById(R.id.tv_grabage_number);
        tvGarbageUnit = (TextView) rootView.findViewById(R.id.tv_grabage_unit);
        ((WifiCleanGarbageActivity) getHostActivity()).setRootColor(R.color.color_09B076);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        startRotateAnimation();
    }

    @Override
    protected void loadData() {
        super.loadData();
        updateCleanProgress();
    }

    private void updateCleanProgress() {
        animationFinished = false;
        // totalSize is the whole scan total, and selectedSize is what will be deleted. finishClean
        // compares them to decide whether everything was cleaned.
        long totalSize = PreScanService2.getInstance().getScanResult().getTotalbytes();
        long selectedSize = PreScanService2.getInstance().getScanResult().countAllSize();
        // With 0 selected, adjustDuration changes nothing and the result page opens immediately.
        if (selectedSize == 0) {
            adjustDuration(selectedSize);
            finishClean(totalSize, selectedSize); //selectedSize == 0 时，不调用deleteallfiles 所以这里要单独处理
        } else {
            adjustDuration(selectedSize);
            // The count-down starts before deleteAllFiles, and its length depends only on
            // animDuration, not on deletion progress.
            startCountAnimation(totalSize, selectedSize);
            PreScanService2.getInstance().deleteAllFiles();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateCleanProgress();
        }
    }

    private void adjustDuration(long selectedSize) {
        // 1024 * 1024 * 1024 is 1073741824, which still fits in int. A 1.5 GB selection gives 8000
        // ms, while exactly 1 GB keeps 4000 ms.
        if (selectedSize > 1024 * 1024 * 1024) {
            //大于1G的时候 适当延长动画
            animDuration = 8000;
        }
    }

    /**
     * One full 0 to 360 degree turn every 900 ms, with linear timing and an infinite restart, so
     * the speed stays constant.
     */
    private void startRotateAnimation() {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        rotateAnimator = objectAnimator;
        objectAnimator.setPropertyName("rotation");
        objectAnimator.setTarget(ivCleanGarbage);
        objectAnimator.setFloatValues(0, 360);
        objectAnimator.setDuration(900);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    private void startCountAnimation(final long totalSize, final long selectedSize) {
        // Shows the raw byte count until the first animation frame replaces it with the formatted
        // value and unit.
        tvGarbageNumber.setText(selectedSize + "");
        // The value is animated as a float, so large byte counts lose precision in the displayed
        // steps, but the final frame still lands exactly on 0f.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat((float) selectedSize, 0f);
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                String temp = ByteUtils.formatFileSize((long) value, true);
                String[] speedArray = temp.split(" ");
                tvGarbageNumber.setText(speedArray[0]);
                tvGarbageUnit.setText(speedArray[1]);
                // Only the final frame equals 0f, and the flag stops a repeated 0f frame from
                // calling finishClean twice.
                if (value == 0f && !animationFinished) {
                    animationFinished = true;
                    finishClean(totalSize, selectedSize);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * When selectedSize equals totalSize, including both being 0, it records the clean time and a
     * leftover of 0. Otherwise it stores the remainder; for example, 500 MB total with 300 MB
     * selected stores 200 MB.
     */
    private void finishClean(long totalSize, long selectedSize) {
        // 存储 上次清理的时间
        Logger.infoWithTag("CleaningFragment", "#####totalsize=" + totalSize + ", selectsize=" + selectedSize);
        if (selectedSize == totalSize) {
            //清理所有
            CleanPrefs.getInstance().setLastCleanTime(System.currentTimeMillis());
            CleanPrefs.getInstance().setPreCleanSize(0);
        } else {
            CleanPrefs.getInstance().setPreCleanSize(totalSize - selectedSize);
        }
        CleanPrefs.getInstance().setProblemStateTime("Junk_clean_problem_state_time", System.currentTimeMillis());
        showResultPage(selectedSize);
    }

    private void showResultPage(long selectedSize) {


        ResultPageData result = null;
        // A zero selection shows the "clean phone" texts. Otherwise the formatted size is split
        // into number and unit as the primary and secondary texts.
        if (selectedSize == 0) {
            result = new ResultPageData("垃圾清理", 1);
            result.setTextPrimary("手机很干净");
            result.setTextSecond("垃圾已清理");
            result.setBgColor(DrawableUtils.getColor(R.color.color_2F6BD6));
            result.setFrom(1);

        } else {
            result = new ResultPageData("建议清理", 2);
            String temp = ByteUtils.formatFileSize(selectedSize, true);
            String[] speedArray = temp.split(" ");
            result.setTextPrimary(speedArray[0]);
            result.setTextSecond(speedArray[1]);

            result.setTextThird("垃圾已清理");
            result.setBgColor(DrawableUtils.getColor(R.color.color_2F6BD6));
            result.setFrom(1);

        }
        // The page target is applied only when getActivity() returns non-null, and that result must be
        // a WifiCleanGarbageActivity for the cast to succeed.
        if(getActivity() != null) {
            ResultPageHelper.applyGoToPage(((WifiCleanGarbageActivity) getActivity()).getComeFrom(), result);
        }

        // The result page opens through whatever provider ARouter returns for "/result/service",
        // using the host activity kept by the base class.
        IResultProvider provider = (IResultProvider) ARouter.getInstance()
                .build("/result/service").navigation();
        provider.openResultPage(getHostActivity(), result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the infinite spin so it does not keep running after the fragment is destroyed.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (resultView != null) {
            resultView.stopAnimations();
        }
    }

}
