/*
 * Serves the SDK as its UrlFormatter. formatUrl runs a position token through an ordered chain of
 * predicates that compare it with KeywordCodes constants, and the first match picks the
 * AdConfigBuilder settings whose JSON is returned. Several branches take cache bounds from
 * AdCacheConfig when its cloud switch is on for that token. parseUrl runs a separate ordered chain
 * that returns a fixed code string or an empty one. The static predicates are shared with
 * TokenLevelResolver and AdActionHandler, and they differ in case handling and null tolerance, so
 * moving a token between them changes which branch it reaches.
 */
package com.special.commerce;

import android.text.TextUtils;

import com.cmcm.ad.ErrorCodes.KeywordCodes;
import com.cmcm.ad.data.dataProviderCoordinator.juhe.config.AdCacheConfig;
import com.cmcm.ad.data.report.config.AdConfigBuilder;
import com.cmcm.ad.interfaces.UrlFormatter;

/**
 * Builds the ad configuration JSON for each position id and maps position ids to report codes.
 */

public class TokenQueryBuilder implements UrlFormatter {

    @Override
    public String formatUrl(String token) {
        // Null, empty and "000000" return an empty string before any predicate runs. This matters
        // because several predicates call methods on the token and throw on null.
        if (TextUtils.isEmpty(token)||token.equalsIgnoreCase("000000")) {
            return "";
        }
        // Read once for every token, though only the import, byte, switch, catch and void branches
        // consult it.
        boolean isAdCloudSwitchOn = AdCacheConfig.isCloudSwitchOn(token);
        String adResult;
        // First match wins, so a token that satisfies two predicates always gets the earlier
        // branch's configuration.
        if (isDefaultToken(token)){
            // Request type 1 and the juhe flag are set only in this branch; image loading is off
            // here and in the native branch only.
            adResult =  new AdConfigBuilder(token)
                    .setNeedToLoadImg(false)
                    .setAdRequestCnt(3)
                    .setPicksAdRequestVersion(TokenLevelResolver.resolveLevel(token))
                    .setAdReqType(1)
                    .setAdIsLoadFromJuhe(false)
                    .toJsonString();
        }else if (isReservedWord(token)){
            adResult =  new AdConfigBuilder(token)
                    .setPicksAdRequestVersion(23)
                    .setAdCacheSize(2,4)
                    .setAdRequestCnt(3)
                    .setAdShowedCacheSize(3)
                    .toJsonString();
        }else if (isThrowToken(token)){
            // Keyed by KeywordCodes.throwCode rather than the token, so a token in different
            // letter case still produces config for the canonical code.
            adResult =  new AdConfigBuilder(KeywordCodes.throwCode)
                    .setAdCacheSize(1, 3)
                    .setAdRequestCnt(2)
                    .setPicksAdRequestVersion(23)
                    .toJsonString();
        }else if (isModifierToken(token)){
            // setTtAdLoaderType(1) appears only in the modifier, import and case-insensitive
            // modifier branches.
            adResult =  new AdConfigBuilder(token)
                    .setPicksAdRequestVersion(23)
                    .setAdRequestCnt(2)
                    .setAdCacheSize(2, 4)
                    .setAdShowedCacheSize(3)
                    .setTtAdLoaderType(1)
                    .toJsonString();
        }else if (isImportWord(token)){
            // With the switch on, the bounds come from AdCacheConfig for this token. With it off,
            // the fixed range is 2 to 4. All other settings are the same.
            if (isAdCloudSwitchOn){
                int minCacheNum = AdCacheConfig.getMinCacheNum(token);
                int maxCacheNum = AdCacheConfig.getMaxCacheNum(token);
                adResult = new AdConfigBuilder(token)
                        .setPicksAdRequestVersion(23)
                        .setAdRequestCnt(2)
                        .setAdCacheSize(minCacheNum, maxCacheNum)
                        .setAdShowedCacheSize(3)
                        .setTtAdLoaderType(1)
                        .toJsonString();
            }else {
                adResult = new AdConfigBuilder(token)
                        .setPicksAdRequestVersion(23)
                        .setAdRequestCnt(2)
                        .setAdCacheSize(2,4)
                        .setAdShowedCacheSize(3)
                        .setTtAdLoaderType(1)
                        .toJsonString();
            }
        }else if (isNativeToken(token)){
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setNeedToLoadImg(false)
                    .setPicksAdRequestVersion(TokenLevelResolver.resolveLevel(token))
                    .toJsonString();
        } else if(isByteToken(token)){
            if (isAdCloudSwitchOn){
                int minCacheNum = AdCacheConfig.getMinCacheNum(token);
                int maxCacheNum = AdCacheConfig.getMaxCacheNum(token);
                adResult =  new AdConfigBuilder(token)
                        .setAdCacheSize(minCacheNum, maxCacheNum)
                        .setAdRequestCnt(2)
                        .setPicksAdRequestVersion(23)
                        .toJsonString();
            }else {
                adResult =  new AdConfigBuilder(token)
                        .setAdCacheSize(2, 4)
                        .setAdRequestCnt(2)
                        .setPicksAdRequestVersion(23)
                        .toJsonString();
            }
        }else if (isIntToken(token)){
            adResult = new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setAdCacheSize(2, 6)
                    .setPicksAdRequestVersion(TokenLevelResolver.resolveLevel(token))
                    .toJsonString();
        }else if (isModifierTokenIgnoreCase(token)){
            // Reached by case variants of the public, return and static codes; an exact match
            // stops at the isModifierToken branch or earlier.
            adResult = new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setAdCacheSize(2, 4)
                    .setTtAdLoaderType(1)
                    .setPicksAdRequestVersion(TokenLevelResolver.resolveLevel(token))
                    .toJsonString();
        }else if (isTryToken(token)){
            adResult =  new AdConfigBuilder(KeywordCodes.tryCode)
                    .setAdCacheSize(2, 4)
                    .setAdRequestCnt(3)
                    .setPicksAdRequestVersion(23)
                    .toJsonString();
        }else if (isSwitchToken(token)){
            AdConfigBuilder builder = new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setPicksAdRequestVersion(23);
            // The bounds are fetched on every call but applied only when the switch is on;
            // otherwise 2 to 4 is used. The catch branch follows the same pattern with 1 to 3.
            int minCacheNum = AdCacheConfig.getMinCacheNum(token);
            int maxCacheNum = AdCacheConfig.getMaxCacheNum(token);
            adResult = isAdCloudSwitchOn ? builder.setAdCacheSize(minCacheNum, maxCacheNum).toJsonString()
                    : builder.setAdCacheSize(2, 4).toJsonString();
        }else if (isGotoToken(token)){
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setPicksAdRequestVersion(TokenLevelResolver.resolveLevel(token))
                    .setAdCacheSize(1, 3)
                    .toJsonString();
        }else if (isBooleanToken(token)){
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(1)
                    .setPicksAdRequestVersion(TokenLevelResolver.resolveLevel(token))
                    .setAdCacheSize(1, 2)
                    .toJsonString();
        }else if (isCatchToken(token)){
            AdConfigBuilder builder = new AdConfigBuilder(token)
                    .setAdRequestCnt(3)
                    .setPicksAdRequestVersion(23);
            int minCacheNum = AdCacheConfig.getMinCacheNum(token);
            int maxCacheNum = AdCacheConfig.getMaxCacheNum(token);
            adResult = isAdCloudSwitchOn ? builder.setAdCacheSize(minCacheNum, maxCacheNum).toJsonString()
                    : builder.setAdCacheSize(1, 3).toJsonString();
        }else if (isVoidToken(token)){
            // The only branch that fixes version 24 instead of 23 or a resolved level.
            AdConfigBuilder builder = new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setPicksAdRequestVersion(24);
            adResult =  isAdCloudSwitchOn? builder
                    .setAdCacheSize(AdCacheConfig.getMinCacheNum(token), AdCacheConfig.getMaxCacheNum(token))
                    .toJsonString(): builder
                    .setAdCacheSize(1, 3)
                    .toJsonString();
        }else if (isCaseOrCharToken(token)){
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setPicksAdRequestVersion(23)
                    .setAdCacheSize(2,4)
                    .toJsonString();
        }else if (isControlToken(token)){
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setPicksAdRequestVersion(23)
                    .setAdCacheSize(2,4)
                    .toJsonString();
        }else if (isForToken(token)){
            // isForToken compares with breakCode. An exact breakCode match stops at isControlToken
            // or earlier, so this branch receives other casings.
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setPicksAdRequestVersion(23)
                    .setAdCacheSize(1,3)
                    .toJsonString();
        }else if (isNewToken(token)){
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(3)
                    .setPicksAdRequestVersion(23)
                    .setAdCacheSize(3,6)
                    .toJsonString();
        }else if (isFloatToken(token)){
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(1)
                    .setPicksAdRequestVersion(23)
                    .setAdCacheSize(1,2)
                    .toJsonString();
        }else {
            // Any token no predicate matches takes its cache bounds from AdCacheConfig whatever
            // the switch says.
            int minCacheNum = AdCacheConfig.getMinCacheNum(token);
            int maxCacheNum = AdCacheConfig.getMaxCacheNum(token);
            adResult =  new AdConfigBuilder(token)
                    .setAdRequestCnt(2)
                    .setAdCacheSize(minCacheNum,maxCacheNum)
                    .setPicksAdRequestVersion(23)
                    .toJsonString();
        }
        return adResult;
    }


