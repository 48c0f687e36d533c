/*
 * Shows a row of ad pages that the user can swipe, that can wrap from the last ad to the first,
 * and that can advance on a timer. setAdsAt builds one cached page view per ad. In cycle mode it
 * also adds a copy of the last ad in front and a copy of the first ad at the end, then sets up the
 * indicator dots, the adapter and this object as the page-change listener. onPageSelected maps a
 * copy page to the real page it mirrors, and onPageScrollStateChanged jumps there without
 * animation once scrolling stops. Auto-advance runs through a Runnable that sends messages to a
 * Handler, which changes the page and schedules the Runnable again; setWheel starts this loop, and
 * attaching or detaching the view reschedules or clears it.
 */
package com.cmcm.ad.ui.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cmcm.ad.R;
import com.cmcm.ad.data.report.brand.ResultRotationReport;
import com.cmcm.ad.logging.core.AdLogger;
import com.cmcm.ad.ui.bitmapcache.BitmapCacheManager;
import com.special.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CycleViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {
	/**
	 * 自定义循环滚动的ViewPager上面的事件点击监听
	 */
	public interface OnItemClickListener {
		/**
		 * 跳转广告
		 *
		 * @param ad      广告
		 * @param adIndex 广告位置，非下标
		 * @param view    当前控件
		 */
		void onItemClick(final WidgetInfo ad, int adIndex, View view);
	}

	private Context context;
	private List<WidgetInfo> ads;
	/**
	 * 当前第几个显示的图片
	 */
	private int currentPosition = 0;

	/**
	 * Message codes handled by the Handler built in initViews: one advances the page, the other
	 * only reschedules the timer.
	 */
	private int MSG_NEXT_PAGE = 100;
	private int MSG_RESTART_TIMER = 101;

	private ImageView[] indicators;
	private LinearLayout indicatorContainer;

	private ImageView guideArrow;
	private RelativeLayout viewPagerBox;
	private ViewPager viewPager;
	private CycleAdapter adapter;

	/**
	 * 手动拖动ViewPager的标记
	 */
	private boolean isDragging = false;
	/**
	 * 是否循环滚动
	 */
	private boolean isCycle = true;
	/**
	 * 是否自动循环滚动
	 */
	private boolean isWheel = true;
	/**
	 * 自动播放延时(ms)
	 */
	private int delay = 3000;

	private int selectedIndicatorRes;
	private int normalIndicatorRes;

	private AnimationSet arrowAnimation;

	/**
	 * 图片View的缓存列表
	 */
	private List<View> pageViews = new ArrayList<>();

	/** 上次滚动的时间 */
	private long lastScrollTime = 0;

	/** 首次引导手势是否显示 */
	private boolean arrowEnabled = true;

	/** 自动播放是否已经通过 setWheel 启动 */
	private boolean wheelStarted = false;

	/**
	 * 图片轮播任务
	 */
	final Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (context == null) {
				return;
			}
			if (!isWheel) {
				return;
			}

			// A swipe shortly before the tick postpones auto-advance by a full period. With delay
			// 3000, the page advances only if the last scroll ended more than 2500 ms ago;
			// otherwise the timer restarts.
			if (System.currentTimeMillis() - lastScrollTime > delay - 500) {
				handler.sendEmptyMessage(MSG_NEXT_PAGE);
			} else {
				handler.sendEmptyMessage(MSG_RESTART_TIMER);
			}
		}
	};

	/**
	 * 滚动事件处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler;

	private OnItemClickListener itemClickListener;

	public CycleViewPager(Context context) {
		this(context, null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CycleViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	/**
	 * 初始化界面
	 */
	private void initViews() {
				LayoutInflater mInflater = LayoutInflater.from(context);
				mInflater.inflate(R.layout.adsdk_layout_result_page_cycle_view, this, true);
				viewPager = (ViewPager) findViewById(R.id.custom_cycle_view_pager);
				viewPagerBox = (RelativeLayout) findViewById(R.id.view_pager_box);
				guideArrow = (ImageView) findViewById(R.id.iv_guide_arrow);

				indicatorContainer = (LinearLayout) findViewById(R.id.cycle_indicator);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Advances by one page. With three ads in cycle mode (5 pages) and currentPosition
				// 3, next is 4, the copy of the first ad; onPageSelected then maps it to 1. The
				// timestamp is updated and the Runnable removed before it is posted again, so one
				// tick leaves a single pending Runnable.
				if (msg.what == MSG_NEXT_PAGE && pageViews.size() > 0) {
					if (!isDragging) {
						// 只有非手动的拖动的时候才自增
						int next = (currentPosition + 1) % pageViews.size();
						viewPager.setCurrentItem(next, true);
					}
					lastScrollTime = System.currentTimeMillis();
					handler.removeCallbacks(autoScrollRunnable);
					handler.postDelayed(autoScrollRunnable, delay);
				} else if (msg.what == MSG_RESTART_TIMER && pageViews.size() > 0) {
					handler.removeCallbacks(autoScrollRunnable);
					handler.postDelayed(autoScrollRunnable, delay);
				}
			}
		};
	}

	public void setIndicatorResources(int selectedIndicatorRes, int normalIndicatorRes) {
		this.selectedIndicatorRes = selectedIndicatorRes;
		this.normalIndicatorRes = normalIndicatorRes;
	}

	/**
	 * 设置图片资源
	 *
	 * @param ads      广告列表
	 * @param listener 触发事件处理
	 */
	public void setAds(List<WidgetInfo> ads, OnItemClickListener listener) {
		setAdsAt(ads, listener, 0);
	}

	/**
	 * 设置图片资源
	 *
	 * @param ads      广告列表
	 * @param listener 触发事件处理
	 * @param position 从第几个广告开始显示
	 */
	public void setAdsAt(List<WidgetInfo> ads, OnItemClickListener listener, int position) {
		// 数据没有准备好隐藏自己
		if (ads == null || ads.size() == 0) {
			setVisibility(View.GONE);
			return;
		}
		pageViews.clear();

		this.ads = ads;
		if (isCycle) {
			// Wraps the real pages in copies: ads A, B, C become pages C, A, B, C, A, so a swipe
			// past either end lands on a copy.
			pageViews.add(createPageView(context, this.ads.get(this.ads.size() - 1)));
			for (int i = 0; i < this.ads.size(); i++) {
				pageViews.add(createPageView(context, this.ads.get(i)));
			}
			pageViews.add(createPageView(context, this.ads.get(0)));
		} else {
			for (int i = 0; i < this.ads.size(); i++) {
				pageViews.add(createPageView(context, this.ads.get(i)));
			}
		}
		// 如果页面没有准备好隐藏自己
		if (pageViews == null || pageViews.size() == 0) {
			setVisibility(View.GONE);
			return;
		} else {
			itemClickListener = listener;
		}
		int size = pageViews.size();

		// Start Create indicator
		// 循环模式下首尾两个页面不计入指示器
		this.indicators = new ImageView[isCycle ? size - 2 : size];
		indicatorContainer.removeAllViews();
		for (int i = 0; i < this.indicators.length; i++) {
			this.indicators[i] = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);
			this.indicators[i].setLayoutParams(lp);
			indicatorContainer.addView(this.indicators[i]);
		}
		// End Create indicator

		adapter = new CycleAdapter();

		// Marks the first dot; setIndicator treats an out-of-range index as no selection.
		setIndicator(0);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setPageMargin(20);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
		// 把容器的触摸事件交给viewPager处理
		viewPagerBox.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards touches on the surrounding box to the pager, so swipes outside the
				// pager's own bounds still change the page.
				return CycleViewPager.this.viewPager.dispatchTouchEvent(event);
			}
		});

		// A start position outside the page count falls back to 0; in cycle mode it is shifted by
		// one to skip the leading copy.
		int index = position < 0 || position >= pageViews.size() ? 0 : position;
		if (isCycle) {
			index += 1;
		}

		viewPager.setCurrentItem(index);
		// 显示SDK首次广告引导手势
		if (arrowEnabled) {
			showGuideArrow();
		}
	}

	/** 显示手势引导图 */
	private void showGuideArrow() {
		// Slides the arrow 100 pixels to the left while fading it. Both animations repeat forever,
		// and the set gives them a 1500 ms duration.
		TranslateAnimation transAnim = new TranslateAnimation(0.1f, -100.0f, 0.1f, 0.1f);
		transAnim.setRepeatCount(-1);
		transAnim.setRepeatMode(Animation.RESTART);
		transAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		AlphaAnimation alpAnim = new AlphaAnimation(1.0f, 0.1f);
		alpAnim.setRepeatCount(-1);
		alpAnim.setRepeatMode(Animation.RESTART);
		alpAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		arrowAnimation = new AnimationSet(true);
		arrowAnimation.addAnimation(transAnim);
		arrowAnimation.addAnimation(alpAnim);
		arrowAnimation.setDuration(1500);

		guideArrow.setVisibility(View.VISIBLE);
		guideArrow.startAnimation(arrowAnimation);
	}

	/** 去掉并移除手势引导图 */
	private void hideGuideArrow() {
		// Only a started animation is cancelled and its arrow hidden, so calling this before
		// showGuideArrow does nothing.
		if (arrowAnimation != null && arrowAnimation.hasStarted() && guideArrow != null) {
			arrowAnimation.cancel();
			guideArrow.clearAnimation();
			guideArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * 每个显示的view的初始化
	 * 
	 * @param context
	 * @param ad
	 * @return
	 */
	public View createPageView(Context context, WidgetInfo ad) {
		if (ad == null) {
			return null;
		}
		// The subtitle is passed to the image loader as the picture source, and the title controls
		// both the caption and the pager height. Every call replaces the pager's layout params:
		// 209 dp tall with a title, 165 dp without, with a 54 dp right margin in both cases. As a
		// result, the page built last decides the height; in cycle mode that is the copy of the
		// first ad.
		final View view = LayoutInflater.from(context).inflate(R.layout.adsdk_layout_result_page_polling_ad_detail_view, null);
		ImageView imageView = view.findViewById(R.id.polling_iv_pic);
		TextView textView = view.findViewById(R.id.polling_tv_text);
		if (!TextUtils.isEmpty(ad.getSubtitle())) {
			BitmapCacheManager.getInstance().displayImage(imageView, ad.getSubtitle());
		}
		if (!TextUtils.isEmpty(ad.getTitle())) {
		    if (viewPager != null) {
                RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,ScreenUtils.dipToPx(this.context,209.0f));
                linearLayoutParams.setMargins(0,0,ScreenUtils.dipToPx(this.context,54.0f),0);
                viewPager.setLayoutParams(linearLayoutParams);
            }

			textView.setVisibility(View.VISIBLE);
			textView.setText(ad.getTitle());
		} else {
            if (viewPager != null) {
                RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,ScreenUtils.dipToPx(this.context,165.0f));
                linearLayoutParams.setMargins(0,0,ScreenUtils.dipToPx(this.context,54.0f),0);
                viewPager.setLayoutParams(linearLayoutParams);
            }

			textView.setVisibility(View.GONE);
        }
		return view;
	}

	/**
	 * 设置底部分页选中标记
	 * 
	 * @param positon
	 */
	private void setIndicator(int positon) {
		try {
			// Resets every dot to the normal drawable, then highlights only an index inside the
			// array. Failures are logged instead of thrown; for example, indicators is still null
			// if this runs before setAdsAt.
			int length = indicators.length;
			for (int i = 0; i < length; i++) {
				indicators[i].setBackgroundResource(normalIndicatorRes);
			}
			if (indicators.length > positon) {
				indicators[positon].setBackgroundResource(selectedIndicatorRes);
			}
		} catch (Exception e) {
			AdLogger.logInfoTagged("CycleViewPager", "指示器路径不正确");
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// sum is the index of the last page. With three ads, sum is 4: page 0 maps to 3 (real C)
		// and page 4 maps to 1 (real A). Subtracting one then turns the 1-based page into the dot
		// index.
		int sum = pageViews.size() - 1;
		currentPosition = position;

		if (isCycle) {
			if (position == 0) {
				currentPosition = sum - 1;
			} else if (position == sum) {
				currentPosition = 1;
			} else if (position == 2 && arrowEnabled) {
				// 隐藏首次广告引导手势
				hideGuideArrow();
				arrowEnabled = false;
			}
			position = currentPosition - 1;
		}
		setIndicator(position);
		// 上报当前展示的广告位置
		switch (currentPosition){
			case 1:
				ResultRotationReport.reportAction(7);
				break;
			case 2:
				ResultRotationReport.reportAction(8);
				break;
            case 3:
				ResultRotationReport.reportAction(9);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 1 is dragging and 0 is idle. On idle, the pager is set to currentPosition without
		// animation, which snaps away from a copy page to its real twin. Any state other than
		// dragging clears the drag flag.
		if (state == 1) {
			isDragging = true;
		} else {
			if (state == 0) {
				lastScrollTime = System.currentTimeMillis();
				viewPager.setCurrentItem(currentPosition, false);
			}
			isDragging = false;
		}
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * View是否来自对象
		 *
		 * @param view   View
		 * @param object Object
		 * @return boolean
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, as returned by instantiateItem.
			return view == object;
		}

		/**
		 * 初始化条目
		 *
		 * @param container ViewGroup
		 * @param position  位置
		 * @return View
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createItemView(container, position);
		}
		
		public View createItemView(ViewGroup container, int position) {
    		// Reuses the cached view for this position. destroyItem removes it from the container,
    		// so it can be added again later.
    		View itemview = pageViews.get(position);
    		if(itemClickListener != null) {
    			itemview.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View view) {
    					// Converts the position into a 1-based ad number. Cycle positions already
    					// are 1-based, while plain positions need one added; ads is then indexed
    					// at adPos - 1.
    					int adPos = isCycle ? currentPosition : currentPosition + 1;
    					itemClickListener.onItemClick(ads.get(adPos - 1), adPos, view);
    				}
    			});
    		}
    		container.addView(itemview);
    		return itemview;
      }
		

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed, so the pager rebuilds all pages when the adapter is
			// notified of a change.
			return POSITION_NONE;
		}

		/**
		 * 销毁条目
		 *
		 * @param container ViewGroup
		 * @param position  位置
		 * @param object    Object
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	/**
	 * 设置是否循环滚动
	 */
	public void setCycle(boolean isCycle) {
		// Read by setAdsAt and the paging callbacks, so it must be set before ads are supplied.
		this.isCycle = isCycle;
	}

	/**
	 * 是否循环滚动
	 */
	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * 设置是否自动循环播放
	 */
	public void setWheel(boolean isWheel) {
		// Passing false does not remove a pending Runnable; the Runnable returns early instead,
		// which stops the loop.
		this.isWheel = isWheel;
		if (isWheel) {
			wheelStarted = true;
			handler.postDelayed(autoScrollRunnable, delay);
		}
	}

	/**
	 * 设置循环播放时间
	 */
	public void setDelay(int delay) {
		// Affects the next schedule and the 500 ms threshold the Runnable checks.
		this.delay = delay;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer only if setWheel(true) was called earlier and auto-advance is still
		// on.
		if (wheelStarted && isWheel) {
			handler.removeCallbacks(autoScrollRunnable);
			handler.postDelayed(autoScrollRunnable, delay);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clears both the pending Runnable and any queued messages, so no page change happens
		// while the view is detached.
		handler.removeCallbacks(autoScrollRunnable);
		handler.removeMessages(MSG_NEXT_PAGE);
		handler.removeMessages(MSG_RESTART_TIMER);
		super.onDetachedFromWindow();
	}
}
