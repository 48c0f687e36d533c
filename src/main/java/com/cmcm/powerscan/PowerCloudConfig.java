/*
 * Declares the two abstract callbacks the power scan needs from its host. PowerWrapper supplies
 * task options, host services and identifiers, and CloudValueProvider resolves cloud settings.
 * PowerScanController requires one of each and copies the wrapper's answers into the scan setting,
 * while CloudSettingsReader reads every cloud value through the provider.
 */
package com.cmcm.powerscan;

import com.alterel.boost.powerengine.deps.IDetectAppOpenClient;
import com.alterel.boost.powerengine.deps.IReportData;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapper;
import com.alterel.boost.powerengine.deps.IWhiteListsWrapperChecker;

import java.util.List;

public class PowerCloudConfig {

	/**
	 * Most getters are copied once into the scan setting when it is built. isScanDataValid,
	 * isCleanProtect, isBlackBoxSupported and some others are instead called each time the process
	 * helper needs them.
	 */
	public static abstract class PowerWrapper {

		public abstract boolean isUseDataManager();

		public abstract int getTaskType();

		public abstract boolean isIgnoreLastCleanTime();

		public abstract int getCloudQueryType();

		public abstract boolean isBlackBoxSupported();
		
		public abstract boolean isSupportCtrlRule();
		
		public abstract boolean isMemoryBeforePreFinish();
		
		public abstract boolean isCheckLastApp();
		
		public abstract boolean isGetAppName();
		
		public abstract boolean isScanDataValid(int timeHour);
		
		public abstract void updateLastScanTime(int timeHour);
		
		public abstract boolean isCleanProtect(int type);

		public abstract List<String> getCleanProtectPkgNames(int type);

		public abstract long getAvailableMemoryByte();

		public abstract IReportData getReportData();

		public abstract List<String> getCurrentScenes();
		
		public abstract IWhiteListsWrapperChecker getChecker();

		public abstract IWhiteListsWrapper getWrapper();

		public abstract String getUriString();

		public abstract int getVersionCode();

		public abstract short getChannelId();

		public abstract String getChannelKey();
		
		public abstract String getLocalLibName();

		public abstract String getLocalLibPath();
		
		public abstract IDetectAppOpenClient getDetectAppOpenClient();
		
		/**
		 * The only non-abstract method. When it returns true, a built-in rule is used if the cloud
		 * gives no black box rule JSONs.
		 */
		public boolean isDefaultRuleEnabled() {
			return true;
		}
	}

	/**
	 * Each lookup is keyed by a scene name and a setting name, and receives the value to fall back
	 * on.
	 */
	public static abstract class CloudValueProvider {
		public abstract String getString(String sceneName, String settingName, String settingDefault);
		
		public abstract int getInt(String sceneName, String settingName, int settingDefault);
		
		public abstract long getLong(String sceneName, String settingName, long settingDefault);
		
		public abstract boolean getBoolean(String sceneName, String settingName, boolean settingDefault);
	}
}
