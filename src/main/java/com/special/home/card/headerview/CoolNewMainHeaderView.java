/*
 * Shows the home header as a temperature card. refreshHeader gets sensor values from the boost
 * provider located through ARouter and compares the second value with a cloud-configured limit. It
 * then switches the prompt, broom image and backgrounds between warning and normal styles, and
 * reports each outcome. setCoolingState always shows the normal style. applyWarningStyle recolors
 * the header background passed to it, the button and the title background, notifies the listener
 * and stores the cooler flag. updateStatusBarColor reads coolState, so every caller sets coolState
 * before applyWarningStyle.
 */
package com.special.home.card.headerview;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.connector.boost.IBoostProvider;
import com.special.home.R;
import com.special.home.WifiHomeActivity;
import com.special.home.card.view.MainPageAutoScaleLayout;
import com.special.home.card.view.RippleButton;
import com.special.home.feature.LockerSettings;
import com.special.home.report.CoolerTemptureReport;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.widgets.utils.DimensionUtils;

/**
 * home新的易变区，降温卡.
 *
 */
public class CoolNewMainHeaderView extends NewMainHeaderView {
    private ImageView broomImage;
    private TextView temperatureText;
    private TextView promptText;
    private MainPageAutoScaleLayout autoScaleLayout;
    private RippleButton junkButton;
    /**
     * Temperature at or above which refreshHeader shows the warning style; read once in initView.
     */
    private int cleanTempLimit;
    private Handler handler;
    private HeaderBackgroundListener callback;
    /**
     * True only while the warning style is shown; read by updateStatusBarColor and getCoolState.
     */
    private boolean coolState = false;


    /**
     * Optional; when set, applyWarningStyle gives it the same background as the header.
     */
    private ImageView titleBgImageView;
    private View headerBgView;

    public CoolNewMainHeaderView(Context context) {
        this(context, null);
    }

