package com.special.accountdetect;

import android.content.Context;

import com.special.accountdetect.util.PwnCache;
import com.special.accountdetect.util.PwnParentModel;
import com.special.accountdetect.util.SearchModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches saved search accounts against cached breach (PWN) data.
 */
public class BreachMatcher {

    /**
     * Match all saved search models against cached PWN data.
     * @return Map of SearchModel -> matched PwnParentModel (value null if no match),
     *         or null if no search models are stored
     */
    public static Map<SearchModel, PwnParentModel> matchBreachData(Context context) {
        // A null model list gives a null result rather than an empty map.
        List<SearchModel> models = PwnCache.getInstance(context).loadSearchModels();
        if (models == null) {
            return null;
        }

        Map<String, PwnParentModel> pwnMap = PwnCache.getInstance(context).loadPwnMap();
        Map<SearchModel, PwnParentModel> matchMap = new HashMap<>();

        for (SearchModel model : models) {
            // Models with a null key are left out of the result. A key with no cached entry is
            // kept and mapped to null.
            if (model.key != null) {
                PwnParentModel pwnModel = pwnMap.get(model.key);
                matchMap.put(model, pwnModel);
            }
        }
        return matchMap;
    }

    /**
     * Always true, so callers never skip matching.
     */
    public static boolean isSupported() {
        return true;
    }
}
