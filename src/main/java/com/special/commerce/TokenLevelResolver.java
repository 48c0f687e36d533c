/*
 * Picks the value passed to setPicksAdRequestVersion for a position token: 21 unless one of
 * TokenQueryBuilder's predicate groups matches. The groups are tested in order, so the first
 * matching group decides between 23 and 24.
 */
package com.special.commerce;

public class TokenLevelResolver {

    public static int resolveLevel(String token){
        int resultLevel = 21;
        if (TokenQueryBuilder.isModifierToken(token)
                || TokenQueryBuilder.isImportWord(token)
                || TokenQueryBuilder.isThrowToken(token)
                || TokenQueryBuilder.isSwitchWord(token)
                || TokenQueryBuilder.isReservedWord(token)
                || TokenQueryBuilder.isFinalWord(token)
                || TokenQueryBuilder.isControlToken(token)
                ){
            resultLevel = 23;
        }else if (TokenQueryBuilder.isNativeToken(token)
                || TokenQueryBuilder.isModifierTokenIgnoreCase(token)
                ){
            // Case variants of the public, return and static codes fail the exact isModifierToken
            // test and land here, unless an earlier predicate matches.
            resultLevel = 24;
        }else if (TokenQueryBuilder.isGotoToken(token)
                || TokenQueryBuilder.isBooleanToken(token)
                ){
            resultLevel = 23;
        }
        return resultLevel;
    }
}
