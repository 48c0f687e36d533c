/*
 * Shows a popup of up to six keyword chips beside an anchor view and records which chips the user
 * taps. The constructor merges the caller's keywords with three default strings. show() inflates
 * the layout, binds the chips, places the popup above or below the anchor, and aligns the arrow
 * after the first layout pass. Each tap toggles the keyword in one of two selection lists and
 * refreshes the tip text and button label, and callers read both lists through the getters. The
 * listener setters only take effect after show(), because the window and button are created there.
 */
package com.cm.content.onews.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.special.news.R;

import java.util.ArrayList;
import java.util.List;

public class KeywordPopup {
	
	public interface KeywordPopupListener{
		void onConfirm();
		
		void onCancel();
	}
	
	private Context context;
	
	private View anchorView;
	
	/**
	 * Set by computePosition before the popup is shown, and read later by updateArrowPosition to
	 * choose which arrow is visible.
	 */
	private boolean isAbove;
	
	private PopupWindow popupWindow;
	
	/**
	 * Selected keywords that came from initialKeywords; getOriginalSelection returns this live
	 * list.
	 */
	private List<String> originalToggled = new ArrayList<String>();
	
	private List<String> initialKeywords = new ArrayList<String>();
	
	private List<String> defaultKeywords = new ArrayList<String>();
	
	/**
	 * Selected keywords not found in initialKeywords, which are the defaults; getAddedKeywords
	 * returns this live list.
	 */
	private List<String> addedKeywords = new ArrayList<String>();
	
	private List<TextView> keywordViews = new ArrayList<TextView>();
	
	/**
	 * Holds the initial keywords first, then the three defaults. Index i fills the i-th chip, so
	 * with six or more initial keywords no default is ever shown.
	 */
	private List<String> allKeywords = new ArrayList<String>();
	
	private TextView tipsText;
	private Button submitButton;
	