    private boolean isSwitchToken(String token){
        if (TextUtils.isEmpty(token)){
            return false;
        }
        return KeywordCodes.switchCode.equalsIgnoreCase(token);
    }

    /**
     * This predicate and the next three call compareToIgnoreCase on the constant, as do
     * isNativeToken and isModifierTokenIgnoreCase. A null token therefore throws
     * NullPointerException.
     */
    public static boolean isForToken(String token){
        return KeywordCodes.breakCode.compareToIgnoreCase(token) == 0;
    }

    public static boolean isCaseOrCharToken(String token){
        return KeywordCodes.caseCode.compareToIgnoreCase(token) == 0 ||
                KeywordCodes.charCode.compareToIgnoreCase(token) == 0;
    }

    public static boolean isNewToken(String token){
        return KeywordCodes.throwsCode.compareToIgnoreCase(token) == 0;
    }
    private static boolean isFloatToken(String token) {
        return KeywordCodes.classCode.compareToIgnoreCase(token) == 0;
    }

    /**
     * Exact, case-sensitive match against the public, return and static codes; null or empty gives
     * false.
     */
    public static boolean isModifierToken(String token) {
        if (TextUtils.isEmpty(token)){
        return false;
    }
        return KeywordCodes.publicCode.equals(token) || KeywordCodes.returnCode.equals(token)
                     || KeywordCodes.staticCode.equals(token);
}

