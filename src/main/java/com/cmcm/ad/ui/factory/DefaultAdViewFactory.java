/*
 * Builds or reuses a presenter view for one ad. createView reads the ad's view type, and
 * createViewByType maps it to a view class, reusing parentView when it is already an instance of
 * that class and otherwise constructing a new one from the context. The result then gets setConfig
 * with the ad item followed by bindData with the display data. Type numbers without a case, such
 * as 7, 11 or 26, fall through to the same big list-item view as type 0, and one shared factory
 * comes from getInstance.
 */
package com.cmcm.ad.ui.factory;

import android.content.Context;
import android.view.View;

import com.cmcm.ad.interfaces.AdItem;
import com.cmcm.ad.ui.view.AdCircleGiftBoxView;
import com.cmcm.ad.ui.view.AdFuncSaverSmallView;
import com.cmcm.ad.ui.view.AdFuncSaverView;
import com.cmcm.ad.ui.view.AdGiftBoxView;
import com.cmcm.ad.ui.view.AdListItemBigAndBtnView;
import com.cmcm.ad.ui.view.AdListItemBigView;
import com.cmcm.ad.ui.view.AdListItemSmallView;
import com.cmcm.ad.ui.view.AdListItemThreeImgView;
import com.cmcm.ad.ui.view.AdListTTVieoView;
import com.cmcm.ad.ui.view.AdMainTabView;
import com.cmcm.ad.ui.view.AdOnlyPictureView;
import com.cmcm.ad.ui.view.AssistantSuperCardAdView;
import com.cmcm.ad.ui.view.BigCardAdView;
import com.cmcm.ad.ui.view.BigCardDarkAdView;
import com.cmcm.ad.ui.view.CoverBgAdView;
import com.cmcm.ad.ui.view.InstertitialAdView;
import com.cmcm.ad.ui.view.MainCardAdView;
import com.cmcm.ad.ui.view.NativeAdView;
import com.cmcm.ad.ui.view.OneTapAdView;
import com.cmcm.ad.ui.view.PhoneResultBigAdView;
import com.cmcm.ad.ui.view.PollingPicksAdView;
import com.cmcm.ad.ui.view.PopDlgTopBannerAnimationView;
import com.cmcm.ad.ui.view.PopDlgTopBannerView;
import com.cmcm.ad.ui.view.ResultViewNewAdView;
import com.cmcm.ad.ui.view.ResultViewTTAdView;
import com.cmcm.ad.ui.view.SmallAdNoBtnView;
import com.cmcm.ad.ui.view.SmallAdView;
import com.cmcm.ad.ui.view.TTInsertCardAdView;
import com.cmcm.ad.ui.view.TTInsertVerticalVideoAdView;
import com.cmcm.ad.ui.view.WeatherBigCardAdView;
import com.cmcm.ad.ui.view.style.AdViewData;
import com.cmcm.ad.ui.view.style.AdViewPresenter;

public class DefaultAdViewFactory implements AdViewFactory {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile DefaultAdViewFactory instance = null;

    /**
     * Checks once without the lock as the fast path and again inside it, so concurrent first calls
     * still create a single factory.
     */
    public static AdViewFactory getInstance() {
        if (instance == null) {
            synchronized (DefaultAdViewFactory.class) {
                if (instance == null) {
                    // Built lazily on the first call; the factory has no instance fields, so one
                    // object serves every caller.
                    instance = new DefaultAdViewFactory();
                }
            }
        }
        return instance;
    }

    @Override
    public AdViewPresenter createView(Context context, AdItem adItem, final AdViewData data, View parentView, boolean reUseView) {
        if (null == adItem) {
            return null;
        }
        int viewType = adItem.getViewType();
        // The view type decides only the class; the ad's other fields reach the view afterwards
        // through setConfig.
        AdViewPresenter presenter = createViewByType(context, viewType, parentView);
        if (presenter == null) {
            return null;
        }
        // The ad item goes in through setConfig before bindData supplies the display data, in this
        // order for every type.
        presenter.setConfig(adItem);
        presenter.bindData(data);
        return presenter;

    }

