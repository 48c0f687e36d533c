/*
 * Builds the cache download query. The constructor picks the backup or primary URL list from the
 * config and a command code from the base class's backup mode. encode turns the query entries into
 * a packet through CachePacketCodec. applyResult decodes the server reply with the response key
 * and writes results back into the same entries.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.CacheCloudQuery;
import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.base.BaseQueryCommand;
import com.alterel.cleancloud.core.base.NetworkAvailability;
import com.alterel.cleancloud.net.protocol.RequestParams;

import java.util.Collection;

class CacheDownloadCommand extends BaseQueryCommand
{
    public CacheDownloadCommand(Context context, CleanCloudConfig config)
    {
        super(context, config,
                CacheCloudConstants.DOWNLOAD_QUERY_TAG,
                config.useBackupUrls() ?  CacheCloudConstants.DOWNLOAD_QUERY_BACKUP_URLS : CacheCloudConstants.DOWNLOAD_QUERY_URLS);
        // Command 6 in backup mode, 5 otherwise; isBackupMode is read only after super has
        // received the chosen URL list.
        if (this.isBackupMode()){
            this.setCommand(6);
        } else {
            this.setCommand(5);
        }
    }

    @Override
    protected byte[] encode(RequestParams request, Collection entries, Object param)
    {
        return this.encodeRequest(request, entries, (CacheCloudQuery.ScanStopper) param);
    }

    /**
     * The scan stopper takes no part in encoding; only the entries and the request's command,
     * sequence, uid, sign and request key reach the packet.
     */
    protected byte[] encodeRequest(RequestParams request, Collection entries, CacheCloudQuery.ScanStopper param) {
        return CachePacketCodec.encodePacket(entries, request.command, request.sequence,
                request.uid, request.sign, request.requestKey);
    }


    @Override
    protected boolean applyResult(RequestParams request, Collection entries, NetworkAvailability.HttpResult result){
        return CachePacketCodec.decodeAndApply(result.responseData, request.responseKey, entries);
    }
}
