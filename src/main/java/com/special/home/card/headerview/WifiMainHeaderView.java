/*
 * Wifi variant of the home header. It inflates the shared clean-header layout and switches between
 * two looks. refreshHeader shows the warning look and sets coolState to true. setCoolingState
 * shows the normal look and sets coolState to false. Both go through applyHeaderStyle. That method
 * repaints the target background, the optional title image and the button. It notifies the
 * background listener and the shared HeaderStateManager. It then recolours the hosting
 * WifiHomeActivity when the main tab is showing. Every setter checks its view for null before
 * using it.
 */
package com.special.home.card.headerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.special.home.R;
import com.special.home.WifiHomeActivity;
import com.special.home.card.view.MainPageAutoScaleLayout;
import com.special.home.card.view.RippleButton;
import com.special.home.header.HeaderStateManager;
import com.special.home.report.MoreFunctionRecommendReport;
import com.special.widgets.utils.DimensionUtils;

public class WifiMainHeaderView extends NewMainHeaderView {

	/**
	 * Optional observer that receives each background drawable applied by applyHeaderStyle.
	 */
	private HeaderBackgroundListener bgListener;
	
	private MainPageAutoScaleLayout autoScaleLayout;
	private TextView temperatureTextView;
	private TextView temperatureUnitTextView;
	private TextView promptTextView;
	private ImageView broomImageView;
	private RippleButton junkCleanButton;
	private Handler handler;

	/**
	 * True after refreshHeader and false after setCoolingState. updateActivityColor reads this
	 * field, not the warn flag, to choose the activity colour.
	 */
	private boolean coolState = false;
	private View headerBgView;
	private ImageView titleBgImageView;

	/**
	 * Runs from every constructor. It inflates the layout into this view, then looks up children
	 * by id. adjustViewSizes dereferences the prompt and button without checks, so the layout must
	 * contain both.
	 */
	private void initViews(Context context) {
		handler = new Handler();
		LayoutInflater.from(context).inflate(R.layout.main_new_header_clean, this);
		
		autoScaleLayout = (MainPageAutoScaleLayout) findViewById(R.id.header_main_layout);
		broomImageView = (ImageView) this.findViewById(R.id.ic_broom);
		temperatureTextView = (TextView) this.findViewById(R.id.header_temperature);
		temperatureUnitTextView = (TextView) this.findViewById(R.id.header_temperature_unit);
		promptTextView = (TextView) this.findViewById(R.id.prompt_text);
		junkCleanButton = (RippleButton) this.findViewById(R.id.to_junk_manager);
		adjustViewSizes();

		MoreFunctionRecommendReport.report((byte) 16, (byte) 1);
	}

	private void adjustViewSizes() {
		LinearLayout.LayoutParams promptParams = (LinearLayout.LayoutParams) promptTextView.getLayoutParams();
		// Sizes are given in dp and converted to pixels for the current screen. For example, 21 dp
		// is 63 px at density 3.
		promptParams.height = DimensionUtils.dipToPx(getContext(), 21f);
		promptParams.setMargins(0, 0, 0, 0);
		promptTextView.setLayoutParams(promptParams);
		
		ViewGroup.LayoutParams junkBtnParams = junkCleanButton.getLayoutParams();
		junkBtnParams.width = DimensionUtils.dipToPx(getContext(), 150f);
		junkBtnParams.height = DimensionUtils.dipToPx(getContext(), 38f);
		junkCleanButton.setLayoutParams(junkBtnParams);
	}

	/**
	 * The one- and two-argument constructors chain here, and the two-argument form passes -1 as
	 * the default style.
	 */
	public WifiMainHeaderView(Context context, AttributeSet atts, int defstyle) {
		super(context, atts, defstyle);
		initViews(context);
	}

	public WifiMainHeaderView(Context context) {
		this(context, null);
	}

	public WifiMainHeaderView(Context context, AttributeSet atts) {
		this(context, atts, -1);
	}

	@Override
	public void setCallback(HeaderBackgroundListener callback) {
		bgListener = callback;
	}

	public void setBroomImageViewDrawable(int res) {
		if (null != broomImageView)
			broomImageView.setImageResource(res);
	}

