package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.CacheCloudQuery;
import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.support.util.HashUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the clean cloud where packages keep their cache (in packets of up to 255 packages, by the
 * md5 of each name), and tells it of packages it does not know.
 */
public class CacheManager {

    /** hears how an upload ended */
    public interface PendingCallback {
        void onUploadFinished(Collection pkgNames, boolean taken);
    }

    private final Context context;
    private final CleanCloudConfig config;

    public CacheManager(Context context, CleanCloudConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * The places the cloud gives for each package it knows (state 3); packages it knows nothing
     * of, and those of a packet that got no answer, are left out.
     */
    public Map<String, ItemGroups> query(Collection<String> pkgNames, CacheCloudQuery.ScanStopper stopper) {
        Map<String, ItemGroups> found = new HashMap<String, ItemGroups>();
        for (List<CacheCloudQuery.QueryData> packet : packets(pkgNames)) {
            if (stopper != null && stopper.isStopped()) {
                break;
            }
            if (!new CacheDownloadCommand(context, config).query(packet, stopper)) {
                continue;
            }
            for (CacheCloudQuery.QueryData entry : packet) {
                if (entry.errorCode == 0 && entry.result != null && entry.result.state == 3
                        && entry.innerData instanceof ItemGroups) {
                    found.put(entry.pkgName, (ItemGroups) entry.innerData);
                }
            }
        }
        return found;
    }

    /** sends the packages; true when the cloud took every packet */
    public boolean upload(Collection<String> pkgNames, PendingCallback callback) {
        boolean taken = true;
        for (List<CacheCloudQuery.QueryData> packet : packets(pkgNames)) {
            boolean ok = new CacheUploadCommand(context, config).query(packet, callback);
            for (CacheCloudQuery.QueryData entry : packet) {
                ok &= entry.errorCode == 0;
            }
            taken &= ok;
        }
        if (callback != null) {
            callback.onUploadFinished(pkgNames, taken);
        }
        return taken;
    }

    private static List<List<CacheCloudQuery.QueryData>> packets(Collection<String> pkgNames) {
        List<List<CacheCloudQuery.QueryData>> packets = new ArrayList<List<CacheCloudQuery.QueryData>>();
        List<CacheCloudQuery.QueryData> packet = new ArrayList<CacheCloudQuery.QueryData>();
        if (pkgNames != null) {
            for (String pkg : pkgNames) {
                if (pkg == null) {
                    continue;
                }
                CacheCloudQuery.QueryData entry = new CacheCloudQuery.QueryData();
                entry.pkgName = pkg;
                ItemGroups groups = new ItemGroups();
                groups.checksum = HashUtil.md5(pkg);
                entry.innerData = groups;
                entry.errorCode = -1;
                packet.add(entry);
                if (packet.size() == CacheCloudConstants.MAX_ENTRIES) {
                    packets.add(packet);
                    packet = new ArrayList<CacheCloudQuery.QueryData>();
                }
            }
        }
        if (!packet.isEmpty()) {
            packets.add(packet);
        }
        return packets;
    }
}
