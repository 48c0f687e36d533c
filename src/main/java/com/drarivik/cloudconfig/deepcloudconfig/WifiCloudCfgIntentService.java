/*
 * Background handler that, on receiving one specific action string, asks the
 * DeepCloudConfigManager singleton to run triggerUpdate(true); null intents and any other action
 * are ignored.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.app.IntentService;
import android.content.Intent;

public class WifiCloudCfgIntentService extends IntentService {

	public WifiCloudCfgIntentService() {
		super("CloudCfgService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if ("com.alterel.service.ACTION_UPDATE_CLOUD_CFG".equals(action)) {
            DeepCloudConfigManager.getInstance().triggerUpdate(true);
		}
	}
}
