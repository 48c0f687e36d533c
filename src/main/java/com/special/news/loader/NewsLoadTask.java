/*
 * Runs a batch of requests on ThreadPools, routing each one by its concrete type to a loader that
 * reads the NewsRepository cache, calls NewsService, or does both. Each per-request result is
 * folded into one ResultMerger through mergeFrom, in argument order, and onLoadResult and
 * onLoadFinished are overridable hooks around that merge. loadRemoteNews, loadRelatedNews,
 * loadEuroCup and loadAlbum check network availability first and return a no-network LoadResult
 * when offline. loadRemoteNews also consults the cached ResponseHeader for TTL and offset, and may
 * save the response back to the repository.
 */
package com.special.news.loader;

import com.cm.content.onews.logging.Logger2;
import com.special.concurrent.task.ThreadPools;
import com.special.news.base.BaseRequest;
import com.special.news.base.CacheResult;
import com.special.news.base.LoadResult;
import com.special.news.base.ResultBase;
import com.special.news.base.ResultMerger;
import com.special.news.channel.NetworkUtils;
import com.special.news.config.NewsSdk;
import com.special.news.http.NewsService;
import com.special.news.model.NewsItem;
import com.special.news.model.NewsResponse;
import com.special.news.model.ResponseHeader;
import com.special.news.storage.NewsRepository;

import java.util.List;

public class NewsLoadTask extends ThreadPools<BaseRequest, Integer, ResultMerger> {
	@Deprecated
	String placeholder    = "N/A";

	String channelId;

	String newsId;

	String albumId;

	public NewsLoadTask() {
		channelId = null;

		newsId = null;

		albumId = null;
	}

	@Override
	protected ResultMerger doInBackground(BaseRequest... submitLoads) {
		String logPrefix = "doInBackground: ";
		ResultMerger result = new ResultMerger();
		// Taken once before the loop, so every elapsed value below is measured from the start of
		// the batch, not from the start of each request.
		long timeStamp = System.currentTimeMillis();
		if (Logger2.debugEnabled) Logger2.logNewsList(logPrefix + timeStamp);
		for (BaseRequest base : submitLoads) {
			ResultBase requestResult = null;
			if (base instanceof CachedNewsRequest) {
				if (Logger2.debugEnabled) Logger2.logNewsList(logPrefix + "LOAD_CACHED");
				requestResult = loadCachedNews((CachedNewsRequest) base);
			}
			// Tested before RemoteLoader, which RelatedNewsRequest extends.
			else if (base instanceof RelatedNewsRequest) {
				if (Logger2.debugEnabled) Logger2.logNewsList(logPrefix + "LOAD_EUROCUP");
				requestResult = loadEuroCup((RelatedNewsRequest) base);
			}
			else if (base instanceof RemoteLoader) {
				if (Logger2.debugEnabled) Logger2.logNewsList(logPrefix + "LOAD_REMOTE");
				requestResult = loadRemoteNews((RemoteLoader) base);
				logElapsed(System.currentTimeMillis() - timeStamp);
				// Because timeStamp predates the loop, a 30 ms cached load followed by a 200 ms
				// remote load stamps this result with about 230 ms.
				requestResult.setTimestamp(System.currentTimeMillis() - timeStamp);
			}
			else if (base instanceof ChannelNewsRequest) {
				if (Logger2.debugEnabled) Logger2.logNewsList(logPrefix + "LOAD_RELATED");
				requestResult = loadRelatedNews((ChannelNewsRequest) base);
				logElapsed(System.currentTimeMillis() - timeStamp);
				requestResult.setTimestamp(System.currentTimeMillis() - timeStamp);
			}
			else if (base instanceof CachedAlbumRequest) {
				if (Logger2.debugEnabled) Logger2.logNewsList(logPrefix + "LOAD_CACHED_ALBUM");
				requestResult = loadCachedAlbum((CachedAlbumRequest) base);
			}
			else if (base instanceof RemoteNewsRequest) {
				if (Logger2.debugEnabled) Logger2.logNewsList(logPrefix + "LOAD_ALBUM");
				requestResult = loadAlbum((RemoteNewsRequest) base);
			}

			// The merge runs before the per-request hook, and both receive the same requestResult.
			result.mergeFrom(base, requestResult);
			if (Logger2.debugEnabled)
				Logger2.logNewsList(logPrefix + "onLoadResultInBackground==> size: " + result.getItems().size() + " reset:" + result.replace);
			onLoadResult(base, requestResult);
		}
		if (Logger2.debugEnabled)
			Logger2.logNewsList(logPrefix + "netload end ==>" + (System.currentTimeMillis() - timeStamp) + "ms");
		// The total batch time is set before onLoadFinished, so the hook sees it.
		result.setTimestamp(System.currentTimeMillis() - timeStamp);
		onLoadFinished(result);
		if (Logger2.debugEnabled)
			Logger2.logNewsList(logPrefix + "onLoadFinishedInBackground==>" + (System.currentTimeMillis() - timeStamp) + "ms");
		return result;
	}

