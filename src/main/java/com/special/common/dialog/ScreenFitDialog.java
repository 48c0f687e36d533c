package com.special.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.special.utils.BrandUtils;

public class ScreenFitDialog extends Dialog {

	private Window window = null;
	private View contentView = null;
	private boolean cancelable = true;
	private Context context = null;
	private boolean forceShow = false;
	private int sizeOffset=0;

	public ScreenFitDialog(Context context, int theme, View contentView, int sizeOffset) {
		super(context, theme);
		this.contentView = contentView;
		window = getWindow();
		this.context = context;
		this.cancelable = false;
		this.sizeOffset = sizeOffset;
		setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}

	public void setSize(int width, int height) {
		if (window != null) {
			WindowManager.LayoutParams lParams = window.getAttributes();

			if (width > 0)
				lParams.width = width;
			if (height > 0) {
				lParams.height = height;
			}

			window.setAttributes(lParams);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
		try {
			//适配屏幕
			setSize(getScreenWidth(getContext()) - BrandUtils.dpToPx(getContext(), 40.0F), 0);
		} catch (Exception e) {
		}
		if (!cancelable) {
			setCanceledOnTouchOutside(false);
		}
	}
	public int getSizeOffset() {
		return sizeOffset;
	}

	/**
	 * 获取屏幕的宽度px
	 *
	 * @param context 上下文
	 * @return 屏幕宽px
	 */
	public static int getScreenWidth(Context context) {
		if (context != null && context.getResources() != null && context.getResources().getDisplayMetrics() != null) {
			return context.getResources().getDisplayMetrics().widthPixels;
		} else {
			return 480;
		}
	}

	@Override
	public void show() {
		if (!forceShow && !isActivityAlive()) {
			return;
		}

		try {
		super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	private boolean isActivityAlive() {
		if (context == null || !(context instanceof Activity)) {
			return false;
		}
		Activity activity = (Activity) context;
		return !activity.isFinishing();
	}

}
