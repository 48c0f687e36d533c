/*
 * Language and country code constants, plus a mutable record of one locale entry: a package name,
 * a display label, a tag and an enabled flag. The record is built with a Context and a package
 * name, and optionally a language that becomes its label. Only the enabled flag can change after
 * construction.
 */
package com.alterel.locale;

import android.content.Context;

public class LocaleConfig {

	/**
	 * Both the older and the newer codes are listed for Hebrew (iw, he) and for Indonesian (in,
	 * id).
	 */
	public static String LANG_UK = "uk";
	public static String LANG_SK = "sk";
	public static String LANG_AR = "ar";
	public static String LANG_NL = "nl";
	public static String LANG_NB = "nb";
	public static String LANG_PL = "pl";
	public static String LANG_HR = "hr";
	public static String LANG_CS = "cs";
	public static String LANG_HI = "hi";
	/**
	 * COUNTRY_DEFAULT and LANGUAGE_DEFAULT are plain key strings, not ISO codes.
	 */
	public static String COUNTRY_DEFAULT = "country_default";
	public static String COUNTRY_CN = "CN";
	public static String COUNTRY_TW = "TW";
	public static String COUNTRY_US = "US";
	public static String COUNTRY_BR = "BR";
	public static String COUNTRY_IN = "IN";
	public static String LANGUAGE_DEFAULT = "language_default";
	public static String LANG_EN = "en";
	public static String LANG_DE = "de";
	public static String LANG_ES = "es";
	public static String LANG_FR = "fr";
	public static String LANG_HU = "hu";
	public static String LANG_IT = "it";
	public static String LANG_KO = "ko";
	public static String LANG_PT = "pt";
	public static String LANG_RO = "ro";
	public static String LANG_RU = "ru";
	public static String LANG_TR = "tr";
	public static String LANG_VI = "vi";
	public static String LANG_ZH = "zh";
	public static String LANG_EL = "el";
	public static String LANG_IW = "iw";
	public static String LANG_HE = "he";
	public static String LANG_IN = "in";
	public static String LANG_ID = "id";
	public static String LANG_JA = "ja";
	public static String LANG_TH = "th";
	private String packageName;
	private String label;
	private String tag;
	private boolean enabled;
	private Context context;

	/**
	 * Leaves the label and tag empty and enabled false; only the package name and context come
	 * from the arguments.
	 */
	public LocaleConfig(Context context, String packageName) {
		super();
		this.packageName = "";
		this.label = "";
		this.tag = "";
		this.enabled = false;
		this.context = null;
		this.packageName = packageName;
		this.context = context;
	}

	/**
	 * A null lang is stored as an empty string, so a label built here is never null; the tag stays
	 * empty.
	 */
	public LocaleConfig(Context context, String packageName, String lang) {
		super();
		this.packageName = "";
		this.label = "";
		this.tag = "";
		this.enabled = false;
		this.context = null;
		this.packageName = packageName;
		if(lang == null) {
			lang = "";
		}
		this.label = lang;

		this.context = context;
	}

	public String getLabel() {
		return this.label;
	}

	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * No code in this class assigns tag after construction, so this returns an empty string.
	 */
	public String getTag() {
		return this.tag;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
