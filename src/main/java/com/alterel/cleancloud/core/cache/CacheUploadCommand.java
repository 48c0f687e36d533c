/*
 * Builds the cache upload query, mirroring the download command with upload tag, URLs and command
 * codes. The constructor chooses backup or primary URLs from the config and a command from backup
 * mode. encode hands the entries to CacheUploadPacketCodec, and applyResult decodes the reply with
 * the response key into the same entries.
 */
package com.alterel.cleancloud.core.cache;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.core.base.BaseQueryCommand;
import com.alterel.cleancloud.core.base.NetworkAvailability;
import com.alterel.cleancloud.net.protocol.RequestParams;

import java.util.Collection;

class CacheUploadCommand extends BaseQueryCommand
{
    public CacheUploadCommand(Context context, CleanCloudConfig config)
    {
        super(context, config,
            CacheCloudConstants.UPLOAD_QUERY_TAG,
            config.useBackupUrls() ?  CacheCloudConstants.UPLOAD_QUERY_BACKUP_URLS : CacheCloudConstants.UPLOAD_QUERY_URLS);
        // Command 8 in backup mode, 7 otherwise, distinct from the 6 and 5 used for download.
        if (this.isBackupMode()){
            this.setCommand(8);
        } else {
            this.setCommand(7);
        }
    }


    @Override
    protected byte [] encode(RequestParams request, Collection entries, Object param){
        return this.encodeRequest(request, entries,  (CacheManager.PendingCallback) param);
    }

    /**
     * The pending callback takes no part in encoding; only the entries and request fields reach
     * CacheUploadPacketCodec.
     */
    protected byte [] encodeRequest(RequestParams request, Collection entries, CacheManager.PendingCallback param)
    {
        return CacheUploadPacketCodec.encodePacket(entries, request.command, request.sequence,
                request.uid, request.sign, request.requestKey);
    }

    @Override
    protected boolean applyResult(RequestParams request, Collection entries, NetworkAvailability.HttpResult result){
        return CacheUploadPacketCodec.decodeAndApply(result.responseData, request.responseKey, entries);
    }

}
