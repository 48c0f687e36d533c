/*
 * Drives the Wi-Fi boost scanning screen: on start it stops the scan service, inflates or reuses
 * the scanning layout, and then either replays recent results or plays a one-second fade-in
 * followed by a four-second halo rotation. When the rotation ends and a wait was requested, it
 * runs a process scan and keeps apps that request INTERNET. It filters those against the first
 * traffic snapshot and turns their score into a boost level; without a wait the level is 0. Both
 * rotation outcomes then switch to the progress view, whose finish callback passes a copy of the
 * results, the threat flag and the level to the activity callback. Results and level are static,
 * so an instance started within a minute of onStop can reuse them, and release clears them unless
 * a ScanFlag event turned that off.
 */
package com.special.wifi.lib.antivirus.scan.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterel.wifi.R;
import com.special.utils.BitmapOptionsHelper;
import com.special.utils.LayoutUtils;
import com.special.utils.NetworkUtils;
import com.special.utils.ScreenUtils;
import com.special.wifi.antivirus.common.ui.TypefacedTextView;
import com.special.wifi.antivirus.compat.PackageInfoCache;
import com.special.wifi.common.boost.ScanFlags;
import com.special.wifi.common.scan.boost.engine.ScanEngine;
import com.special.wifi.common.scan.boost.engine.ScanOptions;
import com.special.wifi.common.boost.scan.ResultSummary;
import com.special.wifi.common.boost.scan.ScanConfig;
import com.special.wifi.common.process.clean.ProcessRecord;
import com.special.wifi.common.safe.bridge.ImageLoader;
import com.special.wifi.common.safe.bridge.KsBaseActivity;
import com.special.wifi.common.ui.ColorResources;
import com.special.wifi.config.WifiPrefs;
import com.special.wifi.lib.antivirus.scan.ScanFlag;
import com.special.wifi.lib.antivirus.scan.ScanTask;
import com.special.wifi.lib.antivirus.scan.WiFiBoostActivity;
import com.special.wifi.lib.antivirus.scan.callback.listener.SelectionListener;
import com.special.wifi.lib.antivirus.scan.network.TrafficSnapshot;
import com.special.wifi.lib.antivirus.scan.network.WifiBoostUtils;
import com.special.wifi.lib.antivirus.scan.network.wifi.WifiBoostSnapshotIntentService;
import com.special.wifi.lib.antivirus.scan.reset.ScanReset;
import com.special.wifi.lib.antivirus.view.ScanScreenLinearView;
import com.special.wifi.lib.antivirus.view.WiFiBoostScanProgressView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiBoostScanFragment extends ScanTask {

	/**
	 * Shared decode options with defaults from BitmapOptionsHelper, made mutable on API 11 and up
	 * so decoded bitmaps can be changed in place.
	 */
	protected final static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * Level handed to the progress view and the result callback; being static it outlives one
	 * instance, and it stays -1 until the no-wait branch or setBoostLevel assigns it.
	 */
	private static int boostLevel;
	/**
	 * One minute: how long after onStop the cached lastResults are reused instead of running the
	 * scan animation again.
	 */
	private static final long scanValidityMillis;

	static {
		BitmapOptionsHelper.applyDefaults(decodeOptions);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			decodeOptions.inMutable = true;
		}

		boostLevel = -1;
		scanValidityMillis = TimeUnit.MINUTES.toMillis(1);
		lastResults = new ArrayList<ProcessRecord>();
	}

	private RelativeLayout boostScanLayout;
	private WiFiBoostScanProgressView scanProgressView;
	private ImageView boostCircle;
	private boolean resultsReady = false;
	private Handler handler;
	private boolean cancelled = false;
	/**
	 * Set through setNeedsWait; when true the end of the rotation starts the process scan,
	 * otherwise no scan runs and level 0 is shown.
	 */
	private boolean needsWait;
	/**
	 * Wall time when the rotation began; finishScanDelayed measures its two-second minimum from
	 * here.
	 */
	private long animStartTime = 0L;
    /**
     * Index of the last status message shown, one per 720 degrees; -1 makes the first update
     * always set text.
     */
    private int rotationStep;
    private ObjectAnimator rotationAnimator;
    private ScanScreenLinearView riskyUrlContainer;
	private RelativeLayout safeCheckLayout;
	private int statusBarHeight;
    private int safeCheckMargin;
	private TypefacedTextView ssidText;
    private TypefacedTextView statusText;
    private TextView titleText;
    private TextView slowText;
    private TextView fastText;
	private ViewStub viewStub;
    private boolean hasThreats = false;

	/**
	 * Filtered apps from the last scan, kept static so the next instance can replay them;
	 * checkCachedResults reads its size and notifyResultCallback copies it.
	 */
	private static ArrayList<ProcessRecord> lastResults;

	/**
	 * Changed by ScanFlag events; when false, release keeps lastResults for the next start.
	 */
	private boolean showResults = true;

	private String ssidName;
	/**
	 * Package names whose records stay in the results but have their check disabled.
	 */
	private Set<String> whitelist;

	private EventBus eventBus;

	/**
	 * Receives the results; it stays null with the two-argument constructor, and then
	 * notifyResultCallback only marks results ready.
	 */
	WiFiBoostActivity.TaskListCallback resultCallback;

	public WiFiBoostScanFragment(Activity activity, SelectionListener listener) {
		super(activity, listener);
		// Handler bound to the constructing thread's looper; finishScanDelayed posts the view
		// switch to it.
		handler = new Handler();
	}

	public WiFiBoostScanFragment(Activity activity, SelectionListener listener,
			WiFiBoostActivity.TaskListCallback listener2) {
		this(activity, listener);
		resultCallback = listener2;
	}

	@Override
	protected void onStart() {
		eventBus = EventBus.getDefault();
		// The check avoids a second registration when onStart runs again on the same instance.
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}

		ScanReset.resetScan();

		// The stub is found only before its first inflate, since inflating replaces it; on later
		// starts the views from initViews are shown again and the title is re-read for the current
		// network.
		viewStub = (ViewStub) activity.findViewById(R.id.viewstub_scanning);
		if (viewStub != null) {
			View inflatedView = viewStub.inflate();
			initViews(inflatedView);
		} else {
			riskyUrlContainer.setVisibility(View.VISIBLE);
			titleText.setText(buildTitle());
		}
		
		// Decides between replaying cached results and playing the scan animation.
		checkCachedResults();

	}

	@Override
	protected void onStop() {
		riskyUrlContainer.setVisibility(View.GONE);
		scanProgressView.setCancelScan(true);

		// checkCachedResults compares this leave time with scanValidityMillis on the next start.
		WifiPrefs.getInstance().setWifiBoostLeaveTime(System.currentTimeMillis());
	}

	@Override
	public void release() {
		if (scanProgressView != null)
			scanProgressView.clearAnimation();

		if (viewStub != null) {
			viewStub.setVisibility(View.GONE);
		}

		if (riskyUrlContainer != null) {
			riskyUrlContainer.setVisibility(View.GONE);
		}

		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
		// Static results are dropped unless a ScanFlag event turned showResults off, in which case
		// a start within a minute can still replay them.
		if(showResults && lastResults != null) {
			lastResults.clear();
		}
	}

	/**
	 * Example: leaving at t and returning at t+30s with three cached records skips the animation
	 * and reports them with hasThreats true; at t+90s, or with nothing cached, the scan animation
	 * plays.
	 */
	private void checkCachedResults() {
		long leaveTime = WifiPrefs.getInstance().getWifiBoostLeaveTime();
		// if the user has been away from our "safe" screen for too
		// long, redo the scan.
		if (System.currentTimeMillis() - leaveTime > scanValidityMillis) {
			hasThreats = false;
			fadeInScanView();
		} else {
			final int size = lastResults != null ? lastResults.size() : 0;
			if (size > 0) {
				hasThreats = true;
				notifyResultCallback();
			} else {
				hasThreats = false;
				fadeInScanView();
			}
		}
	}

	/**
	 * EventBus delivers ScanFlag events here by the onEvent method name; the flag decides whether
	 * release clears the cached results.
	 */
	@SuppressWarnings("unused")
	public void onEvent(ScanFlag flag) {
		showResults = flag.isEnabled();
	}
	
	private void initViews(View view) {
	    safeCheckMargin = LayoutUtils.getScreenWidth(activity);
	    statusBarHeight = LayoutUtils.getScreenHeight(activity);

		riskyUrlContainer = (ScanScreenLinearView) view.findViewById(R.id.risky_url_scan_activity_container);
		riskyUrlContainer.computeCenter(0.0F, ScreenUtils.dpToPx(activity, 26.0F));
		safeCheckLayout = (RelativeLayout) view.findViewById(R.id.boost_safe_check_layout);
		boostCircle = (ImageView) view.findViewById(R.id.boost_circle);
		// The halo stays hidden until startRotation gives it a bitmap.
		boostCircle.setVisibility(View.INVISIBLE);
		boostScanLayout = (RelativeLayout) view.findViewById(R.id.boost_scan_layout);
		scanProgressView = (WiFiBoostScanProgressView) view.findViewById(R.id.boost_scan_view);
		scanProgressView.initialize();

		titleText = (TextView) view.findViewById(R.id.wifi_boost_title);
		titleText.setText(buildTitle());

		ssidText = (TypefacedTextView) view.findViewById(R.id.ssid_name);
		// Without an SSID the label is INVISIBLE, so it still keeps its layout space.
		if (TextUtils.isEmpty(ssidName)) {
			ssidText.setVisibility(View.INVISIBLE);
		} else {
			ssidText.setText(ssidName);
			ssidText.setVisibility(View.VISIBLE);
		}

		slowText = (TextView) view.findViewById(R.id.tv_slow_text);
		fastText = (TextView) view.findViewById(R.id.tv_fast_text);

		RelativeLayout.LayoutParams slowLayoutParams = (RelativeLayout.LayoutParams) slowText.getLayoutParams();
		Rect rect = measureText(slowText);
		float progressViewSize = activity.getResources().getDimension(
				R.dimen.intl_wifi_boost_progress_circle_size);
		float progressViewHorMargin = activity.getResources().getDimension(
				R.dimen.intl_wifi_boost_progress_circle_horizontal_margin);
		float progressViewVerMargin = activity.getResources().getDimension(
				R.dimen.intl_wifi_boost_progress_circle_vertical_margin);
		// The slow label's right edge ends at the horizontal margin, e.g. a 40px margin and
		// 30px-wide text give a left margin of 10px; both labels sit at circle size minus the
		// vertical margin from the top.
		int slowLeftMagin = (int) progressViewHorMargin - rect.width();
		int slowTopMagin = (int) (progressViewSize - progressViewVerMargin);
		slowLayoutParams.setMargins(slowLeftMagin, slowTopMagin, 0, 0);
		slowText.setLayoutParams(slowLayoutParams);

		RelativeLayout.LayoutParams fastLayoutParams = (RelativeLayout.LayoutParams) fastText.getLayoutParams();
		// The fast label starts the horizontal margin in from the circle's far edge, e.g. size 200
		// and margin 40 place it at 160.
		int fastLeftMagin = (int) (progressViewSize - progressViewHorMargin);
		int fastTopMagin = (int) (progressViewSize - progressViewVerMargin);
		fastLayoutParams.setMargins(fastLeftMagin, fastTopMagin, 0, 0);
		fastText.setLayoutParams(fastLayoutParams);

		statusText = (TypefacedTextView) view.findViewById(R.id.network_check_tips);
		// Starts with the safe status color and background; showWarnTip later switches both to the
		// warning look.
		showHelpTip();
	}
	
	private String buildTitle() {
		// Trimming removes the spaces around the placeholder when getNetworkTypeText returns an
		// empty label.
		return activity.getString(
				R.string.intl_wifi_speedup_scanning_3G4G_title,
				getNetworkTypeText()).trim();
	}

	private String getNetworkTypeText() {
		// Types 0 and 1 share one label, 2 to 4 pick the 2G, 3G and 4G labels, and any other value
		// leaves an empty string.
		int netType = NetworkUtils.getNetworkType(activity);
		String netTypeText = "";
		switch (netType) {
		case 0:
		case 1:
			netTypeText = activity.getString(R.string.intl_applock_switch_wifi);
			break;
		case 2:
			netTypeText = activity.getString(R.string.mobile_network_type_2g);
			break;
		case 3:
			netTypeText = activity.getString(R.string.mobile_network_type_3g);
			break;
		case 4:
			netTypeText = activity.getString(R.string.mobile_network_type_4g);
			break;
		}
		return netTypeText;
	}
	
	private void showHelpTip() {
		((KsBaseActivity)activity).setStatusColor(ColorResources.getSafeColor());
		riskyUrlContainer.setBackgroundResource(R.drawable.wifi_scan_help_whole_bg_color);
	}

	private void fadeInScanView() {
		showScanAnimation();
	}
	
	private void showScanAnimation() {
		fadeInView(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startRotation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});
	}

	/**
	 * Runs on the UI thread: shows the safe-check layout with the face bitmap and fades it in over
	 * one second, after which the given listener starts the rotation.
	 */
	private void fadeInView(final Animation.AnimationListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlphaAnimation scanFadeIn = new AlphaAnimation(0, 1);
				scanFadeIn.setDuration(1000);
				scanFadeIn.setAnimationListener(listener);
				safeCheckLayout.setVisibility(View.VISIBLE);
				((ImageView) safeCheckLayout.findViewById(R.id.safe_check_bg))
						.setImageBitmap(ImageLoader.loadBitmap("drawable://" + R.drawable.wifi_scan_optimizer_face, 4));
				safeCheckLayout.startAnimation(scanFadeIn);
			}
		});
	}

	@SuppressLint("WrongConstant")
	private void startRotation() {
        boostCircle.setImageBitmap(ImageLoader.loadBitmap("drawable://" + R.drawable.wifi_scan_optimizer_face_innerhalo, 4));
        boostCircle.setVisibility(View.VISIBLE);

        // Reset so that the first frame, step 0, always sets the opening message.
        rotationStep = -1;
        // Six full turns, 2160 degrees, in 4000ms; with one message per 720 degrees the steps go
        // 0, 1, 2 and reach 3 only at the final value.
        rotationAnimator = ObjectAnimator.ofFloat(boostCircle, "rotation", 0f, 360 * 6f);
        rotationAnimator.setDuration(4000);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float rotationAngle = (Float) valueAnimator.getAnimatedValue("rotation");
                // one status message per two full turns
                int step = (int)(rotationAngle/(360*2));

                // Frames within the same 720-degree band return early, so each message is set
                // once.
                if(rotationStep == step) return;
                rotationStep = step;

                if (rotationStep == 1) {
                    statusText.setText(R.string.wifi_boost_1);
                } else if (rotationStep == 2) {
                    statusText.setText(R.string.wifi_boost_2);
                } else if (rotationStep == 3) {
                    String message = activity.getString(R.string.intl_wifi_speedup_scanning_3G4G_text,
                            getNetworkTypeText());
                    statusText.setText(message);
                } else if (rotationStep == 0) {
                    statusText.setText(R.string.wifi_boost_0);
                }
            }
        });
        rotationAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				animStartTime = System.currentTimeMillis();
			}

			@Override
            public void onAnimationEnd(final Animator animation) {
                // With needsWait the scan runs after the rotation and calls finishScanDelayed
                // itself; otherwise level 0 is reported without any scan.
                if(needsWait) {
                    loadThreatResults();
                } else {
					boostLevel = 0;
                    finishScanDelayed();
                }
            }
        });
        rotationAnimator.start();
	}

	/**
	 * A 300ms fade-out of the safe-check layout, run on the UI thread.
	 */
	private void fadeOutStatus() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlphaAnimation scanFadeOut = new AlphaAnimation(1, 0);
				scanFadeOut.setDuration(300);
				safeCheckLayout.startAnimation(scanFadeOut);
			}
		});
	}
	
	/**
	 * Shows the boost scan layout with a 300ms fade-in on the UI thread.
	 */
	private void fadeInSlowText() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlphaAnimation scanFadeIn = new AlphaAnimation(0, 1);
				scanFadeIn.setDuration(300);
				boostScanLayout.setVisibility(View.VISIBLE);
				boostScanLayout.startAnimation(scanFadeIn);
			}
		});
	}

	/**
	 * Replaces the rotating stage with the progress view; it reads the static boostLevel, so it
	 * has to run after setBoostLevel or the no-wait branch has set it.
	 */
	private void startProgressAnimation() {
		safeCheckLayout.setVisibility(View.GONE);
		// Cancelling has no effect once the rotation has ended and stops it if it is still
		// running.
		rotationAnimator.cancel();
		boostScanLayout.setVisibility(View.VISIBLE);
		((ImageView) boostScanLayout.findViewById(R.id.boost_scan_bg))
				.setImageBitmap(ImageLoader.loadBitmap("drawable://" + R.drawable.wifi_scan_optimizer_face, 4));

		scanProgressView.setOnClickListener(this);
		scanProgressView.setAnimStartCallBack(new WiFiBoostScanProgressView.AnimStartCallBack() {
			@Override
			public void onAnimStart() {
			}
		});
		// In the scanning path, the end of the progress animation is what delivers the results.
		scanProgressView.setAnimFinishCallBack(new WiFiBoostScanProgressView.AnimFinishCallBack() {
			@Override
			public void onAnimFinish() {
				notifyResultCallback();
			}
		});
		// When the progress view changes its background, the status color and container switch to
		// the warning look.
		scanProgressView.setBackGroundChangeCallBack(new WiFiBoostScanProgressView.BackgroundChangeCallBack() {
			@Override
			public void onBackgroundChange() {
				showWarnTip();
			}
		});
		scanProgressView.updateOptimizationState(boostLevel);
	}

	private void showWarnTip() {
		((KsBaseActivity)activity).setStatusColor(ColorResources.getWarnColor());
		riskyUrlContainer.setBackgroundResource(R.drawable.wifi_scan_help_warn_whole_bg_color);
	}
	
	@Override
	public void onClick(View v) {
	}

	private void loadThreatResults() {
		// Requests a process scan with cached data allowed, with its config stored in the options
		// extras under FLAG_PROCESS.
		ScanOptions options = new ScanOptions();
		options.key = ScanFlags.FLAG_PROCESS;
        ScanConfig config = new ScanConfig();
        config.finished = true;
        config.scanCache = true;
        options.extras.put(options.key, config);

		new ScanEngine(activity, options).startScan(new ScanEngine.ScanCallback() {

			@Override
			public void onUpdated(int flag, Object params) {

			}

			@Override
			public void onStarted(int flag) {

			}

			@Override
			public void onLoaded(int flag, Object params) {

			}

			@Override
			public void onFinished(int flag, Object params) {
				if(cancelled) {
					return;
				}

				// Other flags or parameter types are ignored here, and finishScanDelayed is then
				// not called from this callback.
				if (flag == ScanFlags.FLAG_PROCESS) {
					if(params != null && params instanceof ResultSummary) {
						ResultSummary resultSummary = (ResultSummary) params;
					
						ArrayList<ProcessRecord> results = new ArrayList<ProcessRecord>();
						for(ProcessRecord processRecord: resultSummary.getData()) {
							boolean hasInternetPermission = false;
							
							// A package that cannot be found counts as lacking the permission and
							// is dropped.
							try {
								hasInternetPermission = hasInternetPermission(processRecord);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							
							// Kept records are not ignored and request INTERNET; whitelisted ones
							// stay in the list with their check disabled, and any eligible record
							// sets hasThreats.
							if(!processRecord.ignored && hasInternetPermission) {
								if(whitelist != null && whitelist.contains(processRecord.getPackageName())) {
									processRecord.setCheckEnabled(false);
								}
								
								if(processRecord.isEligible()) {
								    hasThreats = true;
								}
								results.add(processRecord);
							}
						}
						
						// With no snapshot stored yet, the program takes the first one now; the
						// next boost lists the apps that used the network since.
						if (TextUtils.isEmpty(WifiPrefs.getInstance().getFirstSnapshot())) {
							WifiBoostSnapshotIntentService.startSnapshotCapture(activity, true);
						}
						// Keeps the records that WifiBoostUtils selects against the stored first
						// snapshot, and only this subset is scored and cached.
						ArrayList<ProcessRecord> fastResults = WifiBoostUtils.filterFastApps(results,
								TrafficSnapshot.fromJson(WifiPrefs.getInstance().getFirstSnapshot()));
						
						int improvePercent = WifiBoostUtils.computeBoostScore(fastResults);
						// Saves time, count and score for the selected apps; a JSON error only
						// skips saving.
						JSONObject object = new JSONObject();
						try {
							object.put("time", System.currentTimeMillis());
							object.put("count", fastResults.size());
							object.put("improve_percent", improvePercent);
							WifiPrefs.getInstance().setWifiBoostApps(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Replaces the static cache that checkCachedResults and
						// notifyResultCallback read.
						lastResults = fastResults;
						
						// A score under 5 maps to level 0, so threats are cleared even when some
						// record was eligible.
						if(improvePercent < 5) {
						    hasThreats = false;
						}
						
						setBoostLevel(improvePercent);
						
						finishScanDelayed();
					}
				}
			}
		});
	}
	
    /**
     * Reads requested permissions through PackageInfoCache; a null list counts as no permission,
     * and a missing package throws to the caller.
     */
    private boolean hasInternetPermission(ProcessRecord processRecord) throws PackageManager.NameNotFoundException {
        Boolean hasThePermission = false;
        
        PackageInfoCache cache = PackageInfoCache.getInstance();
        PackageInfo packageInfo = cache.getPackageInfo(processRecord.getPackageName(), PackageManager.GET_PERMISSIONS);
        final String[] permissionList = packageInfo.requestedPermissions;
        if(permissionList != null) {
			for (int i = 0; i < permissionList.length; i++) {
				if (!hasThePermission && "android.permission.INTERNET".equals(permissionList[i])) {
					hasThePermission = true;
				}
			}
        }

        return hasThePermission;
    }

	private void finishScanDelayed() {
        // keep the rotation visible for at least two seconds
        long roundRemaining = 2000 - (System.currentTimeMillis() - animStartTime);
        if (roundRemaining > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isRunning check stops the switch when the task is no longer running by
                    // the time the post fires.
                    if(isRunning()) {
                        fadeOutStatus();
                        fadeInSlowText();
                        startProgressAnimation();
                    }
                }
            }, roundRemaining);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(isRunning()) {
                        fadeOutStatus();
                        fadeInSlowText();
                        startProgressAnimation();
                    }
                }
            });
        }
	}

	/**
	 * Marks results ready and gives the callback a new list copied from lastResults, so later
	 * changes to the cache do not alter the list it received.
	 */
	private void notifyResultCallback() {
		resultsReady = true;

		if (resultCallback != null) {
			ArrayList<ProcessRecord> threats = new ArrayList<ProcessRecord>();
			threats.addAll(lastResults);

			resultCallback.onTasksReady(threats, hasThreats, boostLevel);
		}
	}
	
	/**
	 * Read only in initViews, so it has to be set before the first onStart inflates the views.
	 */
	public void setSsid(String ssid) {
	    ssidName = ssid;
	}
	
	/**
	 * Read when the process scan finishes, so it can be set any time before then.
	 */
	public void setWhitelist(Set<String> list) {
		whitelist = list;
	}

	/**
	 * Read when the rotation ends, so it has to be set before then to affect this run.
	 */
	public void setNeedsWait(boolean wait) {
		needsWait = wait;
	}

	/**
	 * 设置加速效果
	 * 
	 * @param improvement
	 */
	private void setBoostLevel(int improvement) {
		// Example: a score of 3 gives level 0, 8 gives 3, 15 gives 2 and 25 gives 1, so above 0 a
		// higher score gets a lower level number.
		if (improvement < 5) {
			boostLevel = 0;
		} else if(improvement >= 5 && improvement <= 10) {
			boostLevel = 3;
		} else if (improvement > 10 && improvement <= 20) {
			boostLevel = 2;
		} else if (improvement > 20) {
			boostLevel = 1;
		}
	}
}