    public CoolNewMainHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CoolNewMainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs after super so the layout can be inflated into this RelativeLayout.
        initView(context);
    }


    private void initView(Context context) {
        handler = new Handler();

        // Passing this as root attaches the inflated children here, which the findViewById lookups
        // below rely on.
        LayoutInflater.from(context).inflate(R.layout.main_new_header, this);
        autoScaleLayout = findViewById(R.id.header_main_layout);
        broomImage = findViewById(R.id.ic_broom);
        temperatureText = findViewById(R.id.header_temperature);
        promptText = findViewById(R.id.prompt_text);
        junkButton = findViewById(R.id.to_junk_manager);
        // Must follow the lookups. It casts the prompt's params to LinearLayout.LayoutParams, so
        // the prompt's parent in the layout must be a LinearLayout.
        adjustLayoutParams();
        // 40 is the fallback passed to CloudConfig; the value is fixed for this view's lifetime,
        // so later config changes are not seen.
        cleanTempLimit = CloudConfig.getIntValue(9, "cmcooler_homepage_tempture_controller", "tempture_limit", 40);
        MoreFunctionRecommendReport.report((byte) 12, (byte) 1);
    }

    /**
     * Empty; refreshHeader calls it as its last step.
     */
    public void refreshLayout() {

    }

    /**
     * Sets the prompt to 21dp high with no margins and the button to 150×38dp, converted to pixels
     * for this context.
     */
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
        // The button text is reset on every refresh, whatever the branch below.
        setJunkCleanButtonText(R.string.main_junk_card_btn_normal_text);


        // A missing provider or data source leaves ft null, which leads to the fallback branch.
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        float[] ft = null;
        if (provider != null && provider.getDataSource() != null) {
            ft = provider.getDataSource().getSensorValues(true);
        }

        boolean isChangeTempture =
                LockerSettings.getInstance().getBoolean("key_tempture_is_modify", false);

        // Only a two-element reading with both values positive is used; ft[1] is truncated to
        // whole degrees. With the default limit of 40, a reading of 41.7 shows 41 and warns, while
        // 39.9 shows 39 and does not.
        if (ft != null && ft.length == 2 && ft[0] > 0 && ft[1] > 0) {
            int temp = (int) ft[1];
            if (temp >= cleanTempLimit) {
                coolState = true;
                setPromptTextView(Html.fromHtml(getContext().getString(R.string.new_main_header_junk_warning_prompt)));
                applyWarningStyle(headBgView, true);
                setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_warn);
                new CoolerTemptureReport()
                        .setIsRed((byte) 1)
                        .setTemperature(temp)
                        .setIsModifyTemperature(!isChangeTempture ? 2 : 1)
                        .report();
            } else {
                coolState = false;
                String promptHtml = getContext().getString(R.string.new_main_header_default_prompt);
                setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_normal);
                setPromptTextView(Html.fromHtml(promptHtml));
                applyWarningStyle(headBgView, false);
                new CoolerTemptureReport()
                        .setIsRed((byte) 2)
                        .setTemperature(temp)
                        .setIsModifyTemperature(2)
                        .report();
            }
            setTemperatureText(String.valueOf(temp));
        } else {
            // An empty string makes setTemperatureText show a random value instead.
            setTemperatureText("");
            coolState = false;
            setPromptTextView(getContext().getString(R.string.new_main_header_default_prompt));
            applyWarningStyle(headBgView, false);
            setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_normal);
            // With no valid reading the report carries the fixed temperature 99.
            new CoolerTemptureReport()
                    .setIsRed((byte) 2)
                    .setTemperature(99)
                    .setIsModifyTemperature(2)
                    .report();
        }
        refreshLayout();
    }

    @Override
    public void setCoolingState(View headBgView) {
        setJunkCleanButtonText(R.string.main_junk_card_btn_normal_text);
        IBoostProvider provider = (IBoostProvider) ARouter.getInstance().build("/boost/ProcessManagerActivity").navigation();
        float[] ft = null;
        if (provider != null && provider.getDataSource() != null) {
            ft = provider.getDataSource().getSensorValues(true);
        }

        // Cooling state never warns, whatever the temperature.
        coolState = false;
        if (ft != null && ft.length == 2 && ft[0] > 0 && ft[1] > 0) {
            int temp = (int) ft[1];
            String promptHtml = getContext().getString(R.string.new_main_header_junk_normal_prompt);
            setPromptTextView(Html.fromHtml(promptHtml));
            setTemperatureText(String.valueOf(temp));
        } else {
            // Passed as a resource id, so the text is not run through Html.fromHtml as in the
            // valid-reading branch.
            setPromptTextView(R.string.new_main_header_junk_normal_prompt);
            setTemperatureText("");
        }
        applyWarningStyle(headBgView, false);
        setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_normal);
        applyFixedSize(132, 132);
    }


    private void applyFixedSize(float widthDp, float heightDp) {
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
     * 设置温度，为空时显示随机温度.
     */
    public void setTemperatureText(String text) {
        if (temperatureText != null) {
            if (TextUtils.isEmpty(text)) {
                // Math.random() is in [0,1), so 30 + [0,21) truncates to a whole number from 30 to
                // 50 inclusive.
                int temp = (int) (30 + Math.random() * 21);
                temperatureText.setText(String.valueOf(temp));
            } else {
                temperatureText.setText(text);
            }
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
        // TextView.setText(int) looks up the string resource itself.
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
        // headBgView is dereferenced without a check, so callers must pass a non-null view.
        headBgView.setBackgroundResource(
                pIsWarning ? R.drawable.cm_skin_main_header_red_bg : R.drawable.cm_skin_main_header_bg);
        if (callback != null) {
            // The listener gets the same drawable id that was just applied to the header.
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
        // Persists the state as the cooler button flag.
        LockerSettings.getInstance().setCoolerButtonRed(pIsWarning);
        // The status bar is recolored here only when the context is WifiHomeActivity and its main
        // tab is selected; otherwise updateStatusBarColor must be called later.
        if (getContext() instanceof WifiHomeActivity) {
            if (((WifiHomeActivity) getContext()).isMainTabSelected()) {
                updateStatusBarColor();
            }
        }
    }

    /**
     * Picks the color from coolState, not from any warning argument, so coolState must already be
     * up to date.
     */
    public void updateStatusBarColor() {
        if (getContext() instanceof WifiHomeActivity) {
            ((WifiHomeActivity) getContext()).setMainLayoutColor(coolState ? R.color.main_head_red_color : R.color.main_head_default_color);
        }
    }

    /**
     * Returns the state set by the last refreshHeader or setCoolingState.
     */
    @Override
    public boolean getCoolState() {
        return coolState;
    }
}
