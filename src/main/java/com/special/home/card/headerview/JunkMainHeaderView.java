/*
 * Shows the home header as a junk-clean card. refreshHeader formats the cleanable size from
 * CleanCardUtils with FileSizeFormatter.splitSize. A size value above 10 is shown as a number and
 * unit and turns red at 300 or more. Otherwise the broom icon is shown, and the warning state is
 * chosen from the install and clean timestamps. setGarbageStatus switches between the size text
 * and the broom. As on the cooler card, coolState is set before applyWarningStyle so any status
 * bar update matches, but the flag is stored as the clean button flag.
 */
package com.special.home.card.headerview;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.special.home.R;
import com.special.home.WifiHomeActivity;
import com.special.home.card.clean.CleanCardUtils;
import com.special.home.card.view.MainPageAutoScaleLayout;
import com.special.home.card.view.RippleButton;
import com.special.home.feature.LockerSettings;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.widgets.utils.DimensionUtils;
import com.special.widgets.utils.FileSizeFormatter;
import com.special.widgets.utils.SizeInfo;

/**
 * home新的易变区，垃圾清理卡.
 *
 */
public class JunkMainHeaderView extends NewMainHeaderView {

    private ImageView broomImage;
    private TextView temperatureText;
    private TextView promptText;
    private TextView temperatureUnitText;
    private MainPageAutoScaleLayout autoScaleLayout;
    private RippleButton junkButton;

    private Handler handler;
    private HeaderBackgroundListener callback;
    private boolean coolState = false;


    private ImageView titleBgImageView;
    private View headerBgView;

    public JunkMainHeaderView(Context context) {
        this(context, null);
    }

