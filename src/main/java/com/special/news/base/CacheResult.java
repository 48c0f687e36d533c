/*
 * Builds a result from cached news. The first cached item that is still sticky goes in front of
 * the fresh items, unless they already contain it. create copies the merged list into the result's
 * own item list; fromCache is a separate flag that create leaves false.
 */
package com.special.news.base;

import com.special.news.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 对缓存的结果做进一步的加工
 */
public class CacheResult extends ResultBase {
	
	public static CacheResult create(List<NewsItem> scoreKeeper, List<NewsItem> cacheItems) {
		CacheResult out = new CacheResult();
		List<NewsItem> items = mergeResults(scoreKeeper, cacheItems);
		out.getItems().addAll(items);
		return out;
	}

	@Override
	public String toString() {
		String s = "";
		s += String.format("[查询结果|缓存] : %d \n", getCount());
		return s;
	}
	private boolean fromCache = false;

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	public boolean isFromCache() {
		return fromCache;
	}

	// ===========================================================================
	//
	// 结果合并的时候，缓存中第一条仍在有效期内的新闻若不在结果中，则放在最前面
	//
	// ===========================================================================
	private static List<NewsItem> mergeResults(List<NewsItem> items, List<NewsItem> cacheItems) {
		// Cached items are scanned in order: expired ones are skipped and the first unexpired one
		// ends the scan. The stick TTL is compared as epoch seconds, inclusive. Example: cache [A
		// expired, B live] with items [C, D] gives [B, C, D]; with items [C, B] it gives [C, B].
		List<NewsItem> result = new ArrayList<>();
		if (cacheItems != null) {
			for (int i = 0; i < cacheItems.size(); i++) {
				NewsItem stickyItem = cacheItems.get(i);
				// 结果中没有这条新闻，且有效期内，放置最前面
				if (!containsId(items, stickyItem) && 
						System.currentTimeMillis() / 1000 <= stickyItem.getStickTtl()) {
					result.add(stickyItem);
					break;
				} else if (System.currentTimeMillis() / 1000 <= stickyItem.getStickTtl()) {
					// 例外：结果中已经有这条新闻，且有效期内，不放置前面
					break;
				}
			}
		}
		result.addAll(items);
		return result;
	}

	/**
	 * Matches by content id, not object identity, so a cached copy and a fresh copy of the same
	 * news count as one.
	 */
	private static boolean containsId(List<NewsItem> items, NewsItem item) {
		for (NewsItem a : items) {
			if (a.getContentId().equals(item.getContentId())) {
				return true;
			}
		}
		return false;
	}

}
