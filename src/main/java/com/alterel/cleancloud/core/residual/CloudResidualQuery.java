/*
 * Sends the md5 keys of packages to the cloud's /pkgs service in one request and writes each
 * answer back into its ResidualResult as a GroupStatus. Items are indexed by key so that answers
 * can be matched to them. Items without a key get a network error and are not sent. If the request
 * fails, every sent item gets a network error and the method returns false. Otherwise every sent
 * item gets errorCode 0, and the call is counted with its number of hits.
 */
package com.alterel.cleancloud.core.residual;

import android.content.Context;

import com.alterel.cleancloud.CleanCloudConfig;
import com.alterel.cleancloud.query.ChildResult;
import com.alterel.cleancloud.query.ResidualResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The package questions the caches could not answer, asked of the clean cloud (POST /pkgs by
 * the packages' md5). An answer: "id" package id, "t" result (1 leaves nothing, 3 leaves the
 * folders "d"). A package the cloud does not name comes back as result 1.
 */
class CloudResidualQuery extends ResidualNetQuery {

    CloudResidualQuery(Context context, CleanCloudConfig config) {
        super(context, config);
    }

    /** fills the items in place; false when the cloud could not be asked */
    public boolean queryResiduals(Collection items, ResidualHandler handler) {
        if (items == null || items.isEmpty()) {
            return false;
        }
        // A finished handler stops the query before any item is touched.
        if (handler != null && handler.isDone()) {
            return false;
        }
        long start = System.currentTimeMillis();
        Map<String, ResidualResult> byKey = new HashMap<String, ResidualResult>();
        JSONArray keys = new JSONArray();
        for (Object o : items) {
            ResidualResult item = (ResidualResult) o;
            QueryInnerData.CloudPathDigest digest = (QueryInnerData.CloudPathDigest) item.innerData;
            // Such items never reach the cloud, and they are left out of the count of keys sent.
            if (digest == null || digest.pkgKey == null) {
                item.errorCode = ERROR_NETWORK;
                continue;
            }
            item.queriedCloud = true;
            byKey.put(digest.pkgKey, item);
            keys.put(digest.pkgKey);
        }
        // A null result means the request failed as a whole; no item is filled from it.
        Map<String, JSONObject> answers = ask("/pkgs", keys);
        if (answers == null) {
            for (ResidualResult item : byKey.values()) {
                item.errorCode = ERROR_NETWORK;
            }
            count(byKey.size(), 0, System.currentTimeMillis() - start, ERROR_NETWORK);
            return false;
        }
        int hits = 0;
        for (Map.Entry<String, ResidualResult> entry : byKey.entrySet()) {
            ResidualResult item = entry.getValue();
            JSONObject answer = answers.get(entry.getKey());
            // An existing GroupStatus is reused, so any field not set below keeps its old value,
            // such as pkgId for a package the answer does not name.
            GroupStatus status = item.status != null ? item.status : new GroupStatus();
            item.status = status;
            item.errorCode = 0;
            item.resultSource = 1;
            item.expired = false;
            status.dirs = null;
            if (answer == null) {
                status.queryResult = 1;
                continue;
            }
            hits++;
            status.pkgId = answer.optInt("id");
            List<String> dirs = strings(answer.optJSONArray("d"));
            // An empty or missing "d" forces result 1 whatever "t" says; with folders, "t"
            // defaults to 3. Example: {"id":7,"d":["x/cache"]} gives result 3 and one ChildResult
            // for x/cache with pkgId 7.
            status.queryResult = dirs.isEmpty() ? 1 : answer.optInt("t", 3);
            if (!dirs.isEmpty()) {
                List<ChildResult> children = new ArrayList<ChildResult>();
                for (String dir : dirs) {
                    ChildResult child = new ChildResult();
                    child.dir = dir;
                    child.pkgId = status.pkgId;
                    children.add(child);
                }
                status.dirs = children;
            }
        }
        count(byKey.size(), hits, System.currentTimeMillis() - start, 0);
        return true;
    }
}
