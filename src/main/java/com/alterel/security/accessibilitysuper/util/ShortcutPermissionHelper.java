/*
 * Matches the device's ROM against a few known versions and, for those, opens the
 * shortcut-permission screen, then polls once a second on a Handler until shortcut installation is
 * allowed. guideToOpenShortCutSetting starts the screen and registers an observer that is dropped
 * after a minute. Registering starts the poll, and removing the last observer stops it. When the
 * check passes, every observer gets onEnable once and stopCheck clears them all.
 */
package com.alterel.security.accessibilitysuper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.alterel.security.accessibilitysuper.common.ApplicationContextInstance;
import com.alterel.security.accessibilitysuper.ui.KPermissionGuideActivity;
import com.alterel.security.accessibilitysuper.util.rom.VivoHelper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class ShortcutPermissionHelper {

	private static ShortcutPermissionHelper _instance;

	private Context mContext;
	private Handler mHandler;
	private MatchRomInfo mMatchRomInfo;
	private Runnable mCheckRunable;
	private boolean mChecking;
	private CopyOnWriteArrayList<EnableObserver> mObservers;

	public static ShortcutPermissionHelper getInstance() {
		synchronized (ShortcutPermissionHelper.class) {
			// Created lazily under the class lock with the application context, so one helper and
			// its observer list are shared app-wide. Its Handler binds to the looper of the first
			// caller's thread.
			if(_instance == null) {
				_instance =
						new ShortcutPermissionHelper(ApplicationContextInstance.getInstance().getContext());
			}
		}

		return _instance;
	}

	public ShortcutPermissionHelper(Context context) {
		this.mContext = context;
		this.mMatchRomInfo = matchSupportRom();
		this.mHandler = new Handler();
		this.mCheckRunable = new EnableStateChecker();
		this.mObservers = new CopyOnWriteArrayList<EnableObserver>();
	}

	public MatchRomInfo matchSupportRom() {
		// The first constant in declaration order wins if its name equals the OS name ignoring
		// case and its pattern fully matches the lowercased version. For example, "Funtouch
		// OS_3.1" becomes "funtouch os_3.1" and matches VIVO_V3X. No match returns null, which
		// turns registration into a no-op.
		if(mMatchRomInfo != null) return mMatchRomInfo;
		MatchRomInfo matched = null;
		PhoneOSUtil.Data osData = PhoneOSUtil.getData();
		for(MatchRomInfo romInfo : MatchRomInfo.values()) {
			if(osData.getOs().equalsIgnoreCase(romInfo.romName) &&
					osData.getVer().toLowerCase().matches(romInfo.romVersion)) {
				mMatchRomInfo = matched = romInfo;
				break;
			}
		}

		return matched;
	}

	public boolean guideToOpenShortCutSetting(final Context context, MatchRomInfo romInfo, final EnableObserver observer) {
		// MIUI_V8 and EMUI_V4_X give a null intent, so for them the launch fails and false is
		// returned without registering anything.
		Intent intent = romInfo.getShortCutManagerIntent();
		boolean result = CommonUtils.startActivity(context, intent);
		if(result) {
			if(romInfo.romName.equalsIgnoreCase("VIVO")) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// On the Vivo path, the context must be an Activity for this cast; the
						// guide starts 500 ms after the settings screen.
						KPermissionGuideActivity.toStart((Activity)context, 1);
					}
				}, 500);

			}

			if(observer != null) {
				registerEnableObserver(observer);
				// Removed again after one minute (60 000 ms) whether or not it was notified, which
				// ends polling if it was the last observer.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						unregisterEnableObserver(observer);
					}
				}, TimeUnit.MINUTES.toMillis(1));
			}
		}

		return result;
	}

	private void startCheck() {
		// The flag stops a second registration from posting another copy of the checker; the first
		// check runs one second after starting.
		if(mChecking) return;
		mChecking = true;
		mHandler.postDelayed(mCheckRunable, 1000);
	}

	private void stopCheck() {
		if(!mChecking) return;
		mChecking = false;
		// Stopping also drops every observer, so a caller wanting another notification must
		// register again.
		mHandler.removeCallbacks(mCheckRunable);
		synchronized (mObservers) {
			mObservers.clear();
		}
	}

	public void registerEnableObserver(EnableObserver observer) {
		// Ignored on unmatched ROMs and for null or already registered observers, so each observer
		// appears at most once.
		if(!isSupportCheckState()) return;
		if(observer == null) return;

		synchronized (mObservers) {
			if(mObservers.contains(observer)) return;
			mObservers.add(observer);
		}

		startCheck();
	}

	public void unregisterEnableObserver(EnableObserver observer) {
		if(observer == null) return;
		EnableObserver removed = null;
		synchronized (mObservers) {
			for(EnableObserver item : mObservers) {
				// Compared by identity, not equals.
				if(item != null && item == observer) {
					removed = item;
				}
			}
		}

		if(removed != null) {
			synchronized (mObservers) {
				mObservers.remove(removed);
				if(mObservers.size() == 0) {
					stopCheck();
				}
			}
		}
	}

	public boolean isSupportCheckState() {
		return mMatchRomInfo != null;
	}

	public static enum MatchRomInfo {
		MIUI_V8("MIUI", "v8") {
			@Override
			public boolean isAllowInstallShortCut() {
				return false;
			}

			@Override
			public Intent getShortCutManagerIntent() {
				return null;
			}
		},
		VIVO_V2_5X("VIVO", "funtouch os_2\\.[5-9](.*)") {
			@Override
			public boolean isAllowInstallShortCut() {
				return VivoHelper.isAllowInstallShortCut();
			}

			@Override
			public Intent getShortCutManagerIntent() {
				Intent intent =
						createIntent("com.bbk.launcher2","com.bbk.launcher2.installshortcut.PurviewActivity");
				return intent;
			}
		},
		VIVO_V3X("VIVO", "funtouch os_[3-9]\\.[0-9](.*)") {
			@Override
			public boolean isAllowInstallShortCut() {
				return VivoHelper.isAllowInstallShortCut();
			}

			@Override
			public Intent getShortCutManagerIntent() {
				Intent intent =
						createIntent("com.bbk.launcher2","com.bbk.launcher2.installshortcut.PurviewActivity");
				return intent;
			}
		},
		EMUI_V4_X("EMUI", "emotionui_4\\.[1|0](.*)") {
			@Override
			public boolean isAllowInstallShortCut() {
				return false;
			}

			@Override
			public Intent getShortCutManagerIntent() {
				return null;
			}
		};

		public String romName;

		/**
		 * Used as a regular expression with matches, so it must cover the whole lowercased version
		 * string.
		 */
		public String romVersion;

		private static Intent createIntent(String pkg, String cls) {
			Intent intent = new Intent();
			// NEW_TASK lets the activity start from a non-Activity context; the package and class
			// name the target component explicitly.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(pkg, cls);
			return intent;
		}

		private MatchRomInfo(String romName, String version) {
			this.romName = romName;
			this.romVersion = version;
		}

		public abstract boolean isAllowInstallShortCut();

		public abstract Intent getShortCutManagerIntent();
	}

	public interface EnableObserver {
		void onEnable();
	}

	// Polls every second until the shortcut permission is granted or no observers remain
	class EnableStateChecker implements Runnable {

		@Override
		public void run() {
			if(mMatchRomInfo == null) {
				stopCheck();
				return ;
			}

			boolean isEnable = mMatchRomInfo.isAllowInstallShortCut();

			boolean exit = false;

			// Once allowed, all observers are notified and polling stops, because isEnable alone
			// ends the loop. Otherwise the checker reposts itself one second later.
			if(isEnable) {
				synchronized (mObservers) {
					for(EnableObserver observer : mObservers) {
						if(observer != null) {
							observer.onEnable();
						}
					}

					if(mObservers.size() == 0) {
						exit = true;
					}
				}
			}

			if(exit || isEnable) {
				stopCheck();
			} else {
				mHandler.postDelayed(mCheckRunable, 1000);
			}
		}
	}
}
