package com.alterel.keniu.security.util;

/**
 * The engine's text codec. The encoding of the engine's hidden strings is not part of this tree:
 * no decoding is done, a text's bytes are handed back as they are.
 */
public class StringCodec {
    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        try {
            return text.getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
