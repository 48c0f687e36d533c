/*
 * Shows a popup menu inflated from a layout resource at an anchor view and forwards clicks on its
 * detail item to a registered listener. The constructor builds the PopupWindow once; toggle shows
 * or hides it and recreates it only if the field is null. A touch reaching the content root, the
 * menu key and the back key each dismiss the popup. The detail item's click handler dismisses it
 * after the callback runs.
 */
package com.special.wifi.lib.antivirus.scan.animation.menu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alterel.wifi.R;

public class OverflowMenu implements View.OnClickListener {

	private Context context;
	private int layoutRes = 0;
	public PopupWindow popup = null;
	private ItemClickListener callback;

	public OverflowMenu(Context context, int layoutRes){
		this.context = context;
		this.layoutRes = layoutRes;

		createPopup();
	}

	public void setCallback(ItemClickListener callback) {
		this.callback = callback;
	}

	private void createPopup(){
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(layoutRes, null);
		// The true argument makes the window focusable, so its content view can receive the key
		// events handled below.
		popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(null);
        popup.setAnimationStyle(R.style.menushow);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		view.setFocusableInTouchMode(true);
		// A touch that reaches the root view closes the menu and is consumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
				return true;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			private long lastMenuKeyTime = 0L;
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				long now = System.currentTimeMillis();
				if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					// ignore menu presses repeated within 200 ms
					if ((lastMenuKeyTime == 0L || (now - lastMenuKeyTime) > 200L) && popup.isShowing()){
						popup.dismiss();
					}
					lastMenuKeyTime = now;
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					if (popup.isShowing()){
						popup.dismiss();
					}
					// Returning false lets the back press go on to other handlers after the popup
					// is closed.
					return false;
				}
				return false;
			}
		});
		popup.update();

		view.findViewById(R.id.item_detail).setOnClickListener(this);
	}

	public void toggle(View anchor){
		if (anchor == null) {
			return;
		}
		if (popup == null) {
			createPopup();
		}
		if (popup.isShowing()){
			popup.setFocusable(false);
			popup.dismiss();
		}
		else {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// With RIGHT gravity the x offset counts from the screen's right edge, so the popup's
			// right edge lands 10 px right of the anchor's right edge, and y places it just below
			// the anchor. For example, a screen 1080 wide with an anchor at x 900 and 120 wide
			// gives an offset of 50.
			popup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT,
					getScreenWidth() - location[0] - anchor.getWidth() - 10, location[1] + anchor.getHeight());
			popup.showAsDropDown(anchor);
			// update() applies the focus change to the window that is already showing.
			popup.setFocusable(true);
			popup.update();
		}
	}

	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		boolean fromDetail = false;
		switch (v.getId()) {
            // In the shown code only item_detail has this listener, so only it sets fromDetail.
            case R.id.item_detail:
				fromDetail = true;
            	break;
        }

		if (callback != null) {
			// The listener receives the clicked view's id before the popup is closed.
			callback.onItemClick(v.getId());
		}
		
		if (fromDetail) {
			dismiss();
		}
	}

	public interface ItemClickListener{
		public abstract void onItemClick(int id);
	}

    public void dismiss() {
        if(popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