    /**
     * Calls equals on the constant, so null gives false.
     */
    public static boolean isImportWord(String word) {
        return KeywordCodes.importCode.equals(word);
    }

    public static boolean isNativeToken(String token) {
        return KeywordCodes.nativeCode.compareToIgnoreCase(token) == 0;
    }

    /**
     * The method is called on the token itself, so a null token throws NullPointerException. The
     * same holds for isReservedWord, isFinalWord, isShortOrSuperToken, isDefaultToken and
     * isControlToken.
     */
    public static boolean isThrowToken(String token) {
        return token.compareToIgnoreCase(KeywordCodes.throwCode) == 0;
    }

    /**
     * Matches every token isModifierToken matches, plus their other casings.
     */
    public static boolean isModifierTokenIgnoreCase(String token) {
        return KeywordCodes.publicCode.compareToIgnoreCase(token) == 0
                || KeywordCodes.returnCode.compareToIgnoreCase(token) == 0
                || KeywordCodes.staticCode.compareToIgnoreCase(token) == 0;
    }

    public static boolean isVoidToken(String token) {
        if (TextUtils.isEmpty(token)){
            return false;
        }
        return KeywordCodes.voidCode.equalsIgnoreCase(token);
    }

    /**
     * Case-insensitive match against nine codes; both TokenLevelResolver and formatUrl test it.
     */
    public static boolean isReservedWord(String token) {
        return token.compareToIgnoreCase(KeywordCodes.finalCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.shortCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.superCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.doubleCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.whileCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.intCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.forCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.newCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.tryCode) == 0;
    }

