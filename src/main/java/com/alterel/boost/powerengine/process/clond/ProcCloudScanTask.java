/*
 * Runs the cloud stage of a process scan: for each ProcessModel in the setting it builds a status
 * bit code, reuses a cached cloud rule when the on-device cache still holds a valid one, and
 * otherwise packs a CmPackageStatus for a cloud query. Cached and queried rules then go through
 * startRuleProcess, where a ProcCloudRuleProcessor with its detectors and protector judges each
 * rule, and onProgress rewrites the matching model's white or black result, check state and clean
 * strategy. Per-package state is shared through a map from package-name MD5 to
 * InnerCloudQueryData, which rule processing and cache saving both read. Cloud rules that stay
 * valid are written back to ProcCloudCacheDB on a background thread after processing ends. In
 * async mode the cached rules are processed on the caller's thread and the cloud results later on
 * a worker thread, and when a worker is started only the later of the two passes reports
 * onScanFinish.
 */
package com.alterel.boost.powerengine.process.clond;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boost.powerengine.data.BoostResult;
import com.alterel.boost.powerengine.process.ProcScanUtil;
import com.alterel.boost.powerengine.process.ProcessModel;
import com.alterel.boost.powerengine.process.ProcessModel.ENUM_PKG_RESULT;
import com.alterel.boost.powerengine.process.ProcessResult;
import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB.AppCloudCacheData;
import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB.CacheTimeCfg;
import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB.CloudResponeData;
import com.alterel.boost.powerengine.process.clond.ProcCloudCacheDB.StatusCodeData;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.EXECUTE_TYPE;
import com.alterel.boost.powerengine.process.clond.ProcCloudDefine.InnerCloudQueryData;
import com.alterel.boost.powerengine.process.clond.ext.AudioAppProtector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudDynamicWhiteDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudExtAccountDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudExtCtrlDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudExtDownloadDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudExtLastUseTimeDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudExtNotiDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudExtPathDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudExtProcDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudExtSvcDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudForegroudSvcDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudRuleDefine.RuleResult;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudRuleProcessor;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudSysAudioDetector;
import com.alterel.boost.powerengine.process.clond.ext.ProcCloudSysVerDetector;
import com.alterel.boost.powerengine.process.ctrlrule.CtrlRuleDefine;
import com.alterel.boost.powerengine.process.ctrlrule.CtrlRuleUpdate;
import com.alterel.boost.powerengine.scan.BoostScanTask;
import com.alterel.sdk.cmpowercloudsdkjar.PowerSavingRulesQuery;
import com.alterel.sdk.cmpowercloudsdkjar.model.CmPackageRule;
import com.alterel.sdk.cmpowercloudsdkjar.model.CmPackageStatus;
import com.alterel.sdk.cmpowercloudsdkjar.model.CmRequestProtoJson;
import com.alterel.sdk.cmpowercloudsdkjar.model.CmResponseProtoJson;
import com.alterel.sdk.cmtalker.exception.BaseException;
import com.alterel.sdk.cmtalker.exception.ModelException;
import com.alterel.sdk.cmtalker.model.CmObject;
import com.alterel.sdk.cmtalker.model.CmObjectList;
import com.alterel.utilext.AppInfo;
import com.alterel.utilext.DownloadScanUtil;
import com.alterel.utilext.GetPkgSignatureHash;
import com.alterel.utilext.Md5Util;
import com.alterel.utilext.NetworkUtil;
import com.cm.PowerServiceClient;
import com.cmcm.boostsdk.core.util.thread.BackgroundThread2;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcCloudScanTask extends BoostScanTask<ProcCloudScanSetting> {
	private static final String AUTO_PROCESS_QUERY_INTERFACE = "bsai"; //开启自动处理才用
	/**
	 * Used only on retries: each retry picks an entry by elapsed realtime modulo the array length,
	 * and when the array holds no entries the query keeps a null base URL.
	 */
	private static final String[] BASE_URL_LIST = {
	};
	/**
	 * Handed to ProcCloudExtDownloadDetector; it is either taken from the setting or built in the
	 * constructor from the running process list.
	 */
	private DownloadScanUtil mDownloadScanUtil = null;
	/**
	 * Sampled once per internalScan and read later by getStatusCode, ProcCloudSysAudioDetector and
	 * AudioAppProtector, so internalScan must set it before any of those run.
	 */
	private boolean mbMusicActive = false;
	/**
	 * Package of the current media button receiver, or null when music is not active;
	 * getStatusCode compares it with each model's package.
	 */
	private String mstrAudioPkgName = null;
	/**
	 * Guards waitBatteryStats so the battery stats wait happens at most once per task, although
	 * getStatusCode may ask for it twice for every package.
	 */
	private boolean mbWaitedBatteryStats = false;
	private ProcCloudCacheDB mProcCloudCacheDB = null;
	private CtrlRuleUpdate mCtrlRuleUpdate = null;
	/**
	 * Passed to every onScanPreFinish and onScanFinish call; it stays null when the setting had no
	 * models, so listeners can receive null.
	 */
	private ProcessResult mProcessResult = null;
	/**
	 * Built on the first scan from the setting's cache timeout and died-time values, then reused
	 * by cache lookups and cache saves.
	 */
	private CacheTimeCfg mCacheTimeCfg = null;
	
	public ProcCloudScanTask(Context context,ProcCloudScanSetting setting) {
		super(context,setting);
		// When the setting brings no helper, a new one collects the downloading list from the
		// running process infos right here, so construction does that work on the caller's thread.
		if(setting.mDownloadScanUtil == null){
			mDownloadScanUtil = new DownloadScanUtil();
			mDownloadScanUtil.getDownloadingList(mContext, null, mSetting.mlistRunningAppProcInfos);
		} else{
			mDownloadScanUtil = setting.mDownloadScanUtil;
		}
		// The control rule updater exists only with a helper, a context and mbSupportCtrlRule set;
		// when it is null, onScanFinish and onProgress skip every control rule update.
		if(setting != null && setting.processHelper != null){
			if(context != null){
				if(setting.mbSupportCtrlRule){
					mCtrlRuleUpdate = new CtrlRuleUpdate(context, setting.processHelper, setting.mbAutoProcess);
				}
			}
			// mProcessResult wraps the same models that onProgress later changes, so the result
			// reported at finish carries the cloud verdicts.
			if(setting.mlistModels != null && setting.mlistModels.size() > 0){
				mProcessResult = new ProcessResult(setting.processHelper);
				mProcessResult.updateData(setting.mlistModels);
			}
		}
	}
	
	@Override
	public void scan(final IScanTaskCallback scanCallback) {
		// Wraps the caller's callback so the finish step can push control rules for the final
		// models before the caller sees them; start, progress and pre-finish are only forwarded.
		internalScan(new IScanTaskCallback(){
			@Override
			public void onScanStart() {
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "**************** start cloud scan ****************");
				}
				if(scanCallback != null){
					scanCallback.onScanStart();
				}
			}
			@Override
			public void onScanProgress(Object obj) {
				if(scanCallback != null){
					scanCallback.onScanProgress(obj);
				}
			}
			
			@Override
			public void onScanPreFinish(Object obj) {
				if(scanCallback != null){
					scanCallback.onScanPreFinish(obj);
				}
			}
			
			@Override
			public void onScanFinish(Object obj) {
				// Only models whose PCode is zero or below, or exactly 4, get blockbox control
				// rules; a model set to PCode 1 or 2 by onProgress is skipped here.
				if(mCtrlRuleUpdate != null && obj != null && obj instanceof ProcessResult){
					List<ProcessModel> listData = ((ProcessResult)obj).getData();
					if(listData != null){
						for(ProcessModel model : listData){
							if(model != null){
								if(model.getPCode() <= 0 || model.getPCode() == 4){
									mCtrlRuleUpdate.updateBlockboxCtrlRules(model);
								}
							}
						}
					}
				}
				if(scanCallback != null){
					scanCallback.onScanFinish(obj);
				}
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "**************** end cloud scan ****************");
				}
			}
		});
	}
	
	/**
	 * Reads the media button receiver component from system settings and returns its package only
	 * when music is active; an empty or unparsable setting, or any exception, yields null.
	 */
	private String getCurrentMusicPkgName(Context context, boolean bMusicActive){
		String endpoing = null;
		if(bMusicActive){
			try {
				String eventService = Settings.System.getString(context.getContentResolver(), "media_button_receiver");
				if (!TextUtils.isEmpty(eventService)) {
					ComponentName mediaComp = ComponentName.unflattenFromString(eventService); 
					if (null != mediaComp) {
						endpoing = mediaComp.getPackageName();
					}
				}
			} catch (Exception e) {
				endpoing = null;
			}
		}
		return endpoing;
	}

	
	/**
	 * Each early return here reports pre-finish and finish with mProcessResult, so callers get a
	 * finish signal even when nothing was matched or queried.
	 */
	private void internalScan(final IScanTaskCallback scanCallback) {
		if(scanCallback != null){
			scanCallback.onScanStart();
		}
		
		if (mContext == null || mSetting == null || mSetting.mlistModels.size() <= 0) {
			if(scanCallback != null){
				scanCallback.onScanPreFinish(mProcessResult);
				scanCallback.onScanFinish(mProcessResult);
			}
			return;
		}
		final List<ProcessModel> listModels = mSetting.mlistModels;
	
		if(mProcCloudCacheDB == null){
			mProcCloudCacheDB = ProcCloudCacheDB.getInst(mContext, mSetting.uriString);
		}
		if(mCacheTimeCfg == null){
			mCacheTimeCfg = mProcCloudCacheDB.generateCacheTimeCfg(mSetting.mlCloudCacheTimeOutMS, mSetting.mlCloudCacheDiedTimeMS);
		}
		
		// Without network the scan still goes on when the cache has entries; only no network
		// together with a disabled or empty cache ends it here.
		boolean bNetworkAvailable = NetworkUtil.IsNetworkAvailable(mContext);
		final HashMap<String,AppCloudCacheData> mapAppCloudCache = mSetting.mbUseCache ? mProcCloudCacheDB.queryCache(null, false, true, mCacheTimeCfg) : null;
		if(!bNetworkAvailable && (mapAppCloudCache == null || mapAppCloudCache.size() <= 0)){
			if(scanCallback != null){
				scanCallback.onScanPreFinish(mProcessResult);
				scanCallback.onScanFinish(mProcessResult);
			}
			return;
		}
		
		// When the realtime API client reports itself available, bit 60 is added to every status
		// code in getStatusCode.
		boolean bSupportRT = false;
		if(mSetting.mRTApiClient != null){
			bSupportRT = mSetting.mRTApiClient.isAvailable();
		}
		Map<String, AppInfo> mapAppInfo = mSetting.mmapAppInfo;
		final CmObjectList<CmPackageStatus> listStatus = CmObject.Factory
				.createList(CmPackageStatus.class);
		final CmObjectList<CmPackageRule> listRuleCache = CmObject.Factory
				.createList(CmPackageRule.class);
		
		// Music state and the audio package are sampled once and reused for every package in the
		// loop below.
		mbMusicActive = NetworkUtil.isMusicActive(mContext);
		
		mstrAudioPkgName = getCurrentMusicPkgName(mContext, mbMusicActive);
	
		final HashMap<String,InnerCloudQueryData> mapPkgStatusData = new HashMap<String,InnerCloudQueryData>();
		long lGcmTime = System.currentTimeMillis();
		// Built once per scan and matched for each package in getStatusCode; the debug log shows
		// how long construction took.
		GcmBroadcastQuery gcmBroadcastQuery = new GcmBroadcastQuery(mContext);
		if(ProcCloudDefine.DEBUG){
			Log.d("cm_power_cloud", "    gcm query time: " + (System.currentTimeMillis() - lGcmTime));
		}
		GetPkgSignatureHash getPkgSignatureHash = null;
		// For each model the loop either uses a valid, fresh cached rule and moves on, uses a
		// valid but out-of-date cached rule and also queues a cloud query, or queues a cloud query
		// only. The map key is the package-name MD5, so in the out-of-date case the query entry
		// with mbCache false replaces the cached one.
		for (ProcessModel model : listModels) {
			if(null != model && !TextUtils.isEmpty(model.getPkgName())){
				final String strMD5 = Md5Util.getStringMd5(model.getPkgName());
				if(!TextUtils.isEmpty(strMD5)){
					AppInfo appInfo = mapAppInfo == null ? null : mapAppInfo.get(model.getPkgName());
					
					// A last open time of 0 means unknown; it feeds both the cache validity check
					// and the seconds-since-open field of the query.
					long lLastOpenSysTimeMS = appInfo == null ? 0 : appInfo.getLastOpenTime();
					long lSCode = getStatusCode(mstrAudioPkgName,model, gcmBroadcastQuery, bSupportRT);
					// The cache is looked up by package and status code together, so the same app
					// under a different code, for example one that has started playing audio,
					// misses the cache.
					CacheLookupResult cacheLookupResult = getInnerCache(model, lSCode, mapAppCloudCache, true);
					String objStr = cacheLookupResult == null ? null : cacheLookupResult.responseJson;
					if(!TextUtils.isEmpty(objStr)){
						JSONObject json = null;
						try {
							json = new JSONObject(objStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(json != null){
							CmPackageRule rule = CmObject.Factory.create(json, CmPackageRule.class);
							if(rule != null){
								if(checkCacheValidDependAppStart(model.getPkgName(),rule, lLastOpenSysTimeMS, cacheLookupResult)){
									// With mbApplyCacheRule false a valid cached rule still marks
									// the package as cached and can still skip the cloud query,
									// but the rule itself is never processed.
									if(mSetting.mbApplyCacheRule){
										listRuleCache.add(rule);
									}
									InnerCloudQueryData data = new InnerCloudQueryData();
									data.mModel = model;
									data.mStatus = null;
									data.mbCache = true;
									data.mlLastOpenSysTimeMS = lLastOpenSysTimeMS;
									mapPkgStatusData.put(strMD5, data);
									if(ProcCloudDefine.DEBUG){
										Log.d("cm_power_cloud", "    power_cloud_cache:" + (model.getPkgName() == null ? "null" : model.getPkgName()) 
												 + ",json:" + rule.getInnerJSONObject().toString() + ", out_of_date:" + (cacheLookupResult != null && cacheLookupResult.outOfDate) 
												 + ", applycache:" + mSetting.mbApplyCacheRule + ", scode:" + lSCode + "，pkg_status:" + model.getPkgStatus());
										
									}
									
									// A valid and fresh cached rule means this package is not
									// queried.
									if(cacheLookupResult == null || !cacheLookupResult.outOfDate){
										continue;
									}
								}
							}
						}
					}
					// With EXECUTE_TYPE.NOT nothing is queued, so only cached rules can be
					// processed.
					if(mSetting.mQueryCloud != EXECUTE_TYPE.NOT){
						// The signature helper is created only when some package actually needs a
						// query.
						if(null == getPkgSignatureHash){
							getPkgSignatureHash = new GetPkgSignatureHash(mContext);
						}
						CmPackageStatus status = toCmPackageStatus(strMD5,
								getPkgSignatureHash
										.calcCertMd5(model.getPkgName()),
								model, lSCode, lLastOpenSysTimeMS);
						if(null != status){
							listStatus.add(status);
							InnerCloudQueryData data = new InnerCloudQueryData();
							data.mModel = model;
							data.mStatus = status;
							data.mbCache = false;
							data.mlLastOpenSysTimeMS = lLastOpenSysTimeMS;
							mapPkgStatusData.put(strMD5, data);
							if(ProcCloudDefine.DEBUG){
								Log.d("cm_power_cloud", "    power_cloud_item:" + (model.getPkgName() == null ? "null" : model.getPkgName()) 
										 + ",queryjson:" + status.getInnerJSONObject().toString() + ", out:" + (cacheLookupResult != null && cacheLookupResult.outOfDate) + ", scode:" + lSCode
										 + "，pkg_status:" + model.getPkgStatus());
							}
						}
					}
				}
			}
		}
		
		if(mSetting.mQueryCloud == EXECUTE_TYPE.ASYNC){
			final Object asyncLock = new Object();
			// Without queued statuses needFinishNum is 1 and the cached pass alone finishes. With
			// a worker it is 2: normally the main pass counts to 1 and the worker to 2 and reports
			// finish; if the worker gives up waiting first, the main pass is the one that reaches
			// 2.
			final boolean finalbNeedStartThread = listStatus.size() > 0;
			final AtomicInteger callbackFlag = new AtomicInteger(0);
			final int needFinishNum = finalbNeedStartThread ? 2: 1;
			if(finalbNeedStartThread){
				Thread cloudQueryThread = new Thread("power_async_cloud"){
					@Override
					public void run() {
						CmObjectList<CmPackageRule> rule = newPowerCloudQueryX(listStatus);
						// With mbOnlySaveCache the rule list is null, so startRuleProcess takes
						// its early path, skips processing and hands the whole cloud result to
						// asyncSaveCloudCache.
						final CmObjectList<CmPackageRule> listRuleResulttemp = mSetting.mbOnlySaveCache ? null : rule;
						long lWaitTime = 0;
						// wait up to 60s for the cache rules to be processed first
						while(callbackFlag.get() != 1 && lWaitTime < 60000){
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							lWaitTime += 100;
						}
						boolean bFinish = false;
						// The lock makes the increment and the matching startRuleProcess call one
						// step, so whichever pass sees needFinishNum is the one that sends finish.
						synchronized(asyncLock){
							if(callbackFlag.incrementAndGet() == needFinishNum){
								bFinish = true;
							}
							startRuleProcess(listRuleResulttemp,rule,mapPkgStatusData,scanCallback, bFinish);
							if(ProcCloudDefine.DEBUG){
								Log.d("cm_power_cloud", "    proc cloud task, power_async_cloud, finish:" + bFinish + ",only save cache : " + mSetting.mbOnlySaveCache);
							}
						}
					}
					
				};
				cloudQueryThread.start();
			}
			boolean bFinish = false;
			synchronized(asyncLock){
				if(callbackFlag.incrementAndGet() == needFinishNum){
					bFinish = true;
				}
				Log.e(getClass().getSimpleName(), "=========================2 " + "null");
				// Cached rules pass null as the save list, so nothing from this pass is written
				// back to the cache.
				startRuleProcess(listRuleCache,null,mapPkgStatusData,scanCallback, bFinish);
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "    proc cloud task, finish:" + bFinish + ", start_thread:" + finalbNeedStartThread);
				}
			}
		} else{
			// SYNC queries the cloud on this thread while NOT leaves the result null. The merged
			// list drops cached rules the cloud also answered, and passing the cloud list as the
			// save list makes only cloud rules eligible for saving.
			final CmObjectList<CmPackageRule> listRuleResult = 
					(mSetting.mQueryCloud == EXECUTE_TYPE.SYNC) ? newPowerCloudQueryX(listStatus) : null;
			startRuleProcess(getAllDealPkgRules(listRuleCache, listRuleResult),listRuleResult,mapPkgStatusData,scanCallback, true);
		}
	}
	
	/**
	 * Returns false when the lookup has no positive cache time. If the dependency flag for the
	 * rule's kind is set (P equal to 1 uses the white flag, anything else the black one), the
	 * cache is rejected when the last open time is 0 or below, or at or after the cache time:
	 * cached at 1000 and opened at 1500 is invalid, opened at 900 is valid. An exception reading P
	 * leaves it invalid.
	 */
	private boolean checkCacheValidDependAppStart(String strPkg,CmPackageRule rule, long lAppLastOpenTime, CacheLookupResult cacheLookupResult){
		boolean bValid = false;
		if(mSetting != null && rule != null && cacheLookupResult != null && cacheLookupResult.sysTimeMS > 0){
			boolean bWhite = false;
			boolean bExcept = false;
			if(mSetting.mbBlackCacheDependAppStart || mSetting.mbWhiteCacheDependAppStart){
				try {
					bWhite = rule.getP() == 1;
					if(((bWhite && mSetting.mbWhiteCacheDependAppStart) || (!bWhite && mSetting.mbBlackCacheDependAppStart)) 
							&& (lAppLastOpenTime <= 0 || lAppLastOpenTime >= cacheLookupResult.sysTimeMS)){
						bValid = false;
					} else{
						bValid = true;
					}
				} catch (BaseException e) {
					e.printStackTrace();
					bExcept = true;
				} catch (ArrayIndexOutOfBoundsException e){
					bExcept = true;
				}
			} else{
				bValid = true;
			}
			if(ProcCloudDefine.DEBUG){
				Log.d("cm_power_cloud", "    power_cloud_cache, depend appstart:" + bValid + ", pkg:" + (strPkg == null ? "null" : strPkg) 
						 + ", check_b:" + mSetting.mbBlackCacheDependAppStart + ", check_w:" + mSetting.mbWhiteCacheDependAppStart + ", white_s:" + bWhite 
						 + ", excep:" + bExcept + ", lastopentime:" + lAppLastOpenTime);
			}
		} else{
			if(ProcCloudDefine.DEBUG){
				Log.d("cm_power_cloud", "    power_cloud_cache, depend appstart:" + bValid + ", pkg:" + (strPkg == null ? "null" : strPkg));
			}
		}
		return bValid;
	}
	
	/**
	 * Matches the package name against each rule's M value ignoring case; rules whose M cannot be
	 * read are skipped, and an empty name or empty list gives false.
	 */
	private boolean findPkgRule(String strPkgName, CmObjectList<CmPackageRule> listRules){
		boolean bFind = false;
		if(!TextUtils.isEmpty(strPkgName) && listRules != null && listRules.size() > 0){
			for(CmPackageRule rule : listRules){
				String strRule = null;
				try {
					if(rule != null){
						strRule = rule.getM();
					}
				} catch (BaseException e) {
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e){
				}
				if(!TextUtils.isEmpty(strRule) && strRule.equalsIgnoreCase(strPkgName)){
					bFind = true;
					break;
				}
			}
		}
		return bFind;
	}
	
	/**
	 * Builds cached rules first, then every non-null cloud rule; a cached rule is dropped when its
	 * M is empty or a cloud rule has the same M ignoring case. For cached a and b with cloud B and
	 * c the result is a, B, c.
	 */
	private CmObjectList<CmPackageRule> getAllDealPkgRules(CmObjectList<CmPackageRule> listNull, CmObjectList<CmPackageRule> listData){
		final CmObjectList<CmPackageRule> listRuleResult = CmObject.Factory
				.createList(CmPackageRule.class);
		if(listNull != null){
			CmObjectList<CmPackageRule> listTemp = CmObject.Factory
					.createList(CmPackageRule.class);
			for (CmPackageRule rule : listNull) {	
				String pkg = null;
				if(rule != null){
					try {
						pkg = rule.getM();
					} catch (BaseException e) {
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e){
					}
				}
				if(TextUtils.isEmpty(pkg)){
					continue;
				}
				if(findPkgRule(pkg, listData)){
					if(ProcCloudDefine.DEBUG){
						Log.d("cm_power_cloud", "    remove_cache:" + pkg);
					}
					continue;
				}
				listTemp.add(rule);
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "    keep_cache:" + pkg);
				}
			}
			for(CmPackageRule rule : listTemp){
				if(rule != null){
					listRuleResult.add(rule);
				}
			}
		}
		if(listData != null){
			for(CmPackageRule rule : listData){
				if(rule != null){
					 listRuleResult.add(rule);
				}
			}
		}
		return listRuleResult;
	}
	
	/**
	 * Returns null for null input and also for an empty list, since the result list is only
	 * created when there are statuses; otherwise it returns a list that may be empty when every
	 * batch fails.
	 */
	private CmObjectList<CmPackageRule> newPowerCloudQueryX(
			final CmObjectList<CmPackageStatus> listStatus) {
		if (null == listStatus) {
			return null;
		}
		CmObjectList<CmPackageRule> listRuleResult = null;
		int nSize = listStatus.size();
		if (listStatus.size() > 0) {
			listRuleResult = CmObject.Factory
					.createList(CmPackageRule.class);
			short mcc = getMCC();
			String lan = getLanguage().toLowerCase();
			String uuid = mSetting.uuid;
			String versionCode = Integer.toString(mSetting.versionCode);
			CmObjectList<CmPackageStatus> listTemp = CmObject.Factory
					.createList(CmPackageStatus.class);
			int nDelta = 0;
			// query in batches of 64 packages
			for (int i = 0; i < nSize; i++) {
				CmPackageStatus status = listStatus.get(i);
				listTemp.add(status);
				nDelta++;
				if (nDelta == 64 || (i + 1 == nSize)) {
					CmResponseProtoJson rule = newPowerCloudQuery(
						mcc,
						lan,
						uuid, 
						versionCode,
						listTemp);
					if (null != rule) {
						// A batch with a null response adds nothing, and a ModelException while
						// adding drops that batch's rules; later batches still run.
						CmObjectList<CmPackageRule> listR = rule.getS();
						if (null != listR) {
			                try {
								listRuleResult.addAll(listR);
							} catch (ModelException e){
								e.printStackTrace();
					            if (ProcCloudDefine.DEBUG) {
					            	String error = e.toString();
					                Log.d("cm_power_cloud", "    power_cloud_after_bugbug:" + (error == null ? "" : error));
					            }
			                }
						}
						if (ProcCloudDefine.DEBUG) {
							Log.d("cm_power_cloud",
									"    power_cloud_after:" + nDelta + ", allSize:" + nSize + ","
											+ rule.getInnerJSONObject().toString());
						}
					}
					nDelta = 0;
					listTemp = CmObject.Factory
							.createList(CmPackageStatus.class);
				}
			}
		}

		return listRuleResult;

	}
	
	/**
	 * Sends one batch together with a manufacturer_model string and the SDK level, and returns
	 * null for empty input, a missing setting or a query that ends in failure.
	 */
	private CmResponseProtoJson newPowerCloudQuery(
			short mcc, 
			String language, 
			String uuid,
			String versionCode, 
			CmObjectList<CmPackageStatus> packages) {
		CmResponseProtoJson res = null;
		if (null == packages || packages.size() <= 0 || null == mSetting) {
			return res;
		}
		CmRequestProtoJson request = CmObject.Factory
				.create(CmRequestProtoJson.class);
		request.setPs(packages);
		request.setM(SystemProperties.get("ro.product.manufacturer",
				"unknownManufacturer")
				+ "_"
				+ SystemProperties.get("ro.product.model", "unknownModel"));
		request.setA(Build.VERSION.SDK_INT);
		
		
		if(ProcCloudDefine.DEBUG){
			Log.d("cm_power_cloud", "    power_cloud_before, c_timeout:" + mSetting.mnConnectTimeOutMS 
					+ ", r_timeout:" + mSetting.mnReadDatTimeOutMS + ", timeout_retry:" + mSetting.mbRetryIfTimeOut
					+ ", js:" + request.getInnerJSONObject().toString());
		}
		String strQueryInterface = null;
		// The auto-process interface name is passed only when mbAutoProcess is set; otherwise the
		// query library gets null.
		if(mSetting.mbAutoProcess){
			strQueryInterface = AUTO_PROCESS_QUERY_INTERFACE;
		}
		int nErrorCode = 0;
		long lStartTime = 0;
		int nBaseUrlIdx = -1;

		int retry_count = 0;
		// The first attempt passes a null base URL; retries pick one from BASE_URL_LIST. Every
		// attempt, successful or not, is timed and reported before the loop returns or goes on.
		do {
			try {
				lStartTime = SystemClock.elapsedRealtime();
				nBaseUrlIdx = -1;
				String strBaseUrl = null;
				if(retry_count >= 1){
					if(BASE_URL_LIST != null && BASE_URL_LIST.length > 0){
						nBaseUrlIdx = (int) (SystemClock.elapsedRealtime() % BASE_URL_LIST.length);
						if(nBaseUrlIdx >= 0 && nBaseUrlIdx < BASE_URL_LIST.length){
							strBaseUrl = BASE_URL_LIST[nBaseUrlIdx];
						}
					}
				}
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "    power_cloud_before, base_url:" + (strBaseUrl == null ? "null" : strBaseUrl) 
							+ ", query_i:" + (strQueryInterface == null ? "null" : strQueryInterface)
							+ ", idx:" + nBaseUrlIdx
							+ ", retry_count:" + retry_count+", auto_process:"+mSetting.mbAutoProcess);
				}
				res = PowerSavingRulesQuery.newPowerCloudQuery3(
						mSetting.channelId,
						mSetting.channelKey,
						mcc, 
						language, 
						uuid, 
						versionCode, 
						request,
						mSetting.mnConnectTimeOutMS, 
						mSetting.mnReadDatTimeOutMS,
						strBaseUrl,
						strQueryInterface);
				reportQueryTime(lStartTime, 0, packages.size(), retry_count, nBaseUrlIdx);
				return res;
			} catch (BaseException e) {
				nErrorCode = e.getExceptionRet();
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "    Buggy " + nErrorCode);
				}
				e.printStackTrace();
				// These codes end the query at once with no retry.
				if (20002 == nErrorCode
						|| 20021 == nErrorCode
						|| 20022 == nErrorCode
						|| 20023 == nErrorCode
						|| 20024 == nErrorCode
						|| 404 == nErrorCode) {
					reportQueryTime(lStartTime, nErrorCode, packages.size(), retry_count, nBaseUrlIdx);
					return res;
				}
				// These two codes are retried only when mbRetryIfTimeOut is set; otherwise the
				// query ends here.
				if ((20005 == nErrorCode || 20001 == nErrorCode) && !mSetting.mbRetryIfTimeOut) {
					reportQueryTime(lStartTime, nErrorCode, packages.size(), retry_count, nBaseUrlIdx);
					return res;
				}

				// A failure carrying code 0 is reported as -1, so the report never shows a failed
				// attempt with the success code.
				if(nErrorCode == 0){
					nErrorCode = -1;
				}
				reportQueryTime(lStartTime, nErrorCode, packages.size(), retry_count, nBaseUrlIdx);
				// With mnRetryCount of 2, attempts 0, 1 and 2 run; after the third failure
				// retry_count is 3, which exceeds 2, and null is returned.
				retry_count++;
				if(retry_count > mSetting.mnRetryCount){
					return res;
				}
			}  
		} while (true);
	}
	
	/**
	 * Skipped when the setting has no reportData; a negative elapsed time is clamped to 0.
	 */
	private void reportQueryTime(long lStartTime, int nErrorCode, int nCount, int nTryCount, int nBaseUrlIdx){
		if(mSetting.reportData == null){
			return;
		}
		long lDelta = SystemClock.elapsedRealtime() - lStartTime;
		if(lDelta < 0){
			lDelta = 0;
		}
		mSetting.reportData.reportData(nErrorCode, nCount, lDelta, nTryCount, nBaseUrlIdx);
	}

	/**
	 * listRules are the rules to judge, and listCacheData holds the rules that may be saved
	 * afterwards. With no rules or no package entries, processing is skipped, finish is reported
	 * only if bNeedFinish, and listCacheData is still offered for saving.
	 */
	private void startRuleProcess(final CmObjectList<CmPackageRule> listRules, 
											final CmObjectList<CmPackageRule> listCacheData, 
											final HashMap<String,InnerCloudQueryData> mapPkgStatusData, 
											final IScanTaskCallback callback,
											final boolean bNeedFinish){
		
		if(mSetting == null || listRules == null || listRules.size() <= 0 || mapPkgStatusData == null || mapPkgStatusData.size() <= 0){
			if(callback != null && bNeedFinish){
				callback.onScanPreFinish(mProcessResult);
				callback.onScanFinish(mProcessResult);
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "    power_process_end_null: " + bNeedFinish);
				}
			}
			asyncSaveCloudCache(listCacheData,mapPkgStatusData);
			return;
		}
		final CmObjectList<CmPackageRule> listCacheSaveRule = CmObject.Factory
				.createList(CmPackageRule.class);
		ProcCloudRuleProcessor processor = 
				new ProcCloudRuleProcessor(mSetting.mbAsyncExcuteRules,0,mSetting.mbSupportCtrlRule);
		
		// Maps the MD5 of each known app's package name back to the name, for the detector and
		// protector that are handed MD5 keys.
		HashMap<String,String> mapMD5PKgName = new HashMap<String,String>();
		if(mSetting.mmapAppInfo != null){
			for(AppInfo info : mSetting.mmapAppInfo.values()){
				String strMD5 = Md5Util.getStringMd5(info.getPackageName());
				mapMD5PKgName.put(strMD5, info.getPackageName());
			}
		}
		
		// Detectors and the protector must be registered before startProcess, which runs the rules
		// against them.
		initCloudDetector(processor,mapPkgStatusData,mapMD5PKgName);
		initProtector(processor,mapPkgStatusData,mapMD5PKgName);
		processor.startProcess(listRules, new ProcCloudRuleProcessor.IRuleExcuteCallBack(){
			@Override
			public void onProcessStart() {
			}
			
			@Override
			public void onProgress(CmPackageRule rule, RuleResult result) {
				if(rule != null && result != null){
					String strPkgName = null;
					try {
						strPkgName = rule.getM();
					} catch (BaseException e) {
						strPkgName = null;
						e.printStackTrace();
					} catch (ArrayIndexOutOfBoundsException e){
						strPkgName = null;
						e.printStackTrace();
					}
					// The rule's M value is used as the key into mapPkgStatusData, which
					// internalScan filled with package-name MD5 keys; a rule with no matching
					// entry changes no model but can still be saved.
					InnerCloudQueryData item = TextUtils.isEmpty(strPkgName) ? null : mapPkgStatusData.get(strPkgName);
					if(item != null && item.mModel != null){
						boolean bRuleResult = result.mbResult;
						// A positive result for a package matched by the cloud app filter is
						// turned off, yet the reason, app type and PCode are still written to the
						// model.
						if(bRuleResult && isFilter(item.mModel)){
							bRuleResult = false;
						}
						item.mModel.setCloudCheckReason(result.mCloudReason);
						item.mModel.setAppType(result.mnAppType);
						item.mModel.setPCode(result.mnPCode);
						if(bRuleResult){
							boolean bUpdate = false;
							boolean pkgCtrl = (mCtrlRuleUpdate == null) ? false: mCtrlRuleUpdate.updateCtrlRules(item.mModel, result.mlistCtrlRuleGroups);
							switch (result.mnPCode) {
							// Whitelists the model only when it is not hidden, is checked or gray,
							// and its check reason is not 1; the check reason becomes 21 when
							// protected, else 13 for a cached rule and 12 for a cloud rule.
							case 1:
								if(!item.mModel.mIsHide && ( item.mModel.isChecked() || ENUM_PKG_RESULT.ENUM_GRAY == item.mModel.getPkgResult())
										&& item.mModel.getCheckReason() != 1){
									item.mModel.setPkgResult(ENUM_PKG_RESULT.ENUM_WHITE);
									item.mModel.setChecked(false);
									if(result.mbProtect){
										item.mModel.setKeepReason(8);
										item.mModel.setCheckReason(21);
									} else{
										item.mModel.setKeepReason(6);
										item.mModel.setCheckReason(item.mbCache ? 13 : 12);
									}
									bUpdate = true;
								}
								break;
							// PCode 2 maps to clean type 1 and PCode 3 to clean type 2.
							case 2:
							case 3:
								bUpdate |= updateCloudCleanStrategy(item, (result.mnPCode == 2 ? 1 : 2));
								break;
							// Clean type 3 applies only when the control rule updater reported a
							// change and the model's control rule carries a control sign; its
							// return value is not added to bUpdate.
							case 5:
								if(pkgCtrl){
									CtrlRuleDefine.IPkgCtrlRule pkgCtrlRule = item.mModel.getPkgCtrlRule();
									if(pkgCtrlRule != null && pkgCtrlRule.containCtrlSign()){
										updateCloudCleanStrategy(item, 3);
									}
								}
								break;
							default:
								break;
							}
							if(ProcCloudDefine.DEBUG){
								Log.d("cm_power_cloud", "    power_process_update:" + (bUpdate || pkgCtrl) + "," + (item == null ? "null" : item.mModel.toStringX()));
							}
						}
						// Progress is sent only for rules whose entry and model were found,
						// whether or not the result changed the model.
						if(callback != null){
							callback.onScanProgress(item.mModel);
						}
					}
					// Only rules that the processor marked valid and that came from listCacheData
					// are collected for saving.
					if(result.mbRuleValid && listCacheData != null && listCacheData.contains(rule)){
						listCacheSaveRule.add(rule);
					}
				}
			}
			
			@Override
			public void onProcessEnd() {
				// Finish is reported before the save is posted, so listeners may see results
				// before the cache is written.
				if(callback != null && bNeedFinish){
					callback.onScanPreFinish(mProcessResult);
					callback.onScanFinish(mProcessResult);
				}
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "    power_process_end: " + bNeedFinish);
				}
				asyncSaveCloudCache(listCacheSaveRule,mapPkgStatusData);
			}
			
		});
	}
	
	/**
	 * Marks the model black unless its check reason is 3 or 20, and makes an unchecked or hidden
	 * model visible and checked with check reason 16 for cache or 15 for cloud. The clean
	 * strategy, with source 1 for cache and 2 for cloud, is set only when the model ends up
	 * visible, checked and with a check reason other than 1.
	 */
	private boolean updateCloudCleanStrategy(InnerCloudQueryData item, int nCleanType){
		boolean bUpdate = false;
		if(item != null && item.mModel != null){
			int nCheckReason = item.mModel.getCheckReason();
			if(nCheckReason != 3 && nCheckReason != 20){
				item.mModel.setPkgResult(ENUM_PKG_RESULT.ENUM_BLACK);
				if(!item.mModel.isChecked() || item.mModel.mIsHide){
					item.mModel.mIsHide = false;
					item.mModel.setChecked(true);
					item.mModel.setKeepReason(0);
					item.mModel.setCheckReason(item.mbCache ? 16 : 15);
				}
			}
			if(!item.mModel.mIsHide && item.mModel.isChecked()
					&& item.mModel.getCheckReason() != 1){
				item.mModel.setCleanStrategy(nCleanType);
				item.mModel.setCleanStrategySource(item.mbCache ? 1 : 2);
				bUpdate = true;
			}
		}
		return bUpdate;
	}
	
	/**
	 * Runs on BackgroundThread2. Entries without a status, which are the cache-only ones, are
	 * skipped, so only queried packages are saved, stored under package name, apk update time and
	 * the status code the query was sent with.
	 */
	private void asyncSaveCloudCache(final CmObjectList<CmPackageRule> listCacheSaveRule,final HashMap<String,InnerCloudQueryData> mapPkgStatusData){
		if(listCacheSaveRule != null && listCacheSaveRule.size() > 0 && mapPkgStatusData != null && mapPkgStatusData.size() > 0){
			BackgroundThread2.post(new Runnable(){
				@Override
				public void run() {
					for (CmPackageRule rule : listCacheSaveRule) {
						String pkgName = null;
						if (rule == null) {
							continue;
						}
						try {
							pkgName = rule.getM();
						}catch (BaseException e) {
							e.printStackTrace();
						}catch (ArrayIndexOutOfBoundsException e){
						}
						if (TextUtils.isEmpty(pkgName)) {
							continue;
						}
						InnerCloudQueryData data = mapPkgStatusData.get(pkgName);
						if(data == null || data.mModel == null || data.mStatus == null){
							continue;
						}
						try {
							if(ProcCloudDefine.DEBUG){
								Log.d("cm_power_cloud", "    power_cache_save:" + data.mModel.getPkgName() + ",t:" + data.mModel.getAppLastUpdateTimeMS()
										 + ",status:" + data.mStatus.getS() +",json:" + rule.getInnerJSONObject().toString());
							}
							mProcCloudCacheDB.updateCache(data.mModel.getPkgName(), data.mModel.getAppLastUpdateTimeMS(), 
									 data.mStatus.getS(), rule.getInnerJSONObject().toString(), mCacheTimeCfg);
						} catch (ModelException e) {
				            if (ProcCloudDefine.DEBUG) {
				            	String error = e.toString();
				                Log.d("cm_power_cloud", "    asyncSaveCloudCache:" + (error == null ? "" : error));
				            }
						}

					}
				}
				
			});
		}
	}
	
	/**
	 * Holds the single cache entry chosen by getInnerCache: whether it is out of date, when it was
	 * stored and the raw rule JSON.
	 */
	private static final class CacheLookupResult {
		public boolean outOfDate;
		public long sysTimeMS;
		public String responseJson;
	}
	
	/**
	 * Returns null unless the cached apk update time equals the model's. Died entries are skipped;
	 * with bLoopAll true the first live entry is returned even if out of date, and with false only
	 * a fresh one.
	 */
	private CacheLookupResult getInnerCache(final ProcessModel model, final long lSCode, final HashMap<String,AppCloudCacheData> mapCache, boolean bLoopAll){
		if(mapCache == null || mapCache.size() <= 0 || model == null || TextUtils.isEmpty(model.getPkgName())){
			return null;
		}
		AppCloudCacheData cacheData = mapCache.get(model.getPkgName());
		if(cacheData == null || cacheData.mAppCloudCacheBase.mlApkLastUpdateTime != model.getAppLastUpdateTimeMS()){
			return null;
		}
		for(CloudResponeData respData : cacheData.mlistCloudResponeDatas){
			if(respData == null || respData.mmapStatusCodes == null){
				continue;
			}

			StatusCodeData statusCode = respData.mmapStatusCodes.get(lSCode);
			if(statusCode == null || statusCode.mbDiedTime){
				continue;
			}
			if(bLoopAll || !statusCode.mbOutOfDate){		
				CacheLookupResult result = new CacheLookupResult();
				result.outOfDate = statusCode.mbOutOfDate;
				result.sysTimeMS = statusCode.mlSysTimeMS;
				result.responseJson = respData.mstrResponeJson;
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first three characters of the SIM operator string, or null when there is no
	 * context or the operator is shorter than three characters.
	 */
	public static String getMCC(Context context) {
		if (context == null)
			return null;

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String operator = tm.getSimOperator();

		if (operator == null || operator.length() < 3)
			return null;

		operator = operator.substring(0, 3);

		return operator;
	}
	
	/**
	 * Any parse failure, including a null MCC string, yields 0.
	 */
	private short getMCC(){
		if(mContext == null){
			return 0;
		}
		short mcc = 0;
		String mccStr = getMCC(mContext);
		try{
			mcc = Short.parseShort(mccStr);
		} catch(Exception e){
			mcc = 0;
		}
		return mcc;
	}
	
	/**
	 * Gives forms such as "en-US", or just "en" without a country, and an empty string when there
	 * is no language; the query lowercases it to "en-us".
	 */
	private String getLanguage(){
		String strLan = Locale.getDefault().getLanguage();
		if(TextUtils.isEmpty(strLan)){
			strLan = "";
		} else{
			String strCountry = Locale.getDefault().getCountry();
			if(!TextUtils.isEmpty(strCountry)){
				strLan = strLan + "-" + strCountry;
			}
		}
		return strLan;
	}
	
	/**
	 * Waits at most 2500 ms for battery stats, and only once for the whole task.
	 */
	private void waitBatteryStats(){
		if(mSetting != null && mSetting.mBatteryStatsHelper != null && !mbWaitedBatteryStats){
			mSetting.mBatteryStatsHelper.waitComplete(2500);
			mbWaitedBatteryStats = true;
		}
	}
	
	/**
	 * Adds flags into one long: bit 61 when the power service is available, bit 62 for auto
	 * process, 1 for account status 1, 2 for audio, 4 for GPS, 64, 128 and 256 for type 4 models,
	 * 512 for a broadcast match, 1024 when package status is not 1, the scene value and bit 60. An
	 * account-status-1 audio app with status 2 gives 1 + 2 + 1024 = 1027 before the scene value
	 * and high bits.
	 */
	private long getStatusCode(String strAudioPkgName,ProcessModel model, GcmBroadcastQuery gcmBroadcastQuery, boolean bSupportRT_API){
		if(model == null){
			return 0;
		}
		PowerServiceClient client = new PowerServiceClient();
		// A new PowerServiceClient is created for every package this is called for.
		long lCode = client.isPowerServiceAvailable() ? (1L << 61) : 0L;
		if(mSetting != null){
			if(mSetting.mbAutoProcess){
				lCode += (0x01L << 62);
			}
		}
		if(model.getAccoutStatus() == 1){
			lCode += 1L;
		}
		if(!TextUtils.isEmpty(strAudioPkgName) && strAudioPkgName.equals(model.getPkgName())){
			lCode += 2L;
		} else if(mSetting.mBatteryStatsHelper != null && mbMusicActive){
			waitBatteryStats();
			if(mSetting.mBatteryStatsHelper.isCurrentUseAudio(model.getPkgName())){
				lCode += 2L;
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "    power_cache_save:" + (model.getPkgName() == null ? "" : model.getPkgName()) 
							+ ", audio");
				}
			}
		}
		if(mSetting.mBatteryStatsHelper != null){
			waitBatteryStats();
			if(mSetting.mBatteryStatsHelper.isCurrentUseGps(model.getPkgName())){
				lCode += 4L;
				if(ProcCloudDefine.DEBUG){
					Log.d("cm_power_cloud", "    power_cache_save:" + (model.getPkgName() == null ? "" : model.getPkgName()) 
							+ ", gps");
				}
			}
		}
		if(model.type == 4){
			lCode += 64L;
			if(model.mbSystemSignaturesApp){
				lCode += 128L;
			}
			if((model.getAppFlags() & 0x80) == 128){
				lCode += 256L;
			}
		}
		if(gcmBroadcastQuery != null && gcmBroadcastQuery.isMatch(model.getPkgName())){
			lCode += 512L;
		}
		if(model.getPkgStatus() != 1){
			lCode += 1024L;
		}
		if(mSetting != null){
			// The value from getCurrentScenes is added as it is, not shifted.
			lCode += ProcCloudUtil.getCurrentScenes(mSetting.processHelper, mbMusicActive);
		}
		if(bSupportRT_API){
			lCode += (1L << 60);
		}
		return lCode;
	}
	
	/**
	 * Returns null for a missing model or empty MD5; the U field is whole seconds since the last
	 * open, or 0 when that time is unknown.
	 */
	private CmPackageStatus toCmPackageStatus(String strPkgMd5, String strCertMd5, ProcessModel model, long lStatus, long lLastOpenSysTimeMS){
		if(model == null || TextUtils.isEmpty(strPkgMd5)){
			return null;
		}
		long lDeltaTime = 0;
		if(0 != lLastOpenSysTimeMS){
			long lNow = System.currentTimeMillis();
			// A gap of 2500 ms gives 2 s; a gap of 500 ms gives 0 s, which becomes 1 so a known
			// recent open is not sent as unknown; a negative gap stays 0.
			long lDeltaMS = lNow - lLastOpenSysTimeMS;
			lDeltaTime = lDeltaMS / 1000;
			if(lDeltaTime <= 0){
				lDeltaTime = lDeltaMS > 0 ? 1 : 0;
			}
		}
		
		// A negative version code is sent as 0.
		int nVersionCode = model.getVersionCode();
		if (nVersionCode < 0) {
			nVersionCode = 0;
		}
		CmPackageStatus status = null;
		try {
			status = CmObject.Factory
					.create(CmPackageStatus.class);
			status.setP(strPkgMd5);
			status.setV(nVersionCode);
			status.setC((strCertMd5 == null ? "" : strCertMd5));
			// The OOM adj int is narrowed to a byte, so values outside -128 to 127 wrap.
			status.setO((byte) model.getOOMADJ());
			status.setU(lDeltaTime);
			status.setS(lStatus);
			status.setPn(model.getPkgName());
		} catch (ModelException e) {
            if (ProcCloudDefine.DEBUG) {
            	String error = e.toString();
                Log.d("cm_power_cloud", "    toCmPackageStatus:" + (error == null ? "" : error));
            }
		}
		return status;
	}
	
	/**
	 * Registers twelve detectors; several share mapPkgStatusData, and the last-use detector gets
	 * the MD5-to-name map. Returns false without a processor, setting or context.
	 */
	private boolean initCloudDetector(ProcCloudRuleProcessor processor, 
										HashMap<String,InnerCloudQueryData> mapPkgStatusData, HashMap<String,String> mapMD5PKgName){
		if(processor == null || mSetting == null || mContext == null){
			return false;
		}
		processor.addDetector(new ProcCloudExtNotiDetector());
		processor.addDetector(new ProcCloudExtPathDetector(mapPkgStatusData));
		processor.addDetector(new ProcCloudExtProcDetector(mSetting.mlistRunningAppProcInfos));
		processor.addDetector(new ProcCloudExtSvcDetector(mSetting.mlistRunningSvcInfos));
		processor.addDetector(new ProcCloudExtAccountDetector(mContext));
		processor.addDetector(new ProcCloudExtLastUseTimeDetector(mSetting.mmapAppInfo,mapMD5PKgName));
		processor.addDetector(new ProcCloudForegroudSvcDetector(mapPkgStatusData));
		processor.addDetector(new ProcCloudDynamicWhiteDetector(mapPkgStatusData));
		processor.addDetector(new ProcCloudSysVerDetector());
		processor.addDetector(new ProcCloudSysAudioDetector(mbMusicActive));
		processor.addDetector(new ProcCloudExtCtrlDetector());
		processor.addDetector(new ProcCloudExtDownloadDetector(mDownloadScanUtil));
		return true;
	}
	
	/**
	 * Adds the single audio protector; the protect time comes from getAppProtectTimeMS(20) and
	 * stays 0 without a process helper.
	 */
	private boolean initProtector(ProcCloudRuleProcessor processor, 
										HashMap<String,InnerCloudQueryData> mapPkgStatusData, HashMap<String,String> mapMD5PKgName){
		if(processor == null || mSetting == null || mContext == null){
			return false;
		}
		
		long lAppProtectTime = 0;
		if(mSetting != null && mSetting.processHelper != null) {
			lAppProtectTime = mSetting.processHelper.getAppProtectTimeMS(20);
		}
		processor.addProtector(new AudioAppProtector(mSetting.mmapAppInfo,mapMD5PKgName,mstrAudioPkgName, mbMusicActive, lAppProtectTime));
		return true;
	}
	
	/**
	 * Filtering applies only when the setting has a non-empty cloud app filter list; otherwise
	 * every model passes.
	 */
	private boolean isFilter(ProcessModel model){
		if(model != null && mSetting != null && mSetting.mlistCloudAppFilter != null && mSetting.mlistCloudAppFilter.size() > 0){
			return ProcScanUtil.isFilter(model.getPkgName(), mSetting.mlistCloudAppFilter, model.type, model.getAppFlags(), 
					model.mIsHide, model.mbSystemSignaturesApp);
		}
		return false;
	}

	/**
	 * Type 0 identifies this task to the scan framework.
	 */
	@Override
	public int getType() {
		return 0;
	}

	/**
	 * Results come only through the callbacks of scan; this synchronous variant returns null.
	 */
	@Override
	public BoostResult scanSync() {
		return null;
	}
}
