package com.alterel.keniu.security.util;

/**
 * The engine's codec for its hidden constants. Their encoding is not part of this tree: no
 * decoding is done, a constant's bytes are handed back as they are.
 */
public class ByteCodec {
    public static byte[] decode(String data) {
        return StringCodec.decode(data);
    }
}