	private View.OnClickListener keywordClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TextView keyword = (TextView)v;
			String text = keyword.getText().toString();
			// Membership in the caller's list decides which selection list a tap toggles, so a
			// default string equal to an initial keyword counts as initial.
			if(initialKeywords.contains(text)){
				toggleKeyword(originalToggled, text, keyword);
			}else{
				toggleKeyword(addedKeywords, text, keyword);
			}
			refreshSubmitState();
		}
	};
	
	/**
	 * Flips the keyword's membership in the given list and restyles the chip to match, which keeps
	 * list contents and chip colours in step.
	 */
	private void toggleKeyword(List<String> keywords,String keyword,TextView keywordText){
		if(keywords.contains(keyword)){
			keywords.remove(keyword);
			keywordText.setTextColor(context.getResources().getColor(R.color.news_colordisLikekeywordNormal));
			keywordText.setBackgroundResource(R.drawable.news_keywords_bg_normal);
		}else{
			keywords.add(keyword);
			keywordText.setTextColor(context.getResources().getColor(R.color.news_colordisLikekeywordSelected));
			keywordText.setBackgroundResource(R.drawable.news_keywords_bg_selected);
		}
	}
	
	private void refreshSubmitState(){
		// Example: one initial and two default chips selected give a count of 3, which is
		// formatted into the tips string and rendered as HTML. With nothing selected, the label
		// and tip revert.
		if(originalToggled.isEmpty() && addedKeywords.isEmpty()){
			submitButton.setText(R.string.news_disinclination);
			tipsText.setText(R.string.news_optimize);
		}else{
			submitButton.setText(android.R.string.ok);
			tipsText.setText(Html.fromHtml(String.format(context.getString(R.string.news_optimize_tips), originalToggled.size() + addedKeywords.size()
					)));
		}
	}
	
	
	
	private void loadDefaultKeywords(){
		defaultKeywords.add(context.getString(R.string.news_keywords_default1));
		defaultKeywords.add(context.getString(R.string.news_keywords_default2));
		defaultKeywords.add(context.getString(R.string.news_keywords_default3));
		
		allKeywords.addAll(defaultKeywords);
	}

	/**
	 * allKeywords is filled here before loadDefaultKeywords appends to it, which keeps the
	 * caller's keywords in the first chips.
	 */
	public KeywordPopup(Context context,View anchorView,List<String> initialKeywords) {
		this.context = context;
		this.anchorView = anchorView;
		this.initialKeywords = initialKeywords;
		this.allKeywords.addAll(initialKeywords);
		loadDefaultKeywords();
	}
	
	public List<String> getOriginalSelection(){
		return originalToggled;
	}
	
	public List<String> getAddedKeywords(){
		return addedKeywords;
	}
	
	public KeywordPopup show(){
		final View popupView = LayoutInflater.from(context).inflate(R.layout.news_popupwindow_layout, null);
		bindViews(popupView);
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Creates a focusable popup that spans the full width and wraps its content height.
		popupWindow = new PopupWindow(popupView, width, height, true);
		// The listener removes itself, so the arrow is placed only once, on the first layout, when
		// on-screen positions are known. By then computePosition has already set isAbove.
		popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				updateArrowPosition(popupView, anchorView);
				popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		// A non-null background together with outside touchability lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		
		int[] pos = computePosition(anchorView, popupView);
		pos[0] -= 0;
		// The coordinates from computePosition are absolute screen pixels measured from the
		// top-left corner.
		popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, pos[0], pos[1]);
		return this;
	}
	
	
	private void updateArrowPosition(View popupView,View anchorView){
		View arrowUp = popupView.findViewById(R.id.up_arrow);
		View arrowDown = popupView.findViewById(R.id.down_arrow);
		int[] popupLoc = new int[2];
		popupView.getLocationOnScreen(popupLoc);
		int popupLeft = popupLoc[0];
		int[] anchorLoc = new int[2];
		anchorView.getLocationOnScreen(anchorLoc);
		int anchorLeft = anchorLoc[0];
		int anchorWidth = anchorView.getWidth();
		// Centres the arrow on the anchor relative to the popup's left edge, then shifts it 30 px
		// left. Example: anchor at x 600 and 100 wide, popup at x 0, arrow 20 wide gives 600 + 50
		// - 10 - 30 = 610.
		int margin = anchorLeft - popupLeft + anchorWidth/2 - arrowUp.getWidth()/2 + (- 30);
		arrowUp.setVisibility(isAbove ? View.INVISIBLE : View.VISIBLE);
		arrowDown.setVisibility(isAbove ? View.VISIBLE : View.INVISIBLE);
		// Both arrows get the same margin; only their visibility differs.
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) arrowUp.getLayoutParams();
		llp.leftMargin = margin;
		arrowUp.setLayoutParams(llp);
		RelativeLayout.LayoutParams llp2 = (RelativeLayout.LayoutParams) arrowDown.getLayoutParams();
		llp2.leftMargin = margin;
		arrowDown.setLayoutParams(llp2);
	}
	
	private void bindViews(View popupView){
		TextView keyword1 = (TextView) popupView.findViewById(R.id.keyword1);
		TextView keyword2 = (TextView) popupView.findViewById(R.id.keyword2);
		TextView keyword3 = (TextView) popupView.findViewById(R.id.keyword3);
		TextView keyword4 = (TextView) popupView.findViewById(R.id.keyword4);
		TextView keyword5 = (TextView) popupView.findViewById(R.id.keyword5);
		TextView keyword6 = (TextView) popupView.findViewById(R.id.keyword6);
		keywordViews.add(keyword1);
		keywordViews.add(keyword2);
		keywordViews.add(keyword3);
		keywordViews.add(keyword4);
		keywordViews.add(keyword5);
		keywordViews.add(keyword6);
		
		// 最多6个
		for(int i = 0;i<keywordViews.size();i++){
			TextView keyword = keywordViews.get(i);
			// Example with four keywords: chips 0 to 3 get text and the click listener, the
			// parents of chips 0 and 2 are made visible, and chips 4 and 5 become invisible.
			if(i <= allKeywords.size() - 1){
				View parent = (View)keyword.getParent();
				keyword.setText(allKeywords.get(i));
				keyword.setOnClickListener(keywordClickListener);
				if(i%2 == 0){
					parent.setVisibility(View.VISIBLE);
				}
			}else{
				keyword.setVisibility(View.INVISIBLE);
			}
			
		}
		
		// These must be bound before any tap, because refreshSubmitState writes to them.
		tipsText = (TextView) popupView.findViewById(R.id.textview_tips);
		submitButton =  (Button) popupView.findViewById(R.id.submit_btn);
	}
	
	private int[] computePosition(View anchor,View popupView){
		int[] coord = new int[2];
		int[] pos = new int[2];
		anchor.getLocationOnScreen(pos);
		int anchorHeigth = anchor.getHeight();
		int screenHeight = getScreenHeight(anchor.getContext());
		int screenWidth = getScreenWidth(anchor.getContext());
		// Measuring needs layout params, so placeholder ones are set when the inflated root has
		// none.
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) popupView.getLayoutParams();
		if(lp == null){
			popupView.setLayoutParams(new RelativeLayout.LayoutParams(15, 9));
		}
		// Zero specs mean UNSPECIFIED, so the measured size is the content's natural size.
		popupView.measure(0, 0);
		int popupHeight = popupView.getMeasuredHeight();
		int popupWidth = popupView.getMeasuredWidth();
		// 检测是显示在锚点上面还是下面
		boolean above = (screenHeight - pos[1] - anchorHeigth) < popupHeight;
		// The popup goes above when the space below the anchor is smaller than the popup. Example:
		// a 1920 px screen, anchor top at 1500 and 100 px tall leaves 320 px; a 400 px popup is
		// placed above at y 1100.
		if(above){
			isAbove = true;
			// In both cases the popup's right edge lines up with the screen's right edge.
			coord[0] = screenWidth - popupWidth;
			coord[1] = pos[1] - popupHeight;
		}else{
			isAbove = false;
			coord[0] = screenWidth - popupWidth;
			coord[1] = pos[1] + anchorHeigth;
		}
		return coord;
	
	}
	
	public static int getScreenHeight(Context context){
		// A null context yields 0 instead of throwing.
		if (context == null) {
			return 0;
		}
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static int getScreenWidth(Context context){
		if (context == null) {
			return 0;
		}
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener l){
		// Before show() there is no window, so the listener is dropped without effect.
		if(popupWindow != null){
			popupWindow.setOnDismissListener(l);
		}
	}
	
	public void setOnSubmitListener(View.OnClickListener l){
		// Before show() the button is not bound, so the listener is dropped without effect.
		if(submitButton != null){
			submitButton.setOnClickListener(l);
		}
	}
	
	public void dismiss(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
	

}
