/*
 * Sends the md5 keys of folders to the cloud's /dirs service in one request and writes each answer
 * into its FileResult's FileStatus. Before sending, items without a key get a network error. When
 * limitFor gives a limit, folders are also capped per parent folder. If the request fails, every
 * sent item gets a network error and the method returns false. Otherwise each sent item gets
 * errorCode 0, folders the answer does not name become result 1, and the call is counted with its
 * number of hits.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.query.FileResult;
import com.alterel.cleancloud.query.FileStatus;
import com.alterel.cleancloud.query.ResidualDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folder questions the caches could not answer, asked of the clean cloud (POST /dirs by the
 * folders' md5). An answer: "id" folder id, "t" result (1 nothing, 2 owned by packages "p" and
 * patterns "rp", 3 holds sub-folders "d"), "c" clean type, "ct" content type, "cm" type, and the
 * words "n", "a", "ds". A folder the cloud does not name comes back as result 1.
 */
class LocalResidualQuery extends ResidualNetQuery {

    LocalResidualQuery(Context context, CleanCloudConfig config) {
        super(context, config);
    }

    /** fills the items in place; false when the cloud could not be asked */
    public boolean queryFiles(Collection items, FileListener listener) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        // A cancelled listener stops the query before any item is touched.
        if (listener != null && listener.isCancelled()) {
            return false;
        }
        long start = System.currentTimeMillis();
        Map<String, FileResult> byKey = new HashMap<String, FileResult>();
        Map<String, Integer> perParent = new HashMap<String, Integer>();
        JSONArray keys = new JSONArray();
        for (Object o : items) {
            FileResult item = (FileResult) o;
            QueryInnerData.PathDigest digest = (QueryInnerData.PathDigest) item.innerData;
            if (digest == null || digest.dirKey == null) {
                item.errorCode = ERROR_NETWORK;
                continue;
            }
            // A negative limit means no cap. The cap counts items per parent in the order the
            // collection yields them: with limit 2, a/x and a/y are sent and a/z gets
            // ERROR_LIMITED.
            int limit = limitFor(item.dirName);
            if (limit >= 0) {
                // The parent is everything before the last '/', so a capped dirName must contain a
                // slash; for "a/x" the parent is "a".
                String parent = item.dirName.substring(0, item.dirName.lastIndexOf('/'));
                int n = perParent.containsKey(parent) ? perParent.get(parent) : 0;
                if (n >= limit) {
                    item.errorCode = ERROR_LIMITED;
                    continue;
                }
                perParent.put(parent, n + 1);
            }
            byKey.put(digest.dirKey, item);
            keys.put(digest.dirKey);
        }
        Map<String, JSONObject> answers = ask("/dirs", keys);
        if (answers == null) {
            for (FileResult item : byKey.values()) {
                item.errorCode = ERROR_NETWORK;
            }
            count(byKey.size(), 0, System.currentTimeMillis() - start, ERROR_NETWORK);
            return false;
        }
        int hits = 0;
        for (Map.Entry<String, FileResult> entry : byKey.entrySet()) {
            FileResult item = entry.getValue();
            JSONObject answer = answers.get(entry.getKey());
            // An existing FileStatus is reused. A folder the answer does not name has its lists
            // cleared but keeps its earlier dirId, types and langInfo.
            FileStatus status = item.status != null ? item.status : new FileStatus();
            item.status = status;
            item.errorCode = 0;
            item.resultSource = 1;
            item.expired = false;
            if (answer == null) {
                status.queryResult = 1;
                status.pkgs = null;
                status.repkgs = null;
                status.dirs = null;
                continue;
            }
            hits++;
            status.dirId = answer.optInt("id");
            // Unlike the package query, "t" is taken as given, with default 1, even when "d" is
            // empty.
            status.queryResult = answer.optInt("t", 1);
            status.cleanType = answer.optInt("c");
            status.contentType = answer.optInt("ct");
            status.cmType = answer.optInt("cm");
            List<String> pkgs = strings(answer.optJSONArray("p"));
            List<String> repkgs = strings(answer.optJSONArray("rp"));
            List<String> dirs = strings(answer.optJSONArray("d"));
            // Empty lists are stored as null, never as empty lists, so readers test for null.
            status.pkgs = pkgs.isEmpty() ? null : new ArrayList<String>(pkgs);
            status.repkgs = repkgs.isEmpty() ? null : new ArrayList<String>(repkgs);
            status.dirs = dirs.isEmpty() ? null : new ArrayList<String>(dirs);
            // The words are set only when the answer carries at least one of them, and missing
            // ones become empty strings; otherwise an earlier langInfo is kept.
            if (answer.has("n") || answer.has("a") || answer.has("ds")) {
                ResidualDetail detail = new ResidualDetail();
                detail.name = answer.optString("n", "");
                detail.alert = answer.optString("a", "");
                detail.desc = answer.optString("ds", "");
                detail.langMissing = false;
                status.langInfo = detail;
            }
        }
        // Counts the keys sent, the hits and the elapsed milliseconds, with error 0.
        count(byKey.size(), hits, System.currentTimeMillis() - start, 0);
        return true;
    }
}
