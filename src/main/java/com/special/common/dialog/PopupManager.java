/*
 * Schedules and shows main-page guide popups. show stores a pending target and posts a delayed
 * ShowPopupTask on the main looper. The task runs only if that target is still pending and no
 * dialog is up. It then picks the next popup id across the configured rounds, records it in a
 * per-round, day-keyed JSON list in prefs, and shows it in a ScreenFitDialog while reporting
 * stats. Ids passed to markShown go into a comma list that removes them from the order until the
 * date tag changes, and are dismissed in every live manager through the static instances list.
 */
package com.special.common.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.special.base.process.AppFlags;
import com.special.common.R;
import com.special.common.prefs.AppPrefs;
import com.special.common.stats.MainPagePopReport;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupManager {
	/**
	 * Each manager registers on creation and stays until destroy, so markShown can close a
	 * matching dialog in any of them.
	 */
	public static final List<PopupManager> instances = new ArrayList<>();
	public static final int[] defaultOrder;
	private static class PopupTarget{
		Activity activity;
		int position;
	}
	private ScreenFitDialog dialog = null;
	/**
	 * Only cancel clears this, so later show calls for the same activity are ignored until then.
	 */
	private volatile PopupTarget pending = null;
	
	static {
		defaultOrder = new int[] {
			1,
			2,
			3,
			4,
			5,
			6,
			7,
			8,
			9,
		};
	}
	
	private Handler handler;
	
	private PopupManager() {
		resetIfNewDay();
		handler = new Handler(Looper.getMainLooper());
		instances.add(this);
	}
	
	public static PopupManager create() {
		return new PopupManager();
	}
	
	/**
	 * Clears the used list when the stored tag differs from today's key, so markShown exclusions
	 * last one day. Does nothing while AppFlags reports disabled.
	 */
	public static void resetIfNewDay() {
		if(!AppFlags.isEnabled()) {
			return;
		}
		
		String oldTag = PopupManager.getLastDate();
		String newTag = PopupManager.todayKey();
		
		if (newTag.equals(oldTag)) {
			return;
		}
		
		AppPrefs.getInstance().setAutoGuideDialogUsedList("");
		PopupManager.saveDate(newTag);
	}
	
	public void show(Activity activity, int position) {
		if(null != pending && pending.activity == activity) {
			return;
		}
		
		handler.removeCallbacks(null);
		
		if(PopupManager.isEnabled()
				&& !(null != dialog
				&& dialog.isShowing())) {
			
			pending = newPending(activity, position);
			
			ShowPopupTask task = createTask(pending);
			long delay = PopupManager.getShowIntervalMillis();
			handler.postDelayed(task, delay);
		}
	}
	
	private ShowPopupTask createTask(PopupTarget target) {
		return new ShowPopupTask(target);
	}
	
	private PopupTarget newPending(Activity activity, int position) {
		PopupTarget target = new PopupTarget();
		target.activity = activity;
		target.position = position;
		return target;
	}
	
	public void cancel() {
		pending = null;
		handler.removeCallbacksAndMessages(null);
	}
	
	public void destroy() {
		cancel();
		instances.remove(this);
		dismissDialog();
	}
	
	/**
	 * Closes any showing dialog first, so one manager holds at most one dialog.
	 */
	private void showDialog(PopupTarget target, View view, int position) {
		if(null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		// > dialog
		dialog = new ScreenFitDialog(target.activity, R.style.AlertDialogStyle_transparent, view, position);
		dialog.show();
				
		// > stats
		MainPagePopReport.reportExposure(position);
	}
	
	private void dismissDialog() {
		if(null == dialog) {
			return;
		}

		if(dialog.isShowing()){
			dialog.dismiss();
		}
		
		dialog = null;
	}
	
	private PopupTarget getPending() {
		return pending;
	}
	
	// appends the popup to today's list of the round, dropping other days
	private static void recordShown(int round, int record) {
		String json = AppPrefs.getInstance().getAutoGuideDialogShowList(round);
		String key = todayKey();
		JSONArray array = null;
		if (!TextUtils.isEmpty(json)) {
			JSONObject obj;
			try {
				// Stored JSON that fails to parse is logged and treated as an empty list.
				obj = new JSONObject(json);
				array = obj.optJSONArray(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (array == null) {
			array = new JSONArray();
		}
		try {
			array.put(record);
			// A fresh object holds only today's key, which is how older dates are dropped.
			JSONObject obj = new JSONObject();
			obj.put(key, array);
			json = obj.toString();
			AppPrefs.getInstance().setAutoGuideDialogShowList(round, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Built as "tag_" plus the local date in yyyy_MM_dd form. It is used both as the JSON key and
	 * as the daily reset tag.
	 */
	private static String todayKey() {
		String key = "tag_";
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
		String dateStr = format.format(time);
		key += dateStr;
		return key;
	}
	
	// first enabled popup not yet shown today in the round, or -1
	private static int findNextPopup(int round) {
		int[] configOrder = PopupManager.getEnabledOrder();
		
		if(null == configOrder || 0 == configOrder.length) {
			return -1;
		}
		
		String key = todayKey();
		String json = AppPrefs.getInstance().getAutoGuideDialogShowList(round);
		// With nothing stored, or stored JSON that fails to parse, the first enabled id is
		// returned.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray array = obj.optJSONArray(key);
				if (array == null) {
					array = new JSONArray();
				}
				int[] already_shown = new int[array.length()];
				for (int i = 0; i < already_shown.length; i++) {
					already_shown[i] = array.optInt(i);
				}
				
				// For order [1,2,3] with [1,2] already shown today, this returns 3. With all three
				// shown it returns -1, and the task moves on to the next round.
				for(int order : configOrder) {
					if(!contains(order, already_shown)) {
						return order;
					}
				}
				return -1;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		return configOrder[0];
	}
	
	private static boolean contains(int item, int[] array) {
		for(int i : array) {
			if(item == i) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Keeps the configured order minus ids in the used list, so order [1,2,3] with used "2" gives
	 * [1,3].
	 */
	public static int[] getEnabledOrder() {
		int[] order = getOrderConfig();
		List<Integer> enable = new ArrayList<Integer>();
		
		for(int i : order) {
			if(!isShown(i)) {
				enable.add(Integer.valueOf(i));
			}
		}
		
		int[] ret = new int[enable.size()];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = enable.get(i);
		}
		return ret;
	}
	
	/**
	 * Entries that are not all digits, or that fail to parse, are skipped, so "3,1,x,2" gives
	 * [3,1,2]. A missing value gives defaultOrder, but one with no valid entries gives an empty
	 * array.
	 */
	public static int[] getOrderConfig() {
		String string = CloudConfig.getStringValue(
				1,
				"cm_cn_mainpage_pop", 
				"function_order",
				null);
		
		if(TextUtils.isEmpty(string)) {
			return defaultOrder;
		}
		
		try {
			String[] items = string.split(",");
			List<Integer> list = new ArrayList<Integer>();
			
			for(String item : items) {
				if(!TextUtils.isEmpty(item) && TextUtils.isDigitsOnly(item)) {
					try {
						list.add(Integer.parseInt(item));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			int[] order = new int[list.size()];
			for(int i = 0; i < list.size(); i ++) {
				order[i] = list.get(i);
			}
			
			return order;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultOrder;
	}
	
	public static int getShowTimes() {
		int value = CloudConfig.getIntValue(
				1,
				"cm_cn_mainpage_pop",
				"show_times",
				1);
		return value;
	}
	
	/**
	 * The configured seconds default to 3, giving 3000 ms. The long multiplier prevents int
	 * overflow.
	 */
	public static long getShowIntervalMillis() {
		return CloudConfig.getIntValue(
				1,
				"cm_cn_mainpage_pop", 
				"show_second",
				3) * 1000L;
	}
	
	public static boolean isEnabled() {
		boolean enabled = CloudConfig.getBooleanValue(
				1,
				"cm_cn_mainpage_pop", 
				"show_switch",
				true);
		
		return enabled;
	}
	
	/**
	 * Matching dialogs are dismissed before the duplicate check, so they close even when the id is
	 * already stored.
	 */
	public static void markShown(int selected) {
		String hasShown = AppPrefs.getInstance().getAutoGuideDialogUsedList();
		
		dismissForAll(selected);
		
		String valueToSave;
		if(TextUtils.isEmpty(hasShown)) {
			valueToSave = String.valueOf(selected);
		} else {
			String sel = String.valueOf(selected);
			String[] set = hasShown.split(",");
			boolean contains = false;
			for(String item : set) {
				if(sel.equals(item)) {
					contains = true;
					break;
				}
			}
			if(contains) {
				return;
			}
			
			valueToSave = hasShown + "," + selected;
		}
		
		AppPrefs.getInstance().setAutoGuideDialogUsedList(valueToSave);
	}
	
	private static void dismissForAll(int selected) {
		for(PopupManager manager : instances) {
			manager.dismissIfShowing(selected);
		}
	}
	
	private void dismissIfShowing(int selected) {
		if(null != dialog 
				&& dialog.isShowing() 
				&& dialog.getSizeOffset() == selected) {
			
			dismissDialog();
		}
	}
	
	/**
	 * Matches whole comma entries, so "1" does not match "12".
	 */
	public static boolean isShown(int current) {
		String hasShown = AppPrefs.getInstance().getAutoGuideDialogUsedList();
		if(TextUtils.isEmpty(hasShown)) {
			return false;
		}
		
		String now = String.valueOf(current);
		String[] set = hasShown.split(",");
		
		for(String item : set) {
			if(now.equals(item)) {
				return true;
			}
		}
		
		return false;
	}

	public static String getLastDate() {
		String dateStr = "";
			dateStr = AppPrefs.getInstance().getAutoGuideDialogUsedListTag();
		return dateStr;
	}

	private static void saveDate(String date) {
		AppPrefs.getInstance().setAutoGuideDialogUsedListTag(date);
	}
	
	private class ShowPopupTask implements Runnable {
		/**
		 * A weak reference means the task does not keep a replaced target alive. A cleared
		 * reference also fails the identity check in run.
		 */
		final private WeakReference<PopupTarget> ref;

		public ShowPopupTask(PopupTarget target) {
			ref = new WeakReference<PopupTarget>(target);
		}

		@Override
		public void run() {
			PopupTarget target = getPending();
			
			if(null == target) {
				return;
			}
			
			// A newer show call replaced pending, so this older task must show nothing.
			if(target != ref.get()) {
				return;
			}
			
			if (target.activity.isFinishing()) {
				return;
			}
			
			if (null != dialog && dialog.isShowing()) {
				return;
			}
			
			int times = getShowTimes();
			int nowIndex = -1;
			int selected = -1;
			// Rounds are tried in order. The first round with an unshown id wins, and that id is
			// recorded against the round before the dialog is built.
			for (int i = 0; i < times; i++) {
				selected = findNextPopup(i);
				if (-1 != selected) {
					nowIndex = i;
					break;
				}
			}
			if (-1 != nowIndex) {
				recordShown(nowIndex, selected);
			} else {
				return;
			}
			
			final int popupId = selected;
			
			// Both actions close the dialog. Action 1 reports a dismiss and action 2 reports a
			// click.
			AutoGuideDialog.OnGuideActionListener listener = new AutoGuideDialog.OnGuideActionListener() {
				@Override
				public void onAction(int action) {
					dismissDialog();
					if(action == 1) {
						MainPagePopReport.reportDismiss(popupId);
					} else if(action == 2){
						MainPagePopReport.reportClick(popupId);
					}
				}
			};
			
			AutoGuideDialog guide = new AutoGuideDialog(target.activity, selected, listener);
			View view = guide.createView();
			showDialog(target, view, selected);
		}
	}
}
