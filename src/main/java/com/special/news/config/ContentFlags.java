/*
 * Collects power-of-two flags into one int bit set and renders it as a 0x-prefixed hex string.
 * NewsSdk.setFlags reads that string as its flag key.
 */
package com.special.news.config;

public class ContentFlags {
    /**
     * Starts empty, so getHexValue gives 0x00 until a flag is added.
     */
    int bits=0;
    public ContentFlags(){

    }

    public final int typeOne = 1;
    public final int typeTwo = 2;
    public final int typeFour = 4;
    public final int typeEight = 8;
    public final int typeSixteen = 16;
    public final int typeThirtyTwo = 32;
    public final int typeSixtyFour = 64;
    public final int typeOneTwentyEight = 128;
    public final int typeTwoFiftySix = 256;
    public final int typeFiveTwelve = 512;
    public final int typeOneK = 1024;

    /**
     * Accepts only single powers of two from 1 up to 1024<<9 (524288). Zero, negatives and
     * combined values such as 3 throw. Adding the same flag twice leaves bits unchanged.
     */
    public ContentFlags addType(int flg){
        switch (flg){
            case typeOne:
            case typeTwo:
            case typeFour:
            case typeEight:
            case typeSixteen:
            case typeThirtyTwo:
            case typeSixtyFour:
            case typeOneTwentyEight:
            case typeTwoFiftySix:
            case typeFiveTwelve:
            case typeOneK:
            case typeOneK<<1:
            case typeOneK<<2:
            case typeOneK<<3:
            case typeOneK<<4:
            case typeOneK<<5:
            case typeOneK<<6:
            case typeOneK<<7:
            case typeOneK<<8:
            case typeOneK<<9:
                break;
            default:
                throw new RuntimeException("type should be defined in ONewsContentType");
        }
        bits |= flg;
        return this;
    }

    public String getHexValue(){
        String hex = Integer.toHexString(bits);

        // Pads a single hex digit to two: bits 11 gives "b" and returns 0x0b, while 395 gives
        // "18b" and returns 0x18b.
        if(hex.length() == 1) {
            return String.format("0x0%s", hex);
        }else
            return String.format("0x%s", hex);
    }
}