    public JunkMainHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The two shorter constructors chain here with null attrs and -1 as defStyleAttr.
     */
    public JunkMainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }


    private void initView(Context context) {
        handler = new Handler();

        // Inflates a different layout from the cooler card; it must also contain
        // header_temperature_unit.
        LayoutInflater.from(context).inflate(R.layout.main_new_header_clean, this);
        autoScaleLayout = findViewById(R.id.header_main_layout);
        broomImage = findViewById(R.id.ic_broom);
        temperatureText = findViewById(R.id.header_temperature);
        temperatureUnitText = findViewById(R.id.header_temperature_unit);
        promptText = findViewById(R.id.prompt_text);
        junkButton = findViewById(R.id.to_junk_manager);
        // Requires the prompt's parent to be a LinearLayout, because of the cast inside.
        adjustLayoutParams();

        MoreFunctionRecommendReport.report((byte) 12, (byte) 1);
    }

    private void adjustLayoutParams() {
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) promptText.getLayoutParams();
        layoutParam.height = DimensionUtils.dipToPx(getContext(), 21);
        layoutParam.setMargins(0, 0, 0, 0);
        promptText.setLayoutParams(layoutParam);
        ViewGroup.LayoutParams params = junkButton.getLayoutParams();
        params.width = DimensionUtils.dipToPx(getContext(), 150);
        params.height = DimensionUtils.dipToPx(getContext(), 38);
        junkButton.setLayoutParams(params);
    }

    @Override
    public void refreshHeader(View headBgView) {
        setJunkCleanButtonText(R.string.new_main_header_garbage_btn);
        SizeInfo sizeInfo = FileSizeFormatter.splitSize(CleanCardUtils.getCleanableSize());
        //垃圾大小超过10时直接显示垃圾大小
        if (sizeInfo != null && sizeInfo.size > 10) {
            if (sizeInfo.size >= 300) {
                coolState = true;
                applyWarningStyle(headBgView, true);
                setPromptTextView(Html.fromHtml(
                        getContext().getString(R.string.new_main_header_garbage_warning_prompt_more)));
            } else {
                coolState = false;
                applyWarningStyle(headBgView, false);
                setPromptTextView(Html.fromHtml(
                        getContext().getString(R.string.new_main_header_garbage_normal_prompt_less)));
            }
            // Hides the broom and shows the number and unit views filled below.
            setGarbageStatus(true);
            // The temperature view is reused for the size number; there is no null check here,
            // unlike setGarbageStatus.
            temperatureText.setText(sizeInfo.text);
            temperatureUnitText.setText(sizeInfo.unit);
        } else {
            // True when no clean has been recorded and the install time is unrecorded or at most
            // three days ago, as on the junk card.
            if (CleanCardUtils.isCacheExpired() && !CleanCardUtils.hasCleanRecord()) {
                coolState = true;
                applyWarningStyle(headBgView, true);
                setPromptTextView(R.string.new_main_header_garbage_normal_prompt);
                setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_warn);
            } else if (CleanCardUtils.isCleanOverdue()) {
                coolState = true;
                applyWarningStyle(headBgView, true);
                setPromptTextView(R.string.new_main_header_garbage_three_day_prompt);
                setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_warn);
            } else {
                // Only a clean recorded within the last three days reaches this branch.
                coolState = false;
                setPromptTextView(R.string.new_main_header_garbage_prompt);
                setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_normal);
                applyWarningStyle(headBgView, false);
            }


            // Shows the broom instead of the size.
            setGarbageStatus(false);
        }

        applyFixedSize(132, 132);
    }


    @Override
    public void setCoolingState(View headBgView) {
        setJunkCleanButtonText(R.string.new_main_header_garbage_btn);
        // Right after cooling the card never warns and never shows a size.
        coolState = false;
        setPromptTextView(R.string.new_main_header_garbage_prompt_just);
        applyWarningStyle(headBgView, false);
        setGarbageStatus(false);
        setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_normal);
        applyFixedSize(132, 132);
    }

    /**
     * Exactly one of the broom or the size-and-unit pair is visible; null checks allow layouts
     * that lack any of them.
     */
    private void setGarbageStatus(boolean isGarbageVisible) {
        if (isGarbageVisible) {
            //隐藏扫把图标
            if (broomImage != null) {
                broomImage.setVisibility(GONE);
            }

            //显示垃圾大小
            if (temperatureText != null) {
                temperatureText.setVisibility(VISIBLE);
            }
            if (temperatureUnitText != null) {
                temperatureUnitText.setVisibility(VISIBLE);
            }
        } else {
            //显示扫把图标
            if (broomImage != null) {
                broomImage.setVisibility(VISIBLE);
            }
            //隐藏垃圾大小
            if (temperatureText != null) {
                temperatureText.setVisibility(GONE);
            }
            if (temperatureUnitText != null) {
                temperatureUnitText.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setCallback(HeaderBackgroundListener callback) {
        this.callback = callback;
    }

    /**
     * 设置扫把图片.
     */
    public void setBroomImageViewDrawable(int resId) {
        if (broomImage != null) {
            broomImage.setImageResource(resId);
        }
    }

    /**
     * 设置button text.
     *
     * @param textId resource id
     */
    public void setJunkCleanButtonText(int textId) {
        if (junkButton != null) {
            junkButton.setText(getContext().getString(textId));
        }
    }

    /**
     * 设置提示文字.
     */
    public void setPromptTextView(int textId) {
        if (promptText != null)
            promptText.setText(textId);
    }

    public void setPromptTextView(CharSequence text) {
        if (promptText != null)
            promptText.setText(text);
    }

    /**
     * 设置清理按钮的点击监听.
     */
    @Override
    public void setOnJunkBtnClickListener(View.OnClickListener onClickListenerSpan) {
        if (junkButton != null) {
            junkButton.setOnClickListener(onClickListenerSpan);
        }
    }

    @Override
    public void setOnBroomClickListener(View.OnClickListener onBroomClickListener) {
        if (broomImage != null) {
            broomImage.setOnClickListener(onBroomClickListener);
        }
    }


    /**
     * 获取清理按钮的文字控件.
     */
    public TextView getTextTv() {
        // Unlike the setters, this does not check junkButton for null.
        return junkButton.getTextView();
    }


    @Override
    public void setHeaderBgView(View headerBgView) {
        this.headerBgView = headerBgView;
    }

    @Override
    public void setTitleBgImageView(ImageView titleBgImageView) {
        this.titleBgImageView = titleBgImageView;
    }

    /**
     * 应用警告样式.
     */
    public void applyWarningStyle(View headBgView, boolean pIsWarning) {
        // headBgView must be non-null; it is used without a check.
        headBgView.setBackgroundResource(
                pIsWarning ? R.drawable.cm_skin_main_header_red_bg : R.drawable.cm_skin_main_header_bg);
        if (callback != null) {
            callback.onBackgroundChanged(pIsWarning ? R.drawable.cm_skin_main_header_red_bg : R.drawable.cm_skin_main_header_bg);
        }
        if (junkButton != null) {
            junkButton.setBackgroundResource(
                    pIsWarning ? R.drawable.cm_skin_bg_main_header_btn_warnning_selector : R.drawable.cm_skin_bg_main_header_btn_selector);
            junkButton.setTextColorResourse(pIsWarning ? R.color.cm_skin_main_page_clean_btn_warnning_color : R.color.cm_skin_main_page_clean_btn_normal_color);
        }
        if (titleBgImageView != null) {
            titleBgImageView.setBackgroundResource(pIsWarning ? R.drawable.cm_skin_main_header_red_bg : R.drawable.cm_skin_main_header_bg);
        }
        // Persists the state as the clean button flag, not the cooler flag.
        LockerSettings.getInstance().setCleanButtonRed(pIsWarning);
        // Recolors the status bar only under WifiHomeActivity with its main tab selected.
        if (getContext() instanceof WifiHomeActivity) {
            if (((WifiHomeActivity) getContext()).isMainTabSelected()) {
                updateStatusBarColor();
            }
        }
    }

    /**
     * Uses coolState, so coolState must be set before this runs.
     */
    public void updateStatusBarColor() {
        if (getContext() instanceof WifiHomeActivity) {
            ((WifiHomeActivity) getContext()).setMainLayoutColor(coolState ? R.color.main_head_red_color : R.color.main_head_default_color);
        }
    }

    @Override
    public boolean getCoolState() {
        return coolState;
    }

    private void applyFixedSize(float widthDp, float heightDp) {
    }

}
