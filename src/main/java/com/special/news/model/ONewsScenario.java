/*
 * Identifies a news scenario by four bytes in a big-endian ByteBuffer: byte 0 is zero, followed by
 * the tertiary, secondary and primary bytes. The id appears as an eight-digit hex string, which
 * keys content URIs, the scenario column of stored headers and the parcel form, and parse or setId
 * turn that string back into bytes. The factory methods fix the primary and secondary bytes to set
 * pairs and vary the tertiary byte. The content provider authority is the app package name, cached
 * in a static field on first use.
 */
package com.special.news.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.special.news.callback.LoadSource;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 场景对象
 */
public class ONewsScenario implements Parcelable {

    String sdkName;


    /**
     * 每个字节编码一个参数
     */
    ByteBuffer buffer = ByteBuffer.allocate(4);


    public ONewsScenario() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Example: create(1, 1, 0) stores bytes 00 00 01 01, so getHexId gives "0x00000101" and getId
     * gives "00000101".
     */
    public static ONewsScenario create(byte primary, byte secondary, byte tertiary) {
        ONewsScenario scenario = new ONewsScenario();
        scenario.buffer.put(0, (byte) 0);
        scenario.buffer.put(1, tertiary);
        scenario.buffer.put(2, secondary);
        scenario.buffer.put(3, primary);
        return scenario;
    }


    public String getHexId() {
        return String.format("0x%08x", buffer.asReadOnlyBuffer().getInt());
    }


    public byte getPrimary() {
        return buffer.get(3);
    }


    public byte getSecondary() {
        return buffer.get(2);
    }

    public byte getTertiary() {
        return buffer.get(1);
    }

    @Override
    public String toString() {
        return String.format("[Scenario %s | %s]", getHexId(), "ONLINE");
    }

    /**
     * 获取场景ID
     */
    public String getId() {
        return String.format("%08x", buffer.asReadOnlyBuffer().getInt());

    }

    public static ONewsScenario createDefault(byte index) {
        ONewsScenario scenario = ONewsScenario.create((byte) 1, (byte) 1, index);
        if (scenario == null)
            throw new NullPointerException("ONewsScenario can't be null (ONewsScenario create)");
        return scenario;
    }


    /**
     * Accepts the "0x"-prefixed form that getHexId produces; text Integer.decode cannot read
     * throws NumberFormatException.
     */
    public static ONewsScenario parse(String value) {
        ONewsScenario scenario = new ONewsScenario();
        scenario.setId(value);
        return scenario;
    }

    public void setId(String value) {
        // putInt moves the position to 4. flip then sets the limit to 4 and the position back to
        // 0, so the relative getInt in getHexId reads the value just stored.
        Integer intValue = Integer.decode(value);
        buffer.putInt(intValue);
        ((Buffer) buffer).flip();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds the hex id and then sdkName, and the private Parcel constructor reads
        // them back in that order.
        dest.writeString(getHexId());
        dest.writeString(sdkName);
    }

    public Uri buildScenarioUri(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.path("news/scenario");
        builder.authority(resolveAuthority(context));
        builder.appendQueryParameter("table", getHexId());
        return builder.build();
    }

    private String resolveAuthority(Context context) {
        // The first context that gets here fixes the authority for every scenario, and later
        // contexts are ignored. A null context throws only while nothing is cached.
        if (TextUtils.isEmpty(packageName)) {
            if (context == null)
                throw new NullPointerException("NewsUISdk Context is null,you must init NewsUISdk");
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public Uri buildBeforeUri(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.path("news/before");
        builder.authority(resolveAuthority(context));
        builder.appendQueryParameter("table", getHexId());
        return builder.build();
    }


    public Uri buildAfterUri(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.path("news/after");
        builder.authority(resolveAuthority(context));
        builder.appendQueryParameter("table", getHexId());
        return builder.build();
    }


    public Uri buildQueryUri(Context context, String group, String having, String order, String limit) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.path("news/scenario");
        builder.authority(resolveAuthority(context));
        builder.appendQueryParameter("table", getHexId());
        builder.appendQueryParameter("group", group);
        builder.appendQueryParameter("having", having);
        builder.appendQueryParameter("order", order);
        builder.appendQueryParameter("limit", limit);
        return builder.build();
    }


    public Uri buildAlbumUri(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("content");
        builder.authority(resolveAuthority(context));
        builder.path("news/album");
        builder.appendQueryParameter("table", getHexId());
        return builder.build();
    }


    public String resolveSdkName(LoadSource loadSource) {
        if (loadSource == null)
            throw new NullPointerException("NewsSdk is Null");
        // The scenario's own sdkName wins, and the source key is used only when none was set. A
        // null source throws even when sdkName is set.
        return null != sdkName ? sdkName : loadSource.getKey();
    }

    /**
     * Keeps the tertiary byte and sets the other two to 4: with tertiary 2 the result is
     * "0x00020404".
     */
    public ONewsScenario toNextScenario() {
        return ONewsScenario.create((byte) 4, (byte) 4, getTertiary());
    }


    public static ONewsScenario createWithType(byte type) {
        return ONewsScenario.create((byte) 5, (byte) 5, type);
    }


    public static List<ONewsScenario> createAll() {
        // index is read and then incremented, so the first pass adds index 0 and the second pass
        // sees 1 and stops. The list holds one scenario, "0x00000101".
        byte index = 0;
        List<ONewsScenario> onewsScenarios = new ArrayList<>();
        for (; ; ) {
            byte i = index++;
            if (i > 0)
                break;
            onewsScenarios.add(ONewsScenario.createDefault(i));
        }
        return onewsScenarios;
    }


    public static ONewsScenario createFallback() {
        // Bytes 00 ff 00 03 give the hex id "0x00ff0003".
        return ONewsScenario.create((byte) 3, (byte) 0, (byte) -1);
    }

    public ONewsScenario toLive() {
        return ONewsScenario.create((byte) 5, (byte) 5, getTertiary());
    }

    public static final Creator<ONewsScenario> CREATOR = new Creator<ONewsScenario>() {
        @Override
        public ONewsScenario createFromParcel(Parcel source) {
            return new ONewsScenario(source);
        }

        @Override
        public ONewsScenario[] newArray(int size) {
            return new ONewsScenario[size];
        }
    };



    private static String packageName;

    private ONewsScenario(Parcel in) {
        setId(in.readString());
        sdkName = in.readString();
    }
}
