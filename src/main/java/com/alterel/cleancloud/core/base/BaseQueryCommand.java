package com.alterel.cleancloud.core.base;

import android.content.Context;
import android.provider.Settings;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.net.protocol.RequestParams;
import com.alterel.cleancloud.support.util.HashUtil;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One kind of binary request to the clean cloud: the subclass encodes the entries into a packet
 * and applies the answer to them; this sends the packet to each address in turn until one
 * answers. The request is scrambled with the query key and the answer with the query secret.
 */
public abstract class BaseQueryCommand {
    private static final AtomicInteger sSequence = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFF));

    protected final Context context;
    protected final CleanCloudConfig config;
    private final String tag;
    private final String[] urls;
    private short command;

    protected BaseQueryCommand(Context context, CleanCloudConfig config, String tag, String[] urls) {
        this.context = context;
        this.config = config;
        this.tag = tag;
        this.urls = urls == null ? new String[0] : urls;
    }

    protected void setCommand(int command) {
        this.command = (short) command;
    }

    public short getCommand() {
        return command;
    }

    public String getTag() {
        return tag;
    }

    /** the backup addresses are in use */
    protected boolean isBackupMode() {
        return config != null && config.useBackupUrls();
    }

    protected abstract byte[] encode(RequestParams request, Collection entries, Object param);

    protected abstract boolean applyResult(RequestParams request, Collection entries, NetworkAvailability.HttpResult result);

    /** sends the entries; false when nothing could be encoded or no address answered */
    public boolean query(Collection entries, Object param) {
        if (entries == null || entries.isEmpty() || !NetworkAvailability.isAvailable(context)) {
            return false;
        }
        RequestParams request = newRequest();
        byte[] packet = encode(request, entries, param);
        if (packet == null) {
            return false;
        }
        for (String url : urls) {
            NetworkAvailability.HttpResult result = NetworkAvailability.post(url, packet, "application/octet-stream");
            if (result.isOk()) {
                return applyResult(request, entries, result);
            }
        }
        return false;
    }

    private RequestParams newRequest() {
        RequestParams request = new RequestParams();
        request.command = command;
        request.sequence = sSequence.incrementAndGet();
        String key = config == null ? CleanCloudConfig.DEFAULT_QUERY_KEY : config.getQueryKey();
        String secret = config == null ? CleanCloudConfig.DEFAULT_QUERY_SECRET : config.getQuerySecret();
        request.requestKey = key.getBytes(StandardCharsets.UTF_8);
        request.responseKey = secret.getBytes(StandardCharsets.UTF_8);
        byte[] device = HashUtil.md5(deviceId());
        request.uid = new byte[6];
        System.arraycopy(device, 0, request.uid, 0, 6);
        request.sign = HashUtil.md5(key + ":" + request.sequence + ":" + secret);
        return request;
    }

    private String deviceId() {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = null;
        }
        return id == null ? context.getPackageName() : id;
    }
}