    public static boolean isFinalWord(String token) {
        return token.compareToIgnoreCase(KeywordCodes.finalCode) == 0;
    }

    /**
     * This helper and the ones through isTryToken use case-sensitive equals against the constant
     * in their body, so null gives false.
     */
    private boolean isShortToken(String token) {
        return KeywordCodes.doubleCode.equals(token);
    }

    private boolean isSuperToken(String token) {
        return KeywordCodes.whileCode.equals(token);
    }

    private boolean isIntToken(String token) {
        return KeywordCodes.intCode.equals(token);
    }
    private boolean isWhileToken(String token) {
        return KeywordCodes.forCode.equals(token);
    }
    private boolean isDoubleToken(String token) {
        return KeywordCodes.newCode.equals(token);
    }
    private boolean isTryToken(String token) {
        return KeywordCodes.tryCode.equals(token);
    }

    private boolean isShortOrSuperToken(String token) {
        return token.compareToIgnoreCase(KeywordCodes.shortCode) == 0 ||
                token.compareToIgnoreCase(KeywordCodes.superCode) == 0;
    }

    private boolean isDefaultToken(String token) {
        return token.compareToIgnoreCase(KeywordCodes.defaultCode) == 0 ;
    }
    private boolean isByteToken(String token) {
        return KeywordCodes.byteCode.equalsIgnoreCase(token);
    }

    public static boolean isSwitchWord(String token) {
        return KeywordCodes.switchCode.equalsIgnoreCase(token);
    }

    /**
     * Exact match against five codes. voidCode matches here too, but formatUrl tests isVoidToken
     * first.
     */
    public static boolean isControlToken(String token) {
        return token.equals(KeywordCodes.elseCode)
                || token.equals(KeywordCodes.longCode)
                || token.equals(KeywordCodes.thisCode)
                || token.equals(KeywordCodes.voidCode)
                || token.equals(KeywordCodes.breakCode);
    }

    /**
     * This method and isBooleanToken both reject null or empty before an exact, case-sensitive
     * comparison.
     */
    public static boolean isGotoToken(String token) {
        if (TextUtils.isEmpty(token)){
            return false;
        }
        return KeywordCodes.gotoCode.equals(token);
    }

    public static boolean isBooleanToken(String token) {
        if (TextUtils.isEmpty(token)){
            return false;
        }
        return KeywordCodes.booleanCode.equals(token);
    }

    private boolean isCatchToken(String token) {
        if (TextUtils.isEmpty(token)){
            return false;
        }
        return KeywordCodes.catchCode.equalsIgnoreCase(token);
    }
    /**
     * Case-insensitive. AdActionHandler uses it to route landing pages by position id.
     */
    public static boolean isExtendsToken(String token) {
        return KeywordCodes.extendsCode.equalsIgnoreCase(token);
    }

    /**
     * Null or empty words, and words that no test matches, give an empty string.
     */
    @Override
    public String parseUrl(String word) {
        // This check also keeps null away from the predicates below that would throw on it.
        if (TextUtils.isEmpty(word)) {
            return "";
        }
        // First match wins. For example, publicCode spelled exactly returns 700001 at
        // isModifierToken, and in other casing falls through to isModifierTokenIgnoreCase for
        // 700035, provided no earlier test matches.
        if (isDefaultToken(word)) {
            return "700019";
        } else if (isModifierToken(word)) {
            return "700001";
        } else if (isImportWord(word)) {
            return "700002";
        } else if (isShortOrSuperToken(word)) {
            return "700006";
        } else if (isFinalWord(word)) {
            return "700023";
        } else if (KeywordCodes.finalCode.equals(word)) {
            return "700007";
        } else if (isShortToken(word)) {
            return "700024";
        } else if (isSuperToken(word)) {
            return "700026";
        } else if (isIntToken(word)) {
            return "700031";
        } else if (isWhileToken(word)) {
            return "700032";
        } else if (isDoubleToken(word)) {
            return "700033";
        } else if (isNativeToken(word)) {
            return "700034";
        } else if (isModifierTokenIgnoreCase(word)) {
            return "700035";
        } else if (isTryToken(word)) {
            return "700036";
        }
        return "";
    }
}
