/*
 * Encodes cache query packets and decodes their JSON replies. encodePacket lays out a fixed header
 * followed by one 16-byte checksum per query entry, encrypts it with the request key and stamps a
 * CRC. On the reply side, decodeToString decrypts to text and parseResponse turns the JSON into a
 * CacheParseResult of EntryHolder items. applyParseResult then pairs those items with the original
 * query entries by position, and decodeAndApply runs these three reply steps in order.
 */
package com.alterel.cleancloud.core.cache;

import android.text.TextUtils;

import com.alterel.cleancloud.CacheCloudQuery;
import com.alterel.cleancloud.net.util.PacketUtils;
import com.alterel.util.ErrorReporter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachePacketCodec {

    /**
     * Each query entry takes 16 bytes for its checksum; the count byte sits at offset 34 and the
     * checksums start right after it.
     */
    public final static int ENTRY_SIZE = 16;
    public final static int COUNT_OFFSET = 34;

    /**
     * Returns null when entries is empty or holds more than 255 items, uid is shorter than 6
     * bytes, sign is shorter than 16, or key is empty. Every entry must be a QueryData whose
     * innerData is an ItemGroups.
     */
    public static byte[] encodePacket(Collection entries, short cmd, int seq, byte[] uid, byte[] sign, byte [] key) {
        //validate entry
        if ((entries == null) || entries.isEmpty()) {
            return null;
        }

        if ((uid== null) ||(uid.length < 6)) {
            return null;
        }

        if ((sign == null) ||(sign.length < 16)) {
            return null;
        }
        if ((key == null) || key.length < 1) {
            return null;
        }

        int entries_len = entries.size();

        if (entries_len > 255) {
            return null;
        }


        // Layout: bytes 0-1 length, 2-5 CRC, 6-7 command, 8-11 sequence, 12-17 uid, 18-33 sign, 34
        // count, then the checksums. Three entries give 35 + 3*16 = 83 bytes, and the 255-entry
        // cap keeps the largest size, 4115, within a short.
        short buffsize = (short) (COUNT_OFFSET + 1 + entries_len * ENTRY_SIZE);

        byte[] buff = new byte[buffsize];
        // set the buff len
        PacketUtils.writeShort(buffsize, buff, 0);

        //set cmd
        PacketUtils.writeShort(cmd, buff, 6);

        //set seq
        PacketUtils.writeInt(seq, buff, 8);

        //set uid
        System.arraycopy(uid, 0, buff, 12, 6);

        //set sign
        int entrystart = COUNT_OFFSET + 1;
        System.arraycopy(sign, 0, buff, 18, 16);



        // set count
        buff[COUNT_OFFSET] = (byte) entries_len;
        for (Object entrys_obj : entries) {
            CacheCloudQuery.QueryData entry = (CacheCloudQuery.QueryData) entrys_obj;
            ItemGroups items = (ItemGroups) entry.innerData;
            PacketUtils.writeChecksum(items.checksum, buff, entrystart, ENTRY_SIZE);
            entrystart += ENTRY_SIZE;
        }
        // encrypt everything after the first 8 bytes
        PacketUtils.crypt(buff, 8, buff.length - 8, key);
        //set crc
        java.util.zip.CRC32 crc32 = new CRC32();
        // The CRC is taken after encryption, over byte 6 to the end plus the key bytes. It
        // therefore covers the plain command and the encrypted body, but not the length or its own
        // slot at 2-5.
        crc32.update(buff, 6, buff.length - 6);
        crc32.update(key);
        int crc = (int) crc32.getValue();
        PacketUtils.writeInt(crc, buff, 2);

        return buff;
    }


    /**
     * Decrypts data in place, so the caller's array is changed, then reads it as UTF-8; null data
     * gives null.
     */
    public static String decodeToString(byte[] data, byte[] key) {
        String response = null;
        if (data == null) {
            return null;
        }

        PacketUtils.crypt(data, 0, data.length, key);
        try {
            response = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            ErrorReporter.report(e);
        }
        return response;
    }

    /**
     * code is 0 on success with entries holding EntryHolder items, -2 when the reply carries an
     * error message, and -1 otherwise.
     */
    public static class CacheParseResult{
        public int code;
        public String message;
        Collection entries;
    }

    /**
     * Expects a JSON object in which key e marks an error and key s holds one element per query.
     * Any JSONException leaves code at -1 and entries unset, dropping the elements already parsed.
     */
    public static CacheParseResult parseResponse(String response) {
        CacheParseResult result = new CacheParseResult();
        result.code = -1;

        if (TextUtils.isEmpty(response)) {
            return result;
        }


        try {
            JSONObject dataWrapper = new JSONObject(response);
            if (dataWrapper.has("e")) {
                result.code = -2;
                result.message = dataWrapper.getString("e");
                return result;
            }
            if (!dataWrapper.has("s")) {
                return result;
            }
            JSONArray dataArray = dataWrapper.getJSONArray("s");
            if (dataArray == null) {
                return result;
            }

            int len = dataArray.length();
            ArrayList retainedData = new ArrayList(len);
            for (int index = 0; index < len; index++) {
                EntryHolder holder = new EntryHolder();
                holder.header = new CacheCloudQuery.QueryResult();

                holder.entry = new ItemGroups();
                JSONObject data = dataArray.getJSONObject(index);

                if (data.has("i")) {
                    holder.header.index = data.getInt("i");
                    // An index of 0 yields state 1 with an empty group, and the path lists are not
                    // read.
                    if (holder.header.index == 0) {
                        holder.header.state = 1;
                        retainedData.add(holder);
                        continue;
                    }
                }
                int valid_items = 0;




                // The four keys select parseEntries flags: d directory, f file, dr regex
                // directory, fr regex file.
                if (data.has("d")) {
                    valid_items += parseEntries(holder.entry, data, "d", false, true);
                }
                if (data.has("f")) {
                    int count = parseEntries(holder.entry, data, "f", false, false);
                    valid_items += count;
                }


                if (data.has("dr")) {
                    int count = parseEntries(holder.entry, data, "dr", true, true);
                    valid_items += count;
                }

                if (data.has("fr")) {
                    int count = parseEntries(holder.entry, data, "fr", true, false);
                    valid_items += count;
                }
                // State is 3 when any list key held a nonempty array and 1 otherwise; the count
                // adds array lengths, so items skipped inside parseEntries still count.
                holder.header.state = (valid_items > 0) ? 3 : 1;
                retainedData.add(holder);
            }

            result.entries = retainedData;
            result.code = 0;

       } catch (JSONException e) {
            ErrorReporter.report(e);
        }

        return result;
    }

    static class EntryHolder {
        public CacheCloudQuery.QueryResult header;
        public ItemGroups entry;
    }

    /**
     * Fills one list of group chosen by the flags: d goes to fileItems, f to dirItems, dr to
     * apkItems and fr to otherItems. A new list is created only for a nonempty array. Returns the
     * array length, or 0 when the key is absent or not an array.
     */
    private static int parseEntries(ItemGroups group, JSONObject dataEntry, String name, boolean isRegex, boolean isDir) {
        JSONArray files = null;
        if (dataEntry.has(name)) {
            files = dataEntry.optJSONArray(name);
        }
        int count = 0;
        if ((files != null) && (files.length() > 0)) {
            if (isDir) {
                if (isRegex) {
                    group.apkItems = new ArrayList(files.length());
                } else {
                    group.fileItems = new ArrayList(files.length());
                }
            } else {
                if (isRegex) {
                    group.otherItems = new ArrayList(files.length());
                } else {
                    group.dirItems = new ArrayList(files.length());
                }
            }
            for (int item_i = 0; item_i < files.length(); ++item_i) {
                CacheCloudQuery.PathInfo item = new CacheCloudQuery.PathInfo();
                try {
                    JSONObject pathInfo = files.optJSONObject(item_i);
                    // v is optional with default 0; a missing or mistyped o, c, t, p, i, f, m or k
                    // throws, and the whole item is skipped.
                    item.matchType = pathInfo.optInt("v", 0);
                    item.checkTime = pathInfo.getInt("o");
                    item.category = pathInfo.getInt("c");
                    item.action = pathInfo.getInt("t");

                    item.path = pathInfo.getString("p");
                    item.info = pathInfo.getString("i");
                    item.rootDir = pathInfo.getInt("f");
                    item.regexType = pathInfo.getInt("m");
                    item.showType = pathInfo.getInt("k");
                    if (isDir) {
                        if (isRegex) {
                            group.apkItems.add(item);
                        } else {
                            group.fileItems.add(item);
                        }
                    } else {
                        if (isRegex) {
                            group.otherItems.add(item);
                        } else {
                            group.dirItems.add(item);
                        }
                    }
                } catch (JSONException e) {
                    continue;
                }
            }
        }
        return (files != null) ? files.length() : 0;
    }

    /**
     * Returns false only when entries is null. Results pair with query entries by position: with
     * three queries and two results, the third query gets -110 and any extra results are ignored.
     */
    public static boolean applyParseResult(CacheParseResult result, Collection entries) {
        if (entries == null) {
            return false;
        }


        Iterator httpReultIter = null;
        if (result.entries != null) {
            httpReultIter = result.entries.iterator();
        }



        for (Object entry_obj : entries) {
            CacheCloudQuery.QueryData result_entry = (CacheCloudQuery.QueryData) entry_obj;
            if (result == null) {
                result_entry.errorCode = -100;
                continue;
            }

            // With no parsed list, each entry takes the parse code, such as -1 or -2, or -101 when
            // the code was 0.
            if (result.entries == null) {
                if (result.code != 0) {
                    result_entry.errorCode = result.code;
                } else {
                    result_entry.errorCode = -101;
                }
                continue;
            }

            if ((httpReultIter == null) || (!httpReultIter.hasNext())) {
                result_entry.errorCode = -110;
                continue;
            }

            // A match sets errorCode 0, takes the server header as result and swaps in the parsed
            // group; the old innerData must be an ItemGroups for the cast.
            result_entry.errorCode = 0;
            EntryHolder entryStructHolder = (EntryHolder) httpReultIter.next();
            result_entry.result = entryStructHolder.header;
            ItemGroups oldGroup = (ItemGroups) result_entry.innerData;
            ItemGroups newRoot = entryStructHolder.entry;
            newRoot.checksum = oldGroup.checksum; // keep the checksum that was sent with the query
            result_entry.innerData = newRoot;
            result_entry.fromCache = false;
            result_entry.resultType = 1;
        }
        return true;
    }

    /**
     * A null data array still reaches applyParseResult, which gives every entry errorCode -1.
     */
    public static boolean decodeAndApply(byte[] data, byte[] key, Collection entries) {
        String response = decodeToString(data, key);
        CacheParseResult result = parseResponse(response);
        return applyParseResult(result, entries);
    }
}