	private void logElapsed(long val) {

	}

	/**
	 * Called once per batch after every request has been merged; the default only writes debug
	 * separator lines.
	 */
	protected void onLoadFinished(ResultMerger result) {
		if (Logger2.debugEnabled) Logger2.logNewsList("-----");
		if (Logger2.debugEnabled) Logger2.logNewsList("");
	}

	/**
	 * Called after each request's result is merged; the default only logs.
	 */
	protected void onLoadResult(BaseRequest base, ResultBase r) {
		if (Logger2.debugEnabled) Logger2.logNewsList(" * DONE");
	}

	/**
	 * Combines the cached items found after startIndex, up to count, with the scenario's sticky
	 * items into a CacheResult.
	 */
	public CacheResult loadCachedNews(CachedNewsRequest request) {
		long startTS = 0;
		if (Logger2.debugEnabled) startTS = System.currentTimeMillis();
		if (Logger2.debugEnabled) Logger2.logNewsList("[从缓存获取新闻]");
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + request, 2);
		List<NewsItem> consumeNews = NewsRepository.getInstance().queryNewsAfter(request.getScenario(), request.startIndex, request.getCount());
		CacheResult result = CacheResult.create(consumeNews, NewsRepository.getInstance().queryStickyNews(request.getScenario()));
		result.setScenario(request.getScenario());
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + result, 2);
		ResponseHeader header = NewsRepository.getInstance().queryHeader(request.getScenario());
		// setFromCache receives the cached header's expiry; when no header is cached, the flag is
		// not touched here.
		if (null != header) {
			result.setFromCache(header.isExpired());
		}
		if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_CACHED-> "
				+ (System.currentTimeMillis() - startTS) + "ms");
		return result;
	}

	/**
	 * Steps run in order: cache-first short-circuit, network check, TTL check, header offset,
	 * fetch, load-more adjustment, optional cache save, then the result.
	 */
	public static LoadResult loadRemoteNews(RemoteLoader request) {
		long startTS = 0;
		if (Logger2.debugEnabled) startTS = System.currentTimeMillis();
		LoadResult loadResult = new LoadResult();
		loadResult.setScenario(request.getScenario());
		// With insertAhead, a non-empty cache slice from start up to limit is returned without any
		// network call; an empty slice falls through to the remote fetch.
		if (request.isInsertAhead()) {
			if (Logger2.debugEnabled) Logger2.logNewsList("[优先获取本地缓存]");
			if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + request, 2);
			List<NewsItem> consumeNews = NewsRepository.getInstance().queryNewsAfter(request.getScenario(), request.start, request.limit);
			if (!consumeNews.isEmpty()) {
				loadResult.setItems(consumeNews);
				if (Logger2.debugEnabled)
					Logger2.logNewsLoaderAt("* 从缓存中获得 : " + consumeNews.size(), 2);
				if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_REMOTE ConsumeCachedFirst->"
						+ (System.currentTimeMillis() - startTS) + "ms");
				return loadResult;
			} else {
				if (Logger2.debugEnabled) Logger2.logNewsList("#缓存用尽#");
			}
		}
		boolean hasNet = NetworkUtils.isNetworkAvailable(NewsSdk.INSTAMCE.getContext());
		if (Logger2.debugEnabled) Logger2.logNewsList("[从服务端获取新闻] 网络: " + hasNet);
		// When offline, this returns before any header lookup or request is made.
		if (!hasNet) {
			if (Logger2.debugEnabled) Logger2.logNewsList("#再见,没有网络#");
			return new LoadResult().setNoNetwork();
		}
		ResponseHeader header = NewsRepository.getInstance().queryHeader(request.getScenario());
		// On a first load whose cached header has not expired, a request that has not loaded yet
		// gets a setExpired result with no fetch. Otherwise loadUpdate is called on it and the
		// fetch goes ahead.
		if (request.isFirstLoad() && null != header && !header.isExpired()) {
			if (Logger2.debugEnabled) Logger2.logNewsList("#TTL没过期: ");
			if (!request.isLoaded()) {
				return new LoadResult().setExpired();
			} else {
				request.loadUpdate();
			}
		}
		// The cached header's offset is passed to applyParam whenever a header exists, first loads
		// included.
		if (null != header) {
			request	.applyParam(header.getOffset());
		}
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + request, 2);
		NewsResponse news = requestNews(request);
		if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_REMOTE requestNews NET->"
				+ (System.currentTimeMillis() - startTS) + "ms");
		// Only a first load may reset the list
		if (!request.isFirstLoad()) {
			news.getHeader().withReset("0");
		}
		// onLoadMore is called only after the response has arrived, and only for non-first loads.
		if (!request.isFirstLoad()) {
			request.onLoadMore();
		}

		// A failure while saving is only logged; the fetched news is still returned.
		if (request.saveToCache) {
			try {
				if (request.isUseCache()) {
					NewsRepository.getInstance().saveNewsList(news, request);
					if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_REMOTE AsynSaveCache->"
							+ (System.currentTimeMillis() - startTS) + "ms");
				} else {
					NewsRepository.getInstance().saveNewsList(news,request);
					if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_REMOTE SaveCache->"
							+ (System.currentTimeMillis() - startTS) + "ms");
				}
			} catch (Exception e) {
				Logger2.logStackTrace(e.getStackTrace());
			}
		}

		loadResult	.setData(news);
		// This reads the header after the reset override above, so for a load-more it reflects the
		// forced value.
		loadResult.replace = news.getHeader().isReset();
		if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_REMOTE-> "
				+ (System.currentTimeMillis() - startTS) + "ms");
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + loadResult, 2);
		return loadResult;
	}

	/**
	 * Checks the network, then makes one fetch through requestRelatedNews. Nothing is read from or
	 * written to the cache, and the header's news type is copied onto the result.
	 */
	public static LoadResult loadRelatedNews(ChannelNewsRequest request) {
		long startTS = 0;
		if (Logger2.debugEnabled) startTS = System.currentTimeMillis();
		LoadResult loadResult = new LoadResult();
		loadResult.setScenario(request.getScenario());
		boolean hasNet = NetworkUtils.isNetworkAvailable(NewsSdk.INSTAMCE.getContext());
		if (Logger2.debugEnabled) Logger2.logNewsList("[从服务端获取新闻] 网络: " + hasNet);
		if (!hasNet) {
			if (Logger2.debugEnabled) Logger2.logNewsList("#再见,没有网络#");
			return new LoadResult().setNoNetwork();
		}

		NewsResponse news = requestRelatedNews(request);
		loadResult.setData(news);
		loadResult.setNewsType(news.getHeader());
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + loadResult, 2);
		if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_RELATED ->"
				+ (System.currentTimeMillis() - startTS) + "ms");
		return loadResult;
	}

	/**
	 * Has the same shape as loadRelatedNews, but fetches through requestEuroCup, which always
	 * sends prefetch as true.
	 */
	public static LoadResult loadEuroCup(RelatedNewsRequest request) {
		long startTS = 0;
		if (Logger2.debugEnabled) startTS = System.currentTimeMillis();
		LoadResult loadResult = new LoadResult();
		loadResult.setScenario(request.getScenario());
		boolean hasNet = NetworkUtils.isNetworkAvailable(NewsSdk.INSTAMCE.getContext());
		if (Logger2.debugEnabled) Logger2.logNewsList("[从服务端获取新闻] 网络: " + hasNet);
		if (!hasNet) {
			if (Logger2.debugEnabled) Logger2.logNewsList("#再见,没有网络#");
			return new LoadResult().setNoNetwork();
		}

		NewsResponse news = requestEuroCup(request);
		loadResult.setData(news);
		loadResult.setNewsType(news.getHeader());
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + loadResult, 2);
		if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_EUROPCUP ->"
				+ (System.currentTimeMillis() - startTS) + "ms");
		return loadResult;
	}

	/**
	 * Returns the cached children of the request's album id with no sticky list, and does no
	 * network or header check.
	 */
	public static CacheResult loadCachedAlbum(CachedAlbumRequest request) {
		long startTS = 0;
		if (Logger2.debugEnabled) startTS = System.currentTimeMillis();
		if (Logger2.debugEnabled) Logger2.logNewsList("[从缓存获取新闻]");
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + request, 2);
		List<NewsItem> consumeNews = NewsRepository.getInstance().queryNewsByParent(request.getScenario(), request.getAlbumId());
		CacheResult result = CacheResult.create(consumeNews, null);
		result.setScenario(request.getScenario());
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + result, 2);
		if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_CACHE_ALBUM ->"
				+ (System.currentTimeMillis() - startTS) + "ms");
		return result;
	}

	/**
	 * The cached children decide the lastUpdateTime sent with the album request. For example, if
	 * the first cached child reports time T, T is sent; a null or empty list sends "0".
	 */
	public static LoadResult loadAlbum(RemoteNewsRequest request) {
		long startTS = 0;
		if (Logger2.debugEnabled) startTS = System.currentTimeMillis();
		LoadResult loadResult = new LoadResult();
		loadResult.setScenario(request.getScenario());
		boolean hasNet = NetworkUtils.isNetworkAvailable(NewsSdk.INSTAMCE.getContext());
		if (Logger2.debugEnabled) Logger2.logNewsList("[从服务端获取新闻] 网络: " + hasNet);
		if (!hasNet) {
			if (Logger2.debugEnabled) Logger2.logNewsList("#再见,没有网络#");
			return new LoadResult().setNoNetwork();
		}

		List<NewsItem> consumeNews = NewsRepository.getInstance().queryNewsByParent(request.getScenario(), request.getKey());
		if (null != consumeNews && !consumeNews.isEmpty()) {
			request.setParam(consumeNews.get(0).getLastUpdateTime());
		} else {
			request.setParam("0");
		}
		NewsResponse news = fetchAlbum(request);
		// The response is written back only with forceRefresh, under the same key: updateNewsAsync
		// when the request uses the cache, otherwise replaceChildNews.
		if (request.forceRefresh) {
			if (request.isUseCache()) {
				NewsRepository.getInstance().updateNewsAsync(news, request.getKey());
			} else {
				NewsRepository.getInstance().replaceChildNews(news, request.getKey());
			}
		}
		loadResult.setData(news);
		if (Logger2.debugEnabled) Logger2.logNewsLoaderAt("" + loadResult, 2);
		if (Logger2.debugEnabled) Logger2.logNewsList("doInBackground: LOAD_ALBUM ->"
				+ (System.currentTimeMillis() - startTS) + "ms");
		return loadResult;
	}

	private static NewsResponse fetchAlbum(RemoteNewsRequest request) {
		// Uses requestNews, unlike requestNews(RemoteLoader) below, which goes through
		// requestNewsInternal.
		return NewsService.getInstance().requestNews(request.getScenario(), request.getRequest());
	}

	public static NewsResponse requestNews(RemoteLoader request) {
		// Passes the request's own prefetch flag, whereas requestEuroCup always passes true.
		return NewsService.getInstance().requestNewsInternal(request.getScenario(), request.getRequest(), request.isPrefetch());
	}

	public static NewsResponse requestRelatedNews(ChannelNewsRequest request) {
		return NewsService.getInstance().requestNews(request.getScenario(), request.getRequest());
	}

	public static NewsResponse requestEuroCup(RelatedNewsRequest request) {
		return NewsService.getInstance().requestNewsInternal(request.getScenario(), request.getRequest(), true);
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
