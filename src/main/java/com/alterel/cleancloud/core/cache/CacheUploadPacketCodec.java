package com.alterel.cleancloud.core.cache;

import com.alterel.cleancloud.CacheCloudQuery;

import org.json.JSONObject;

import java.util.Collection;

/**
 * The upload packet (packages the cloud does not know yet, by their md5) has the layout of the
 * query packet; the answer is {"s": count taken} or {"e": message}.
 */
class CacheUploadPacketCodec {

    static byte[] encodePacket(Collection entries, short cmd, int seq, byte[] uid, byte[] sign, byte[] key) {
        return CachePacketCodec.encodePacket(entries, cmd, seq, uid, sign, key);
    }

    /** marks every entry taken (errorCode 0) or refused (-2); false for an unreadable answer */
    static boolean decodeAndApply(byte[] data, byte[] key, Collection entries) {
        String response = CachePacketCodec.decodeToString(data, key);
        int code;
        try {
            JSONObject answer = new JSONObject(response);
            code = answer.has("e") ? -2 : (answer.has("s") ? 0 : -1);
        } catch (Exception e) {
            code = -1;
        }
        for (Object o : entries) {
            ((CacheCloudQuery.QueryData) o).errorCode = code;
        }
        return code != -1;
    }
}
