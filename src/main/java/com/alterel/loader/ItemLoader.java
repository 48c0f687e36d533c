/*
 * Interface for a loader that reports readiness, fills a list using a LookupMap config, and
 * exposes that config.
 */
package com.alterel.loader;

import com.alterel.collections.map.LookupMap;

import java.util.List;

public interface ItemLoader {
	
	boolean isReady();
	
	void fillItems(LookupMap config, List list);

    LookupMap getConfig();
}
