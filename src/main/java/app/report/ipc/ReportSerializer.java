/*
 * Turns report events into framed binary packets: each packet is a block of common fields followed
 * by event-specific bytes, prefixed with a 13-byte header holding the total size, a sequence
 * number and a CRC32 of the body. One shared instance comes from getInstance. prepareEvent returns
 * early unless initialized is true, then looks up eventKey in eventTable; whether it finds a
 * definition decides which common-field path wrapPacket takes. serializeRecord writes fixed fields
 * for a few hard-coded indices, serializeByKey looks the layout up in eventTable, and both hand
 * their bytes to wrapPacket.
 */
package app.report.ipc;

import android.content.ContentValues;

import app.report.event.EventDef;
import app.report.util.ByteWriter;
import app.report.util.ConfigMap;
import app.report.util.Logger;
import com.cm.base.infoc.InfocManager;
import com.cm.base.infoc.config.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * 上报数据序列化(单例)
 */
public class ReportSerializer {
    public static ReportSerializer instance;
    /**
     * Common-field definition found by prepareEvent; when null, wrapPacket falls back to fields
     * read from InfocManager.callback.
     */
    public EventDef eventDef;
    /**
     * Written unchanged into every packet header; nothing here increments it.
     */
    public int seqNum;
    public boolean initialized;
    /**
     * Values encoded against eventDef as the common block of each packet; wrapPacket adds
     * timestamp and session entries to it in place.
     */
    public ContentValues commonValues;
    public String eventKey;
    public ConfigMap<String, EventDef> eventTable;

    public static ReportSerializer getInstance() {
        if (instance == null)
            synchronized (ReportSerializer.class) {
                if (instance == null)
                    instance = new ReportSerializer();
            }
        return instance;
    }

    /**
     * 预处理，从埋点表里获取公用字段定义
     * 启用随进程启动上传功能时，添加预置的公共数据
     */
    public void prepareEvent() {
        if (!initialized) {
            if (Logger.strict) throw new RuntimeException("init fail ,please check !");
            Logger.warn("DataParseHandler ,initJsonData fail");
            return;
        }
        if (eventTable != null) {
            // eventKey names the common-field entry in the table; a miss is logged and leaves
            // eventDef null.
            eventDef = eventTable.get(eventKey);
            if (eventDef == null) {
                Logger.error("公共字段获取为空，请检查时是否放入.dat文件，或者init时传入的publicName是否正确，" +
                        "如果只使用分析功能，不上报数据，可以忽略该条日志");
            }
        }
        // With auto start on, fields from the device-info callback are merged into the common
        // values, overwriting keys of the same name.
        if (InfocManager.autoStartEnabled) {
            if (this.commonValues != null) {
                if (InfocManager.callback != null)
                    this.commonValues.putAll(InfocManager.callback.toContentValues());
            }
        }
    }

    /**
     * 添加公用字段
     */
    public void addCommonValues(ContentValues values) {
        if (this.commonValues != null)
            this.commonValues.putAll(values);
    }

