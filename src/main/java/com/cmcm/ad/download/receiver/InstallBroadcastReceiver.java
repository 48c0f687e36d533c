/*
 * Reacts to package install and removal broadcasts in onReceiveAsync. The package name is the data
 * URI's scheme-specific part, for example package:com.example.app gives com.example.app. Intents
 * without an action, data or package name are dropped. PACKAGE_ADDED with EXTRA_REPLACING set
 * counts as an upgrade and without it as a fresh install, and both report install success to
 * DownloadHelper2, while PACKAGE_REMOVED removes the download record.
 */
package com.cmcm.ad.download.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.ad.data.util.InstallAppNameStore;
import com.cmcm.ad.download.DownloadHelper2;
import com.special.base.config.FeatureConfig;
import com.special.base.receiver.CMBaseReceiver;
import com.special.utils.PackageUtils;

public class InstallBroadcastReceiver extends CMBaseReceiver {
	
	@Override
	public void onReceiveAsync(Context context, Intent intent) {
		if (context == null || intent == null) return;
		
		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) return;
		
		if (intent.getData() == null) return;
		String packageName = intent.getData().getSchemeSpecificPart();
		if (TextUtils.isEmpty(packageName)) return;
		
		boolean replacingExtra = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			if (replacingExtra) { // 替换安装
				// upgradeSuccess
				handlePackageReplaced(context, packageName, intent);
				
			} else { // 新安装
				// installSuccess
				handlePackageAdded(context, packageName, intent);
							
				// Sent through Context.sendBroadcast rather than CmBroadcastManager's in-process
				// dispatch, carrying the package name under the extra my_task.
				Intent finished_intent = new Intent("com.alterel.anum.TASK_FINISHED");
				finished_intent.putExtra("my_task", packageName);
				CmBroadcastManager.getInstance(context).sendBroadcast(finished_intent);
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			handlePackageRemoved(context, packageName);
		}
	}

	private void handlePackageAdded(Context context, String packageName, Intent intent) {
		DownloadHelper2.getInstance().handleInstallSuccess(context, packageName);

		// 保存新安装应用的名称
		if(FeatureConfig.isEnabled()){
			String appName = PackageUtils.getAppLabel(context,packageName);
			if(!TextUtils.isEmpty(appName)){
				InstallAppNameStore.saveAppName(packageName,appName);
			}
		}
	}
	
	private void handlePackageReplaced(Context context, String packageName, Intent intent) {
		// upgradeSuccess
		DownloadHelper2.getInstance().handleInstallSuccess(context, packageName);
	}
	
	private void handlePackageRemoved(Context context, String packageName) {
		DownloadHelper2.getInstance().removeDownloadRecord(context, packageName);
	}
}
