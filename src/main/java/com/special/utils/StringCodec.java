package com.special.utils;

/**
 * Decoder of the strings the app keeps hidden in its code (DeviceInfoReporter's package table).
 * This build decodes no hidden string: decode gives an empty result, so nothing matches it.
 */
public class StringCodec {
    public static byte[] decode(String encoded) {
        return new byte[0];
    }
}
