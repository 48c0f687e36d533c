/*
 * Holds public locale code strings and a language/country pair per instance. The constructor
 * stores its arguments, but applyDefaults immediately overwrites them with zhCode, cnCountry and
 * the zh-CN string resource, so the getters report those values whatever was passed in. Lower-case
 * fields are language codes and upper-case ones are country codes.
 */
package com.cmcm.ad.util;

import com.cmcm.ad.R;

public class LocaleConfig {
	/**
	 * These constants are static but not final, so any code can reassign them; applyDefaults
	 * copies whatever zhCode and cnCountry hold at the time it runs.
	 */
	public static String countryDefaultKey = "country_default";
	public static String languageDefaultKey = "language_default";
	public static String twCountry = "TW";	
	public static String usCountry = "US";
	public static String cnCountry = "CN";
	public static String zhCode = "zh";
	public static String enCode = "en";
	public static String esCode = "es";
	public static String ptCode = "pt";
	public static String brCode = "BR";
	public static String frCode = "fr";
	public static String ruCode = "ru";
	public static String trCode = "tr";
	public static String idCode = "id";
	public static String deCode = "de";
	public static String itCode = "it";
	public static String huCode = "hu";
	public static String plCode = "pl";
	public static String jaCode = "ja";
	public static String koCode = "ko";
	public static String nbCode = "nb";//norway
	public static String daCode = "da";
	public static String nlCode = "nl";
	public static String roCode = "ro";
	public static String elCode = "el";//greece
	public static String csCode = "cs";//Czech
	public static String thCode = "th";
	public static String srCode = "sr";
	public static String msCode = "ms";
	public static String hrCode = "hr";	//croatian
	public static String bgCode = "bg";
	public static String skCode = "sk";
	/**
	 * java.util.Locale can report Hebrew and Indonesian by the legacy codes iw and in, and the
	 * constants hold both the current and the legacy forms.
	 */
	public static String heCode = "he";
	public static String iwCode = "iw";
	public static String viCode = "vi";
	public static String hiCode = "hi";
	public static String arCode = "ar";
	public static String inCode = "in";
	public static String ukCode = "uk";

	private String language = "";
	private String country = "";
	private int stringResId = 0;
	
	private boolean pending = false;

	public LocaleConfig(String lang, String country) {
        this.language = lang;
		this.country = country != null ? country : "";
		// Runs after the arguments are stored, so lang and country are replaced and the
		// null-to-empty guard above has no lasting effect.
		applyDefaults();
	}

    /**
     * 固定设置为简体中文和中国
     */
    public void applyDefaults() {
        this.language = zhCode;
        this.stringResId = R.string.adsdk_common_string_language_zh_cn;
        this.country = cnCountry;
    }

    /**
     *返回语种
     */
    public String getLanguage() {
		return language;
	}

    /**
     * 返回国家
     */
	public String getCountry() {
		return country;
	}

}
