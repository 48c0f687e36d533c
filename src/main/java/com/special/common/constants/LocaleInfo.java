/*
 * Holds a language and country pair, alongside shared code strings: lowercase two-letter language
 * codes, uppercase country codes ("BR", "CN", "TW", "US") and two preference-key names. The
 * constructor first applies the mainland Chinese defaults and then overwrites language and
 * country, so only the resource id keeps its default value.
 */
package com.special.common.constants;

import com.special.common.R;

public class LocaleInfo {

    public static String localeBR = "BR";
    public static String localeDA = "da";
    public static String localeEL = "el";
    public static String localeIT = "it";
    public static String localeKO = "ko";
    public static String localeIW = "iw";
    public static String localePT = "pt";
    public static String localeHE = "he";
    public static String localeIN = "in";
    public static String localeHI = "hi";
    /**
     * defaultLanguageKey and defaultCountryKey hold key names rather than locale codes, unlike the
     * other fields here.
     */
    public static String defaultLanguageKey = "language_default";
    public static String localeNL = "nl";
    public static String localeRO = "ro";
    public static String defaultCountryKey = "country_default";
    public static String localeID = "id";
    public static String localeCN = "CN";
    public static String localeJA = "ja";
    public static String localeDE = "de";
    public static String localeRU = "ru";
    public static String localeEN = "en";
    public static String localeNB = "nb";
    public static String localeES = "es";
    public static String localeTR = "tr";
    public static String localePL = "pl";
    public static String localeFR = "fr";
    public static String localeTW = "TW";
    public static String localeUS = "US";
    public static String localeHR = "hr";
    public static String localeCS = "cs";
    public static String localeTH = "th";
    public static String localeMS = "ms";
    public static String localeUK = "uk";
    public static String localeSR = "sr";
    public static String localeVI = "vi";
    public static String localeSK = "sk";
    public static String localeBG = "bg";
    public static String localeHU = "hu";
    public static String localeZH = "zh";
    public static String localeAR = "ar";

    private String language = "";
    private String country = "";
    private int languageResId = 0;
    private boolean enabled = false;

    /**
     * The language is stored exactly as given, even when it is null. A null country becomes an
     * empty string, so getCountry never returns null for an instance.
     */
    public LocaleInfo(String language, String country) {
        // Defaults first, so the given language and country replace them.
        this.resetToDefaults();
        this.language = language;

        if (country == null) {
            country = "";
        }
        this.country = country;
    }

    /**
     * Sets the language to localeZH, the country to localeCN and the resource id to the zh_cn
     * string. Calling it after construction discards the values that were passed in.
     */
    public void resetToDefaults() {
        this.language = localeZH;
        // languageResId is assigned only here, so every instance keeps this id whatever language
        // it was built with.
        this.languageResId = R.string.common_string_language_zh_cn;
        country = localeCN;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

}
