package com.cmcm.ad.data.cache;

import android.text.TextUtils;

import com.cmcm.ad.data.contract.AdProvider;
import com.cmcm.ad.data.contract.AdProviderFactory;
import com.cmcm.ad.data.core.schedule.PreloadScheduler;
import com.cmcm.ad.data.preload2.AdMainLogic;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One AdMainLogic per placement, created and set up on the first request for it. Each new
 * placement is handed to the preload schedule.
 */
public class AdCacheManager implements AdProviderFactory {
    private final Map<String, AdMainLogic> slots = new HashMap<>();

    @Override
    public AdProvider create(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        AdMainLogic slot;
        synchronized (slots) {
            slot = slots.get(key);
            if (slot != null) {
                return slot;
            }
            slot = new AdMainLogic();
            slot.setPosId(key);
            slot.initialize();
            slots.put(key, slot);
        }
        PreloadScheduler.getInstance().preload(Collections.singletonList(key));
        return slot;
    }
}