	public void setJunkCleanButtonText(int res) {
		if (null != junkCleanButton)
			junkCleanButton.setText(getContext().getString(res));
	}
	public void setPromptTextView(int res) {
		if (null != promptTextView)
			promptTextView.setText(res);
	}

	public void setPromptTextView(CharSequence text) {
		if (null != promptTextView)
			promptTextView.setText(text);
	}

	@Override
	public void setOnJunkBtnClickListener(OnClickListener listener) {
		if (null != junkCleanButton)
			junkCleanButton.setOnClickListener(listener);
	}

	@Override
	public void setOnBroomClickListener(OnClickListener listener) {
		if (null != broomImageView)
			broomImageView.setOnClickListener(listener);
	}

	/**
	 * Unlike the setters, this has no null check, so it requires the button to have been found in
	 * the layout.
	 */
	public TextView getTextTv() {
		return junkCleanButton.getTextView();
	}

	@Override
	public boolean getCoolState() {
		return coolState;
	}
	
	/**
	 * 刷新数据的最终方法
	 */

	@Override
	public void refreshHeader(View headerBgView) {
		// coolState is set before applyHeaderStyle. This order matters because
		// updateActivityColor, which may be reached from there, reads coolState to pick the red
		// colour.
		setJunkCleanButtonText(R.string.wifi_btn);
		coolState = true;

		applyHeaderStyle(headerBgView, true);
		setPromptTextView(R.string.wifi_boost_improve);
		setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_warn);
		applyScaleSize(132, 132);
	}

	@Override
	public void setCoolingState(View headerBgView) {
		setJunkCleanButtonText(R.string.wifi_btn);
		// coolState is cleared before applyHeaderStyle so that any activity recolour picks the
		// default colour.
		coolState = false;
		setPromptTextView(R.string.wifi_boost_just);
		applyHeaderStyle(headerBgView, false);
		setBroomImageViewDrawable(R.drawable.cm_skin_new_main_header_broom_normal);
		applyScaleSize(132, 132);
	}
	
	private void applyScaleSize(float w, float h) {
	}

	@Override
	public void setHeaderBgView(View headerBgView)
	{
		this.headerBgView = headerBgView;
	}

	@Override
	public void setTitleBgImageView(ImageView titleBgImageView)
	{
		this.titleBgImageView = titleBgImageView;
	}

	/**
	 * The target must be non-null. When warn is true, the target, listener and title image get the
	 * red background. Otherwise they get the normal background. The button keeps the warning
	 * background selector in both cases, and only its text colour follows warn. The red state is
	 * published to HeaderStateManager on every call.
	 */
	public void applyHeaderStyle(View target, boolean warn)
	{
		target.setBackgroundResource(warn ? R.drawable.cm_skin_main_header_red_bg : R.drawable.cm_skin_main_header_bg);
		if (null != bgListener)
			bgListener.onBackgroundChanged(warn ? R.drawable.cm_skin_main_header_red_bg : R.drawable.cm_skin_main_header_bg);
		if (junkCleanButton != null) {
			junkCleanButton.setBackgroundResource(R.drawable.cm_skin_bg_main_header_btn_warnning_selector);
			junkCleanButton.setTextColorResourse(warn ? R.color.cm_skin_main_page_clean_btn_warnning_color : R.color.cm_skin_main_page_clean_btn_normal_color);
		}
		if(null != titleBgImageView)
		{
			titleBgImageView.setBackgroundResource(warn ? R.drawable.cm_skin_main_header_red_bg : R.drawable.cm_skin_main_header_bg);
		}
		HeaderStateManager.getInstance().setCleanButtonRed(warn);
		// The activity is recoloured only when the context is a WifiHomeActivity whose main tab is
		// selected. In any other host, the activity colour is left unchanged.
		if (getContext() instanceof WifiHomeActivity && (((WifiHomeActivity) getContext()).isMainTabSelected()))
			updateActivityColor();
	}

	public void updateActivityColor() {
		if (getContext() instanceof WifiHomeActivity)
			((WifiHomeActivity) getContext()).setMainLayoutColor(coolState ? R.color.main_head_red_color : R.color.main_head_default_color);
	}

}