    /**
     * Example: type 5 with parentView a SmallAdView returns that same view; with parentView a
     * BigCardAdView or null it returns a new SmallAdView and leaves parentView alone. A null
     * context returns null even when parentView could have been reused.
     */
    private AdViewPresenter createViewByType(Context context, int type, View parentView) {
        if (context == null) {
            return null;
        }
        AdViewPresenter result = null;

        // Every case assigns result, so after the context check the method never returns null.
        switch (type) {
            case 0:
                //大图
                result = parentView instanceof AdListItemBigView ? (AdListItemBigView) parentView : new AdListItemBigView(context);
                break;
            case 1:
                //三联图
                result = parentView instanceof AdListItemThreeImgView ? (AdListItemThreeImgView) parentView : new AdListItemThreeImgView(context);
                break;
            case 2:
                result = parentView instanceof AdListItemSmallView ? (AdListItemSmallView) parentView : new AdListItemSmallView(context);
                break;
            case 3:
                result = parentView instanceof CoverBgAdView ? (CoverBgAdView) parentView : new CoverBgAdView(context);
                break;
            case 4:
                result = parentView instanceof BigCardAdView ? (BigCardAdView) parentView : new BigCardAdView(context);
                break;
            case 5:
                result = parentView instanceof SmallAdView ? (SmallAdView) parentView : new SmallAdView(context);
                break;
            case 6:
                result = parentView instanceof NativeAdView ? (NativeAdView) parentView : new NativeAdView(context);
                break;
            case 8:
                result = parentView instanceof AdGiftBoxView ? (AdGiftBoxView) parentView : new AdGiftBoxView(context);
                break;
            case 9:
                result = parentView instanceof AdCircleGiftBoxView ? (AdCircleGiftBoxView) parentView : new AdCircleGiftBoxView(context);
                break;
            case 10:
                result = parentView instanceof OneTapAdView ? (OneTapAdView) parentView : new OneTapAdView(context);
                break;
            case 12:
                result = parentView instanceof SmallAdNoBtnView ? (SmallAdNoBtnView) parentView : new SmallAdNoBtnView(context);
                break;


            case 13:
                result = parentView instanceof AdFuncSaverView ? (AdFuncSaverView) parentView : new AdFuncSaverView(context);
                break;

            case 14:
                result = parentView instanceof PollingPicksAdView ? (PollingPicksAdView) parentView : new PollingPicksAdView(context);
                break;

            case 17:
                result = parentView instanceof AdMainTabView ? (AdMainTabView) parentView : new AdMainTabView(context);
                break;

            case 18:
                result = parentView instanceof PopDlgTopBannerView ? (PopDlgTopBannerView) parentView : new PopDlgTopBannerView(context);
                break;
            case 19:
                result = parentView instanceof AdFuncSaverSmallView ? (AdFuncSaverSmallView) parentView : new AdFuncSaverSmallView(context);
                break;

            case 20:
                result = parentView instanceof WeatherBigCardAdView ? (WeatherBigCardAdView) parentView : new WeatherBigCardAdView(context);
                break;

            case 21:
                result = parentView instanceof InstertitialAdView ? (InstertitialAdView) parentView : new InstertitialAdView(context);
                break;
            case 22:
                result = parentView instanceof PopDlgTopBannerAnimationView ? (PopDlgTopBannerAnimationView) parentView : new PopDlgTopBannerAnimationView(context);
                break;

            case 25:
                result = parentView instanceof PhoneResultBigAdView ? (PhoneResultBigAdView) parentView : new PhoneResultBigAdView(context);
                break;

            case 27:
                result = parentView instanceof AdListTTVieoView ? (AdListTTVieoView) parentView : new AdListTTVieoView(context);
                break;
            case 28:
                result = parentView instanceof ResultViewNewAdView ? (ResultViewNewAdView) parentView : new ResultViewNewAdView(context);
                break;
            case 29:
                result = parentView instanceof MainCardAdView ? (MainCardAdView) parentView : new MainCardAdView(context);
                break;
            case 30:
                result = parentView instanceof AdOnlyPictureView ? (AdOnlyPictureView) parentView : new AdOnlyPictureView(context);
                break;
            case 31:
                result = parentView instanceof AssistantSuperCardAdView ? (AssistantSuperCardAdView) parentView : new AssistantSuperCardAdView(context);
                break;
            case 32:
                result = parentView instanceof AdListItemBigAndBtnView ? (AdListItemBigAndBtnView) parentView : new AdListItemBigAndBtnView(context);
                break;
            case 33:
                result = parentView instanceof BigCardDarkAdView ? (BigCardDarkAdView) parentView : new BigCardDarkAdView(context);
                break;
			case 34:
                result = parentView instanceof ResultViewTTAdView ? (ResultViewTTAdView) parentView : new ResultViewTTAdView(context);
				break;
            case 35:
                result = parentView instanceof TTInsertCardAdView ? (TTInsertCardAdView) parentView : new TTInsertCardAdView(context);
                break;
            case 36:
                result = parentView instanceof TTInsertVerticalVideoAdView ? (TTInsertVerticalVideoAdView) parentView : new TTInsertVerticalVideoAdView(context);
                break;
            // Covers 7, 11, 15, 16, 23, 24, 26 and any negative or larger value, giving the same
            // view class as case 0.
            default:
                result = parentView instanceof AdListItemBigView ? (AdListItemBigView) parentView : new AdListItemBigView(context);
        }
        return result;
    }
}
