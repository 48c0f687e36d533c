package app.report.util;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.report.ipc.InfocHelper;
import app.report.event.EventDef;

/**
 * Writes report fields in the packet's little-endian layout. An event's layout is its kfmt.dat
 * line: name:index:column=type,column=type,... where type is byte, short, int, long or string.
 */
public class ByteWriter {
    /**
     * Common part built from the host's DeviceInfo, kept by ReportSerializer.wrapPacket.
     */
    public static byte[] cachedPrefix;

    /**
     * A u16 byte count followed by the UTF-8 bytes; null is written as an empty string.
     */
    public static void writeString(ByteArrayOutputStream out, String value) throws IOException {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        out.write(InfocHelper.shortToBytes((short) bytes.length));
        out.write(bytes);
    }

    /**
     * The u16 event index, then each column in the order of the definition. A column missing from
     * values is written as 0 or ""; values without a column are left out. Returns null when the
     * definition line cannot be read.
     */
    public static byte[] serialize(EventDef def, ContentValues values) throws IOException {
        if (def == null || def.title == null) {
            return null;
        }
        String[] parts = def.title.split(":", 3);
        if (parts.length < 2) {
            return null;
        }
        int index;
        try {
            index = Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(InfocHelper.shortToBytes((short) index));
        String[] fields = parts.length > 2 ? parts[2].split(",") : new String[0];
        for (String field : fields) {
            int eq = field.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String column = field.substring(0, eq).trim();
            String type = field.substring(eq + 1).trim();
            Object value = values == null ? null : values.get(column);
            switch (type) {
                case "byte":
                    out.write(new byte[]{(byte) toLong(value)});
                    break;
                case "short":
                    out.write(InfocHelper.shortToBytes((short) toLong(value)));
                    break;
                case "int":
                    out.write(InfocHelper.intToBytes((int) toLong(value)));
                    break;
                case "long":
                    out.write(InfocHelper.longToBytes(toLong(value)));
                    break;
                case "string":
                    writeString(out, value == null ? null : value.toString());
                    break;
                default:
                    return null;
            }
        }
        return out.toByteArray();
    }

    /**
     * Numbers as they are, booleans and the texts "true"/"false" as 1/0, other texts parsed as
     * decimal; anything else is 0.
     */
    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value == null) {
            return 0;
        }
        String text = value.toString().trim();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return "true".equalsIgnoreCase(text) ? 1 : 0;
        }
    }
}
