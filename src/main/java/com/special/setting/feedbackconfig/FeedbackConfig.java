/*
 * Stores feedback settings in a lazily created singleton built on MmkvPrefsBase: the contact
 * choice index, contact strings for cn mode and email, and an operation test flag. It also reads
 * the last played game list. Callers obtain it through getInstance, and the string getters return
 * "" when nothing was stored. getLocaleInfo does not touch storage and reads language and country
 * from the context's current configuration.
 */
package com.special.setting.feedbackconfig;

import android.content.Context;

import com.special.common.constants.LocaleInfo;
import com.special.common.prefs.MmkvPrefsBase;
import com.special.utils.LazyValue;

/**
 * 反馈相关的配置类
 */
public class FeedbackConfig extends MmkvPrefsBase {

	private FeedbackConfig() {
	}

	/**
	 * LazyValue builds the instance on the first get; create delegates to createInstance, which
	 * calls the private constructor.
	 */
	private static final LazyValue<FeedbackConfig> instance = new LazyValue<FeedbackConfig>() {
		@Override
		protected FeedbackConfig create() {
			return createInstance();
		}

		protected FeedbackConfig createInstance() {
			return new FeedbackConfig();
		}
	};

	public static FeedbackConfig getInstance() {
		return instance.get();
	}

	public void setConnectType(int choose_index) {
		// Stored under feedback_choose_connect_type; no getter for this key is defined here.
		putInt("feedback_choose_connect_type", choose_index);
	}

	/**
	 * 设置cn模式的联系方式
	 */
	public void setContactForCn(String id) {
		putString("FEEDBACK_CONTACT_FOR_CN", id);
	}

	/**
	 * 获取cn模式的联系方式
	 */
	public String getContactForCn() {
		return getString("FEEDBACK_CONTACT_FOR_CN", "");
	}

	/**
	 * 设置联系邮箱
	 */
	public void setContactForEmail(String email) {
		putString("FEEDBACK_CONTACT_FOR_EMAIL", email);
	}

	/**
	 * 获取联系邮箱
	 */
	public String getContactForEmail() {
		return getString("FEEDBACK_CONTACT_FOR_EMAIL", "");
	}

	/**
	 * 获取最近玩过的游戏列表
	 */
	public String getLastPlayGameList() {
		return getString("last_play_game_list", "");
	}

	/**
	 * 记录测试标记ID,给运营团队测试专用。
	 */
	public void setOperationTeamTestFlag(int flagId) {
		putInt("operation_team_test_flag_id", flagId);
	}

	public LocaleInfo getLocaleInfo(Context context) {
		// Language and country both come from Configuration.locale, for example zh and CN.
		String language = context.getResources().getConfiguration().locale.getLanguage();
		String country = context.getResources().getConfiguration().locale.getCountry();
		return new LocaleInfo(language, country);
	}


}
