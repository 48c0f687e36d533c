/*
 * Picks per-product codes by asking ProductIdReader which build is running. Each private resolver
 * in KeywordCodes walks a fixed chain of isProductNNN checks and returns the value of the first
 * one that is true, or a fallback when none is. KeywordCodes runs those resolvers once, during its
 * class initialization, and stores the results in public static finals. It then copies some of
 * them into slot-named fields such as cleanNewsPosId. SplashPosIds reads one of those fields and
 * calls two public resolvers each time it is asked. The copies only hold real values because each
 * source field is declared above the field that copies it.
 */
package com.cmcm.ad;

import com.special.common.break_animation.ProductIdReader;

/**
 * Has no state or logic of its own and only groups the two nested tables, so callers reach values
 * as ErrorCodes.KeywordCodes.x or ErrorCodes.SplashPosIds.x.
 */
public class ErrorCodes {


    /**
     * Codes that depend on which product build is running; "000000" (or "") when no product matches.
     */
    public static final class KeywordCodes {

        /**
         * Result becomes forCode and, through it, DETAIL_CARD_POS_ID. Checks products 201, 124,
         * 125, 126, 120, 118 and 122 in that order and returns at the first true predicate, so if
         * two predicates were ever true together the earlier check would decide. Product 118 gets
         * an empty string, not the "000000" fallback, so a comparison with "000000" alone does not
         * catch it. Products 127 and later are not checked and fall through to "000000". Example:
         * on product 120 the checks for 201, 124, 125 and 126 fail and the method returns
         * "3962126".
         */
        private static String resolveTryCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966126";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967121";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968121";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969121";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962126";
            }
            if (ProductIdReader.isProduct118()) {
                return "";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961126";
            }
            return "000000";
        }

        /**
         * Result becomes intCode and, through it, utilityNewsPosId. Uses the same seven checks as
         * resolveTryCode, then continues with 127, 202, 128, 129, 130, 131, 132, 133, 135, 136,
         * 138, 139, 137 and 150 in that order, which is not numeric. Every product in the chain
         * has a non-empty code here, so only a build that matches none of them gets "000000".
         * Example: product 136 fails every earlier check and returns "3990111".
         */
        private static String resolveByteCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966125";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967120";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968120";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969120";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962125";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959120";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961125";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970111";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971111";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972111";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974111";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975111";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978111";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980111";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987111";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988111";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990111";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989111";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991111";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992111";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993111";
            }
            return "000000";
        }

        /**
         * Result becomes newCode and, through it, RELATED_CARD_POS_ID. Covers only the seven
         * products 201 to 122, with an empty string for 118. Any product from 127 on, and any
         * unmatched build, gets "000000".
         */
        private static String resolveCaseCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966127";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967122";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968122";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969122";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962127";
            }
            if (ProductIdReader.isProduct118()) {
                return "";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961127";
            }
            return "000000";
        }

        /**
         * Result becomes tryCode and, through it, fallbackNativePosId. Walks the full chain in the
         * same order as resolveByteCode and never returns an empty string. Example: product 202
         * passes the seven short checks and 127 and returns "3971109".
         */
        private static String resolveCharCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966123";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967118";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968118";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969118";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962123";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959118";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961123";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970109";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971109";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972109";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974109";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975109";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978109";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980109";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987109";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988109";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990109";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989109";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991109";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992109";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993109";
            }
            return "000000";
        }

        /**
         * Result becomes gotoCode. Only product 201 is checked, so every other product, including
         * those the longer chains cover, gets "000000".
         */
        private static String resolveElseCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966115";
            }
            return "000000";
        }

        /**
         * Result becomes caseCode. Walks the full chain in the same order as resolveByteCode and
         * has a non-empty code for each product it checks, 118 included.
         */
        private static String resolveGotoCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966109";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967108";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968108";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969108";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962109";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959108";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961109";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970105";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971105";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972105";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974105";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975105";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978105";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980105";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987105";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988105";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990105";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989105";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991105";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992105";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993105";
            }
            return "000000";
        }

        /**
         * Result becomes charCode. The chain checks 126 after 122, where most resolvers check it
         * right after 125. With predicates that are never true together this changes nothing. If
         * 126 and, say, 120 were both true, this method would return 120's "3962110", while the
         * resolvers that check 126 earlier would pick 126's code.
         */
        private static String resolveLongCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966110";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967109";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968109";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962110";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959109";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961110";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969109";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970106";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971106";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972106";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974106";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975106";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978106";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980106";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987106";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988106";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990106";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989106";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991106";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992106";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993106";
            }
            return "000000";
        }

        /**
         * Result becomes finalCode and, through it, listNewsPosId. Uses the full chain in the
         * usual order. Product 118 has a non-empty code here ("3959121"), unlike the short
         * resolvers that return "" for it.
         */
        private static String resolveThisCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966128";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967123";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968123";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969123";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962128";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959121";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961128";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970112";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971112";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972112";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974112";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975112";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978112";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980112";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987112";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988112";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990112";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989112";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991112";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992112";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993112";
            }
            return "000000";
        }

        /**
         * Result becomes floatCode, which SplashPosIds.SPLASH_POS_KEY copies, so this chain
         * decides the splash config key for every product. Uses the full chain in the usual order
         * and falls back to "000000".
         */
        private static String resolveVoidCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966132";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967126";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968126";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969126";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962132";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959125";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961132";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970113";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971113";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972113";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974113";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975113";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978113";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980113";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987113";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988113";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990113";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989113";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991113";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992113";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993113";
            }
            return "000000";
        }

        /**
         * Result becomes shortCode and, through it, DETAIL_POS_ID. Uses the seven-product chain.
         * It returns "" for 118, and "000000" for 127 onward and for unmatched builds.
         */
        private static String resolveBreakCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966129";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967124";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968124";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969124";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962129";
            }
            if (ProductIdReader.isProduct118()) {
                return "";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961129";
            }
            return "000000";
        }

        /**
         * Result becomes superCode and, through it, RELATED_POS_ID. Same seven-product shape as
         * resolveBreakCode, including the empty string for 118.
         */
        private static String resolveCatchCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966130";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967125";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968125";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969125";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962130";
            }
            if (ProductIdReader.isProduct118()) {
                return "";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961130";
            }
            return "000000";
        }

        /**
         * Result becomes throwCode. Uses the seven-product chain, but unlike resolveBreakCode it
         * gives 118 a real code ("3959110"). Products from 127 on still get "000000".
         */
        private static String resolveClassCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966111";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967110";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968110";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969110";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962111";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959110";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961111";
            }
            return "000000";
        }

        /**
         * Result becomes whileCode and, through it, DETAIL_SPECIAL_POS_ID. Uses the seven-product
         * chain with "" for 118 and "000000" for everything it does not check.
         */
        private static String resolveConstCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966113";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967112";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968112";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969112";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962113";
            }
            if (ProductIdReader.isProduct118()) {
                return "";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961113";
            }
            return "000000";
        }

        /**
         * Result becomes doubleCode and, through it, cleanNewsPosId. Uses the seven-product chain
         * with a non-empty code for 118. So on products 127 and later, cleanNewsPosId is "000000",
         * while the long-chain slots get real codes.
         */
        private static String resolveFinalCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966112";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967111";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968111";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969111";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962112";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959111";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961112";
            }
            return "000000";
        }

        /**
         * Result becomes importCode. Walks the full chain in the usual order. Example: product 150
         * is the last check and returns "3993107"; a build that fails it too gets "000000".
         */
        private static String resolveFloatCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966118";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967113";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968113";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969113";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962118";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959116";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961118";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970107";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971107";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972107";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974107";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975107";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978107";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980107";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987107";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988107";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990107";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989107";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991107";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992107";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993107";
            }
            return "000000";
        }

        /**
         * Result becomes nativeCode and, through it, romNewsPosId. Walks the full chain in the
         * usual order with a non-empty code for each product checked.
         */
        private static String resolveShortCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966119";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967114";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968114";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969114";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962119";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959117";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961119";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970108";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971108";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972108";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974108";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975108";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978108";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980108";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987108";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988108";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990108";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989108";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991108";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992108";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993108";
            }
            return "000000";
        }

        /**
         * Result becomes publicCode. Uses the seven-product chain and returns "" for 118, like
         * resolveCatchCode.
         */
        private static String resolveSuperCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966120";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967115";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968115";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969115";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962120";
            }
            if (ProductIdReader.isProduct118()) {
                return "";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961120";
            }
            return "000000";
        }

        /**
         * Result becomes returnCode. Uses the seven-product chain and returns "" for 118. It
         * returns "000000" for later products and unmatched builds.
         */
        private static String resolveThrowCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966122";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967117";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968117";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969117";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962122";
            }
            if (ProductIdReader.isProduct118()) {
                return "";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961122";
            }
            return "000000";
        }

        /**
         * Result becomes staticCode. Same seven-product shape with "" for 118 as resolveThrowCode.
         */
        private static String resolveWhileCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966121";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967116";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968116";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969116";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962121";
            }
            if (ProductIdReader.isProduct118()) {
                return "";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961121";
            }
            return "000000";
        }

        /**
         * Result becomes elseCode. Walks the full chain in the usual order. Example: product 131
         * fails the checks for 201 through 130 and returns "3978102".
         */
        private static String resolveDoubleCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966102";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967102";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968102";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969102";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962102";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959102";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961102";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970102";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971102";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972102";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974102";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975102";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978102";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980102";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987102";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988102";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990102";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989102";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991102";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992102";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993102";
            }
            return "000000";
        }

        /**
         * Result becomes longCode. Uses the seven-product chain with a non-empty code for 118.
         * Products from 127 on fall to "000000".
         */
        private static String resolveImportCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966104";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967104";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968104";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969104";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962104";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959104";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961104";
            }
            return "000000";
        }

        /**
         * Result becomes thisCode. Walks the full chain in the usual order and never returns an
         * empty string.
         */
        private static String resolveNativeCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966101";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967101";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968101";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969101";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962101";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959101";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961101";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970101";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971101";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972101";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974101";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975101";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978101";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980101";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987101";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988101";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990101";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989101";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991101";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992101";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993101";
            }
            return "000000";
        }

        /**
         * Result becomes voidCode. Uses the seven-product chain and gives 118 a real code.
         */
        private static String resolvePublicCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966103";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967103";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968103";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969103";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962103";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959103";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961103";
            }
            return "000000";
        }

        /**
         * Result becomes breakCode and, through it, preloadPosId. Walks the full chain, so every
         * covered product has its own interstitial slot code, and only unmatched builds get
         * "000000".
         */
        private static String resolveReturnCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966105";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967105";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968105";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969105";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962105";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959105";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961105";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970103";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971103";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972103";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974103";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975103";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978103";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980103";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987103";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988103";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990103";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989103";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991103";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992103";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993103";
            }
            return "000000";
        }

        /**
         * Result becomes switchCode. Only product 201 is checked; every other product gets
         * "000000".
         */
        private static String resolveStaticCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966116";
            }
            return "000000";
        }

        /**
         * Result becomes constCode and, through it, immediatePosId. Walks the full chain in the
         * usual order. Example: product 133 returns "3987104".
         */
        private static String resolveSwitchCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966106";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967106";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968106";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969106";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962106";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959106";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961106";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970104";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971104";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972104";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974104";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975104";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978104";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980104";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987104";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988104";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990104";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989104";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991104";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992104";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993104";
            }
            return "000000";
        }

        /**
         * Result becomes catchCode. Uses the seven-product chain with a non-empty code for 118 and
         * "000000" beyond it.
         */
        private static String resolveThrowsCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966107";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967107";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968107";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969107";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962107";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959107";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961107";
            }
            return "000000";
        }

        /**
         * Result becomes throwsCode. Only product 201 is checked, so on any other product
         * throwsCode is "000000".
         */
        private static String resolveBooleanCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966131";
            }
            return "000000";
        }

        /**
         * Result becomes booleanCode. Only product 201 is checked; other products get "000000".
         */
        private static String resolveDefaultCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966114";
            }
            return "000000";
        }

        /**
         * Result becomes classCode. Only product 201 is checked; other products get "000000".
         */
        private static String resolveExtendsCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966108";
            }
            return "000000";
        }

        /**
         * Result becomes byteCode. Walks the full chain in the usual order with a non-empty code
         * for each product checked.
         */
        private static String resolveFinallyCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966124";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967119";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968119";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969119";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962124";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959119";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961124";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970110";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971110";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972110";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974110";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975110";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978110";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980110";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987110";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988110";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990110";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989110";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991110";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992110";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993110";
            }
            return "000000";
        }

        /**
         * Result becomes defaultCode. Only product 201 is checked; other products get "000000".
         */
        private static String resolvePackageCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966133";
            }
            return "000000";
        }

        /**
         * Result becomes extendsCode. Walks the full chain in the usual order. Example: product
         * 118 passes 201, 124, 125, 126 and 120 and returns "3959100".
         */
        private static String resolvePrivateCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966100";
            }
            if (ProductIdReader.isProduct124()) {
                return "3967100";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968100";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969100";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962100";
            }
            if (ProductIdReader.isProduct118()) {
                return "3959100";
            }
            if (ProductIdReader.isProduct122()) {
                return "3961100";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970100";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971100";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972100";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974100";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975100";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978100";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980100";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987100";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988100";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990100";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989100";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991100";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992100";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993100";
            }
            return "000000";
        }
        /**
         * Public and uncached: SplashPosIds.defaultTtPosId calls it each time, so the
         * ProductIdReader predicates run again on every call instead of once at class load. Walks
         * the full chain in the usual order. It returns nine-digit strings for matched products
         * and the six-character "000000" otherwise, so code that checks the length of the id sees
         * a different length for unmatched builds.
         */
        public static String resolveDoCode() {
            if (ProductIdReader.isProduct201()) {
                return "887393343";
            }
            if (ProductIdReader.isProduct124()) {
                return "887426153";
            }
            if (ProductIdReader.isProduct125()) {
                return "887423671";
            }
            if (ProductIdReader.isProduct126()) {
                return "887444861";
            }
            if (ProductIdReader.isProduct120()) {
                return "887431987";
            }
            if (ProductIdReader.isProduct118()) {
                return "887432042";
            }
            if (ProductIdReader.isProduct122()) {
                return "887432142";
            }
            if (ProductIdReader.isProduct127()) {
                return "887447094";
            }
            if (ProductIdReader.isProduct202()) {
                return "887450150";
            }
            if (ProductIdReader.isProduct128()) {
                return "887454180";
            }
            if (ProductIdReader.isProduct129()) {
                return "887458235";
            }
            if (ProductIdReader.isProduct130()) {
                return "887459024";
            }
            if (ProductIdReader.isProduct131()) {
                return "887468059";
            }
            if (ProductIdReader.isProduct132()) {
                return "887468072";
            }
            if (ProductIdReader.isProduct133()) {
                return "887480653";
            }
            if (ProductIdReader.isProduct135()) {
                return "887480684";
            }
            if (ProductIdReader.isProduct136()) {
                return "887485534";
            }
            if (ProductIdReader.isProduct138()) {
                return "887485673";
            }
            if (ProductIdReader.isProduct139()) {
                return "887485692";
            }
            if (ProductIdReader.isProduct137()) {
                return "887503939";
            }
            if (ProductIdReader.isProduct150()) {
                return "887517310";
            }
            return "000000";
        }
        /**
         * Public and uncached. Only product 150 is checked. Every other product, including all the
         * products the other chains cover, gets "000000".
         */
        public static String resolveIfCode() {
            if (ProductIdReader.isProduct150()) {
                return "7619183";
            }
            return "000000";
        }
        /**
         * Public and uncached; SplashPosIds.defaultKsPosId calls it on each request. Only products
         * 137 and 150 are checked, in that order, and they return ten-digit strings. Any other
         * build gets "000000".
         */
        public static String resolveForCode() {
            if (ProductIdReader.isProduct137()) {
                return "5079000259";
            }
            if (ProductIdReader.isProduct150()) {
                return "5079000290";
            }
            return "000000";
        }
        /**
         * Public and uncached. Unlike the other long chains, it skips 201, 118 and 122, which all
         * get "000000", and it checks 126 before 125. Example: product 125 fails the 124 and 126
         * checks and returns "3968131".
         */
        public static String resolveIntCode() {
            if (ProductIdReader.isProduct124()) {
                return "3967129";
            }
            if (ProductIdReader.isProduct126()) {
                return "3969129";
            }
            if (ProductIdReader.isProduct125()) {
                return "3968131";
            }
            if (ProductIdReader.isProduct120()) {
                return "3962138";
            }
            if (ProductIdReader.isProduct127()) {
                return "3970116";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971115";
            }
            if (ProductIdReader.isProduct128()) {
                return "3972116";
            }
            if (ProductIdReader.isProduct129()) {
                return "3974116";
            }
            if (ProductIdReader.isProduct130()) {
                return "3975116";
            }
            if (ProductIdReader.isProduct131()) {
                return "3978116";
            }
            if (ProductIdReader.isProduct132()) {
                return "3980116";
            }
            if (ProductIdReader.isProduct133()) {
                return "3987116";
            }
            if (ProductIdReader.isProduct135()) {
                return "3988116";
            }
            if (ProductIdReader.isProduct136()) {
                return "3990116";
            }
            if (ProductIdReader.isProduct138()) {
                return "3989116";
            }
            if (ProductIdReader.isProduct139()) {
                return "3991116";
            }
            if (ProductIdReader.isProduct137()) {
                return "3992116";
            }
            if (ProductIdReader.isProduct150()) {
                return "3993116";
            }
            return "000000";
        }
        /**
         * Returns an int, not a String, and its value becomes doCode and, through it, sdkCode. The
         * fallback is 3966, the same value product 201 gets, so on an unmatched build sdkCode
         * cannot be told apart from 201's. Example: product 139 walks past 138 and returns 3991.
         */
        private static int resolveAbstractCode() {
            if (ProductIdReader.isProduct201()) {
                return 3966;
            }
            if (ProductIdReader.isProduct124()) {
                return 3967;
            }
            if (ProductIdReader.isProduct125()) {
                return 3968;
            }
            if (ProductIdReader.isProduct126()) {
                return 3969;
            }
            if (ProductIdReader.isProduct120()) {
                return 3962;
            }
            if (ProductIdReader.isProduct118()) {
                return 3959;
            }
            if (ProductIdReader.isProduct122()) {
                return 3961;
            }
            if (ProductIdReader.isProduct127()) {
                return 3970;
            }
            if (ProductIdReader.isProduct202()) {
                return 3971;
            }
            if (ProductIdReader.isProduct128()) {
                return 3972;
            }
            if (ProductIdReader.isProduct129()) {
                return 3974;
            }
            if (ProductIdReader.isProduct130()) {
                return 3975;
            }
            if (ProductIdReader.isProduct131()) {
                return 3978;
            }
            if (ProductIdReader.isProduct132()) {
                return 3980;
            }
            if (ProductIdReader.isProduct133()) {
                return 3987;
            }
            if (ProductIdReader.isProduct135()) {
                return 3988;
            }
            if (ProductIdReader.isProduct136()) {
                return 3990;
            }
            if (ProductIdReader.isProduct138()) {
                return 3989;
            }
            if (ProductIdReader.isProduct139()) {
                return 3991;
            }
            if (ProductIdReader.isProduct137()) {
                return 3992;
            }
            if (ProductIdReader.isProduct150()) {
                return 3993;
            }
            return 3966;
        }

        /**
         * These fields are not compile-time constants, because each calls a method, so Java runs
         * them once, in textual order, when KeywordCodes is first initialized. After that they
         * keep those values, even if ProductIdReader would later answer differently; only the
         * public resolvers re-check. If a resolver's ProductIdReader call threw during this step,
         * class initialization would fail and every later use of KeywordCodes would fail too.
         */
        public static final int doCode = resolveAbstractCode();
        /**
         * resolveContinueCode is declared further down. Calling a static method before its
         * declaration is allowed; only reading a static field before its declaration runs would
         * see null.
         */
        public static final String ifCode = resolveContinueCode();
        /**
         * Field names and resolver names do not line up: forCode takes resolveTryCode, intCode
         * takes resolveByteCode, and so on. To change a slot's value, edit the resolver named on
         * the right-hand side.
         */
        public static final String forCode = resolveTryCode();
        /**
         * Copied into utilityNewsPosId below. This line has to run first, or the copy would read
         * null.
         */
        public static final String intCode = resolveByteCode();
        /**
         * Copied into RELATED_CARD_POS_ID. On products from 127 on it holds "000000", and on 118
         * it holds an empty string.
         */
        public static final String newCode = resolveCaseCode();

        /**
         * Result becomes ifCode and, through it, extraCode. Walks the full chain in the usual
         * order and returns three-digit strings. The fallback is "105", which is also product
         * 201's value, not "000000". So an unmatched build passes 201's extra to the news SDK.
         * Example: product 150 is the last check and returns "122".
         */
        private static String resolveContinueCode() {
            if (ProductIdReader.isProduct201()) {
                return "105";
            }
            if (ProductIdReader.isProduct124()) {
                return "107";
            }
            if (ProductIdReader.isProduct125()) {
                return "106";
            }
            if (ProductIdReader.isProduct126()) {
                return "108";
            }
            if (ProductIdReader.isProduct120()) {
                return "104";
            }
            if (ProductIdReader.isProduct118()) {
                return "103";
            }
            if (ProductIdReader.isProduct122()) {
                return "101";
            }
            if (ProductIdReader.isProduct127()) {
                return "109";
            }
            if (ProductIdReader.isProduct202()) {
                return "110";
            }
            if (ProductIdReader.isProduct128()) {
                return "111";
            }
            if (ProductIdReader.isProduct129()) {
                return "112";
            }
            if (ProductIdReader.isProduct130()) {
                return "113";
            }
            if (ProductIdReader.isProduct131()) {
                return "114";
            }
            if (ProductIdReader.isProduct132()) {
                return "115";
            }
            if (ProductIdReader.isProduct133()) {
                return "116";
            }
            if (ProductIdReader.isProduct135()) {
                return "117";
            }
            if (ProductIdReader.isProduct136()) {
                return "118";
            }
            if (ProductIdReader.isProduct138()) {
                return "119";
            }
            if (ProductIdReader.isProduct139()) {
                return "120";
            }
            if (ProductIdReader.isProduct137()) {
                return "121";
            }
            if (ProductIdReader.isProduct150()) {
                return "122";
            }
            return "105";
        }

        /**
         * charCode, like each field in this block, makes its own resolver call. Initializing the
         * class therefore runs the whole chain once per field, and the first matching check
         * decides each field separately.
         */
        public static final String charCode = resolveLongCode();
        /**
         * Holds resolveDoubleCode's full-chain result. Example: on product 128 elseCode is
         * "3972102".
         */
        public static final String elseCode = resolveDoubleCode();
        /**
         * gotoCode comes from a 201-only resolver, so it is "000000" on every other product.
         */
        public static final String gotoCode = resolveElseCode();
        public static final String longCode = resolveImportCode();
        public static final String thisCode = resolveNativeCode();
        public static final String voidCode = resolvePublicCode();
        /**
         * Copied into preloadPosId. It must stay above that field, or preloadPosId would be
         * initialized to null.
         */
        public static final String breakCode = resolveReturnCode();
        public static final String catchCode = resolveThrowsCode();
        public static final String classCode = resolveExtendsCode();
        /**
         * Copied into immediatePosId further down. That copy depends on this line running first.
         */
        public static final String constCode = resolveSwitchCode();
        /**
         * Copied into listNewsPosId. On product 118 it is "3959121".
         */
        public static final String finalCode = resolveThisCode();
        /**
         * Read by SplashPosIds.SPLASH_POS_KEY from the other nested class. Reading it from there
         * triggers KeywordCodes initialization if it has not run yet.
         */
        public static final String floatCode = resolveVoidCode();
        /**
         * Copied into DETAIL_POS_ID. It is "" on 118 and "000000" from 127 on.
         */
        public static final String shortCode = resolveBreakCode();
        public static final String superCode = resolveCatchCode();
        public static final String throwCode = resolveClassCode();
        public static final String whileCode = resolveConstCode();
        /**
         * Copied into cleanNewsPosId. It is "000000" on products from 127 on, because
         * resolveFinalCode stops at 122.
         */
        public static final String doubleCode = resolveFinalCode();
        public static final String importCode = resolveFloatCode();
        /**
         * Copied into romNewsPosId. It comes from a full-chain resolver, so each covered product
         * has a real value.
         */
        public static final String nativeCode = resolveShortCode();
        public static final String publicCode = resolveSuperCode();
        public static final String returnCode = resolveThrowCode();
        public static final String staticCode = resolveWhileCode();



        /**
         * switchCode, throwsCode, booleanCode and defaultCode all come from 201-only resolvers. On
         * any other product each of them is "000000".
         */
        public static final String switchCode = resolveStaticCode();
        public static final String throwsCode = resolveBooleanCode();
        public static final String booleanCode = resolveDefaultCode();
        public static final String defaultCode = resolvePackageCode();
        /**
         * extendsCode and the three fields after it come from full-chain resolvers.
         */
        public static final String extendsCode = resolvePrivateCode();
        public static final String byteCode = resolveFinallyCode();
        public static final String caseCode = resolveGotoCode();
        /**
         * Copied into fallbackNativePosId. It must be declared above that field for the copy to
         * see the resolved value.
         */
        public static final String tryCode = resolveCharCode();

        /**
         * Public, and it also fills interstitialPosId once at class initialization. Only products
         * 201 and 202 are checked. Its fallback is an empty string rather than "000000", so on
         * every other product the full-screen video slot has no id.
         */
        public static String resolveNewCode() {
            if (ProductIdReader.isProduct201()) {
                return "3966136";
            }
            if (ProductIdReader.isProduct202()) {
                return "3971114";
            }
            return "";
        }

        /*
         * The names the callers use for these codes. Each news slot is the code whose report id
         * TokenQueryBuilder.parseUrl gives the id the news screens report with it (700024 clean,
         * 700031 utility, 700034 rom, 700023/700007 list, 700026 detail of the clean scene,
         * 700006 detail and related).
         */
        public static final String cleanNewsPosId = doubleCode;
        /**
         * Each slot field copies the value of a field declared above it. Moving a slot above its
         * source would make it read the source before initialization, and the slot would stay null
         * for the life of the process.
         */
        public static final String utilityNewsPosId = intCode;
        public static final String romNewsPosId = nativeCode;
        public static final String listNewsPosId = finalCode;
        /**
         * Comes from resolveCharCode's full chain, so it holds a real code on every product that
         * chain checks.
         */
        public static final String fallbackNativePosId = tryCode;
        /**
         * On product 118 this is an empty string and on products from 127 on it is "000000",
         * because resolveBreakCode only covers the first seven products.
         */
        public static final String DETAIL_POS_ID = shortCode;
        public static final String RELATED_POS_ID = superCode;
        /**
         * Same coverage as DETAIL_POS_ID: "" on 118 and "000000" from 127 on.
         */
        public static final String DETAIL_SPECIAL_POS_ID = whileCode;
        /**
         * Comes from resolveTryCode. Example: on product 124 it is "3967121"; on product 130 it is
         * "000000".
         */
        public static final String DETAIL_CARD_POS_ID = forCode;
        /**
         * Comes from resolveCaseCode. It is "" on 118 and "000000" on products from 127 on.
         */
        public static final String RELATED_CARD_POS_ID = newCode;
        /** The shared interstitial slot, which the result page preloads before it shows one. */
        public static final String preloadPosId = breakCode;
        /** The full-screen video slot of the result page. */
        public static final String interstitialPosId = resolveNewCode();
        /** Requested without waiting for AdSdkManager.startService. */
        public static final String immediatePosId = constCode;
        /** The product code the news SDK is given as its extra. */
        public static final String extraCode = ifCode;
        /** The SDK's application id. */
        public static final int sdkCode = doCode;
        /** The default sub-code of a report. */
        public static final int DEFAULT_CODE = 0;
        /**
         * DEFAULT and DEFAULT_CODE are compile-time constants. Java copies them into the code that
         * uses them, so reading them does not initialize KeywordCodes and does not run any
         * resolver. Callers must be recompiled after a change.
         */
        public static final int DEFAULT = DEFAULT_CODE;
    }

    /**
     * The splash slot: its config key and the default placement ids of the two splash sources.
     */
    public static final class SplashPosIds {
        /**
         * Set once, when SplashPosIds is initialized, by reading KeywordCodes.floatCode, which in
         * turn initializes KeywordCodes. Example: on product 201 the key is "3966132"; on an
         * unmatched build it is "000000".
         */
        public static final String SPLASH_POS_KEY = KeywordCodes.floatCode;

        /**
         * Delegates to KeywordCodes.resolveDoCode on every call rather than caching, so each call
         * runs the ProductIdReader checks again. Example: on product 127 it returns "887447094".
         */
        public static String defaultTtPosId() {
            return KeywordCodes.resolveDoCode();
        }

        /**
         * Delegates to KeywordCodes.resolveForCode on every call. Only products 137 and 150 get a
         * real id; every other build gets "000000".
         */
        public static String defaultKsPosId() {
            return KeywordCodes.resolveForCode();
        }
    }
}