    /**
     * 按固定索引序列化单个表格数据
     */
    public byte[] serializeRecord(int index, ContentValues values) {
        if (!initialized) {
            if (Logger.strict)
                throw new RuntimeException("init fail ,请确保初始化后调用上报接口 !");
            Logger.warn("DataParseHandler ,initJsonData fail");
            return null;
        }
        try {
            // 动态数据
            ByteArrayOutputStream bsDyn = new ByteArrayOutputStream();
            // 事件索引
            bsDyn.write(InfocHelper.shortToBytes((short) index));
            byte[] bComBytes = null;
            switch (index) {
                case 83:
                    ByteWriter.writeString(bsDyn, values.getAsString("extra"));
                    break;
                case 84:
                    ByteWriter.writeString(bsDyn, values.getAsString("extra"));
                    break;
                case 85:
                    // The Integer and Long getters return boxed values, so a missing err_code or
                    // time unboxes null and throws; the catch below then makes the method return
                    // null.
                    bsDyn.write(InfocHelper.intToBytes(values.getAsInteger("err_code")));
                    ByteWriter.writeString(bsDyn, values.getAsString("msg"));
                    break;
                case 86:
                    ByteWriter.writeString(bsDyn, values.getAsString("activity_name"));
                    bsDyn.write(InfocHelper.longToBytes(values.getAsLong("resume_time")));
                    bsDyn.write(InfocHelper.longToBytes(values.getAsLong("pause_time")));
                    break;
                case 87:
                    ByteWriter.writeString(bsDyn, values.getAsString("expid"));
                    ByteWriter.writeString(bsDyn, values.getAsString("event"));
                    ByteWriter.writeString(bsDyn, values.getAsString("msg"));
                    break;
                default:
                    break;
            }
            bsDyn.flush();
            bsDyn.close();
            bComBytes = bsDyn.toByteArray();
            if (bComBytes == null) {
                Logger.error(index + "序列化失败");
                return null;
            }
            return wrapPacket(bComBytes);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * 动态列
     * 根据key 动态插入数据
     */
    public byte[] serializeByKey(String tableName, ContentValues values) {
        if (!initialized) {
            if (Logger.strict)
                throw new RuntimeException("init fail ,请确保初始化后调用上报接口 !");
            Logger.warn("DataParseHandler ,initJsonData fail");
            return null;
        }
        try {
            // A missing table means no layouts were loaded, so no event can be encoded by key.
            if (eventTable == null) {
                Logger.error("未检查到kfmt.dat文件，不可上报数据，" + tableName);
                return null;
            }
            EventDef eventDef = eventTable.get(tableName);
            if (eventDef == null) {
                Logger.error("埋点表中未找到" + tableName);
                return null;
            }
            byte[] bComBytes = ByteWriter.serialize(eventDef, values);
            if (bComBytes == null) {
                Logger.error(eventDef.eventKey + "序列化失败");
                return null;
            }
            // Only IOException is caught here, so other runtime exceptions from the lookup or
            // encoding reach the caller.
            return wrapPacket(bComBytes);
        } catch (IOException e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * 拼接公用字段与动态数据，并加上包头及CRC32校验
     */
    public final byte[] wrapPacket(byte[] dynBytes) throws IOException {
        byte[] cBytes = null;// 公用
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // Without a common-field definition the common block is built from DeviceInfo getters in a
        // fixed order instead.
        if (eventDef == null) {
            Logger.info("未解析成功.dat文件公共字段，将加载预置字段");
            try {
                DeviceInfo deviceInfo = InfocManager.callback;
                if (deviceInfo == null) {
                    Logger.info("初始化错误，预置字段数据为空");
                    return null;
                }
                // The device fields before the timestamp are encoded once and kept in
                // ByteWriter.cachedPrefix, so later calls reuse them even if the callback's values
                // change.
                if (ByteWriter.cachedPrefix == null) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    os.write(InfocHelper.shortToBytes((short) 1));
                    ByteWriter.writeString(os, deviceInfo.getCmid());
                    ByteWriter.writeString(os, deviceInfo.getAndroidId());
                    os.write(InfocHelper.shortToBytes(deviceInfo.getMcc()));
                    os.write(InfocHelper.shortToBytes(deviceInfo.getMnc()));
                    ByteWriter.writeString(os, deviceInfo.getSdkVersion());
                    os.write(InfocHelper.intToBytes(deviceInfo.getAppVersionCode()));
                    ByteWriter.writeString(os, deviceInfo.getChannel());
                    ByteWriter.writeString(os, deviceInfo.getLanguage());
                    ByteWriter.writeString(os, deviceInfo.getBrand());
                    ByteWriter.writeString(os, deviceInfo.getModel());
                    ByteWriter.writeString(os, deviceInfo.getTimezone());
                    ByteWriter.writeString(os, deviceInfo.getPackageName());
                    ByteWriter.writeString(os, deviceInfo.getOsVersion());
                    os.write(new byte[]{deviceInfo.getOs()});
                    os.write(InfocHelper.shortToBytes(deviceInfo.getApiLevel()));
                    ByteWriter.writeString(os, deviceInfo.getUid());
                    os.flush();
                    os.close();
                    ByteWriter.cachedPrefix = os.toByteArray();
                }
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(ByteWriter.cachedPrefix);
                // Timestamp and config cmid come after the cached prefix and are read from the
                // callback on every call.
                os.write(InfocHelper.intToBytes(deviceInfo.getTimestamp()));
                ByteWriter.writeString(os, deviceInfo.getConfigCmid());
                cBytes = os.toByteArray();
            } catch (IOException e) {
                Logger.logException(e);
                // An encoding failure leaves an empty common block, so the packet is still built
                // with only the dynamic bytes.
                cBytes = new byte[0];
            }
        } else {
            if (InfocManager.autoStartEnabled) {
                // Both times are Unix seconds cast to int, written into the shared commonValues,
                // so they persist into later packets until overwritten.
                commonValues.put("_uptime", (int) (System.currentTimeMillis() / 1000));
                commonValues.put("_sessionid", InfocClient.getInstance().sessionId);
            }
            if(InfocManager.multiProcessMode)
                commonValues.put("uptime", (int) (System.currentTimeMillis() / 1000));
            cBytes = ByteWriter.serialize(eventDef, commonValues);
        }

        if (cBytes == null) {
            Logger.error("公共字段为空，不能上报");
            return null;
        }
        // The body is common bytes then dynamic bytes; this is what the CRC covers and what the
        // header size counts.
        bs.write(cBytes);
        bs.write(dynBytes);
        bs.flush();
        int packSize = bs.size();
        byte[] pkg = bs.toByteArray();
        bs.close();

        CRC32 crc32 = new CRC32();
        try {
            crc32.update(pkg);
        } catch (Exception ex) {
            Logger.logException(ex);
            // A failed checksum is sent as 0 instead of aborting the packet.
            crc32 = null;
        }
        bs = new ByteArrayOutputStream();
        // 13 is the length of the header written below, counting a short as 2 bytes and an int as
        // 4: size 2, flag 1, seqNum 4, a short 2, CRC 4. A 50-byte body, for example, gives a size
        // field of 63.
        final int offset = 13;
        int size = packSize + offset;
        // The size covers the whole packet including the header, truncated to a short.
        bs.write(InfocHelper.shortToBytes((short) size));
        bs.write(new byte[]{1});
        bs.write(InfocHelper.intToBytes(seqNum));
        bs.write(InfocHelper.shortToBytes((short) 2));
        // The checksum covers only the body, not the header.
        if (crc32 != null)
            bs.write(InfocHelper.intToBytes((int) crc32.getValue()));
        else
            bs.write(InfocHelper.intToBytes(0));
        bs.write(pkg);
        bs.flush();
        byte[] bRet = bs.toByteArray();
        bs.close();
        return bRet;
    }
}
