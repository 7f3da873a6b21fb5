/*
 * Loads draw express ads from the TT SDK for one slot and attaches display tracking to each loaded
 * ad. loadDraw first checks the configuration. Any gap records a no-config event and passes the
 * request to UnionHelper.startRemnant. Otherwise it requests ads through TTAdManagerHolder, which
 * must already be initialised. The count requested is reduced by the ads already cached in the
 * inherited currentAdData. Each returned ad becomes an AdModel with its own params and fill event,
 * is merged with the cached ads, and is delivered through onFill. setAdAcListener is a separate
 * static step for one AdModel: it adds video, attach-state and interaction listeners that forward
 * to OnAdAcListener and AdTracker, then renders the ad.
 */
package com.lannevel.union.sdk.source.tt;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.model.AdSetting;
import com.lannevel.adx.sdk.base.utils.DisplayUtils;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.DrawCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnAdAcListener;
import com.lannevel.union.sdk.base.listener.OnDrawAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.model.AdModel;
import com.lannevel.union.sdk.base.model.AdReflexModel;
import com.lannevel.union.sdk.base.model.TTDrawModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import com.lannevel.union.sdk.AdGlobalManager;

public class TTDrawHelper extends DrawCommonHelper {
    /**
     * Reused across loads: it is cleared at the start of each non-empty result, and this same list
     * instance is passed to onFill.
     */
    private ArrayList<AdModel> ads = new ArrayList<>();
    private TTAdNative mTTAdNative;
    private TTAdManager ttAdManager;
    /**
     * Set per request in loadDraw; the load callback reads adId and poi when it builds each ad's
     * params.
     */
    private String adId;
    private int poi;
    private int orientation;
    private OnDrawAdListener listener;
    private AdRequestParams adRequestParams;

    @Override
    protected void loadDraw(AdRequestParams adRequestParams, AdConfig adConfig, long tolerateTimeOut, OnDrawAdListener onDrawAdListener, OnRemnantListener onRemnantListener) {
        L.e("tt draw request start");
        this.adRequestParams = adRequestParams;
        this.adRequestParams.setSource("tt");
        // "1" when no remnant listener is supplied, "0" otherwise; each loaded ad's params copy
        // the same rule.
        this.adRequestParams.setIsRemnant(onRemnantListener == null ? "1" : "0");
        UnionHelper.getInstance().reSetAdReqParams(this.adRequestParams, onRemnantListener);

        // The checks run in order: root config, app id map, TT app id, TT slot map, then this
        // slot's entry. Every failure tracks NO_CONFIG, sets the original source to "tt" and hands
        // off to startRemnant before returning.
        if (null == adConfig) {
            L.e("TT draw Request fail , Root Config Object is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,顶级配置为空");
            this.adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(this.adRequestParams, onRemnantListener, onDrawAdListener);
            return;
        }

        if (AdGlobalManager.getInstance().getAppIdMap() == null) {
            L.e("TT draw Request fail , AppID Map Object is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,appId配置为空");
            this.adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(this.adRequestParams, onRemnantListener, onDrawAdListener);
            return;
        }

        if (TextUtils.isEmpty(AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.TT))) {
            L.e("TT draw Request fail , AppID is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,appId配置为空");
            this.adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(this.adRequestParams, onRemnantListener, onDrawAdListener);
            return;
        }

        if (adConfig.getTtMap() == null || adConfig.getTtMap().size() == 0) {
            L.e("TT draw Request fail , AdId is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,代码位数组配置为空");
            this.adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(this.adRequestParams, onRemnantListener, onDrawAdListener);
            return;
        }

        HashMap<Long, AdSetting.Data.As.Sl.So> ttMap = adConfig.getTtMap();

        // The slot id is the map key. A missing entry and an entry with an empty si both count as
        // not configured.
        if (ttMap.get(adRequestParams.getSlotId()) == null || TextUtils.isEmpty(ttMap.get(adRequestParams.getSlotId()).getSi())) {
            L.e("TT draw Request fail , current AdId is null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,当前请求代码位在配置的代码位数组中找不到");
            this.adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(this.adRequestParams, onRemnantListener, onDrawAdListener);
            return;
        }

        L.e("TT draw Request go");

        // 设置配置信息
        String appId = AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.TT);
        // si becomes the code id of the TT request and the unit id in every tracked event; poi
        // becomes each model's position.
        adId = ttMap.get(adRequestParams.getSlotId()).getSi();
        poi = ttMap.get(adRequestParams.getSlotId()).getPoi();
        orientation = adRequestParams.getOrientation();
        listener = onDrawAdListener;
        L.e("appId = " + appId);
        L.e("adId = " + adId);
        L.e("orientation = " + orientation);

        this.adRequestParams.setUnitId(adId);
        // The real-slot event is sent only after the unit id is set, so the event carries the TT
        // code id.
        AdTracker.onRealSlotEvent(this.adRequestParams);
        // 开始请求
        ttAdManager = TTAdManagerHolder.get();
        mTTAdNative = TTAdManagerHolder.get().createAdNative(AdTool.getAdTool().getContext());

        // 创建广告请求参数AdSlot,扣除已缓存的广告数量
        int remainingCount = 0;
        // currentAdData, from DrawCommonHelper, holds ads cached earlier; they count toward the
        // requested total.
        if (currentAdData != null) {
            remainingCount = currentAdData.size();
        }

        // This changes the caller's params in place. Example: a count of 0 becomes 3, and with 1
        // cached ad the request asks for 2.
        if (adRequestParams.getAdCount() == 0) adRequestParams.setAdCount(3);
        adRequestParams.setAdCount(adRequestParams.getAdCount() - remainingCount);// 头条请求个数
        // A drawW or drawH of 0 falls back to the screen's pixel size. The image size is given in
        // pixels and the express view size is the same values converted to dp, so a 0 width on a
        // 1080-px screen sends 1080 px and px2dp(1080).
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(adRequestParams.getDrawW() == 0 ? AdGlobalManager.getInstance().getContext().getResources().getDisplayMetrics().widthPixels : adRequestParams.getDrawW(), adRequestParams.getDrawH() == 0 ? AdGlobalManager.getInstance().getContext().getResources().getDisplayMetrics().heightPixels : adRequestParams.getDrawH())
                .setExpressViewAcceptedSize(DisplayUtils.px2dp(AdTool.getAdTool().getContext(), adRequestParams.getDrawW() == 0 ? AdGlobalManager.getInstance().getContext().getResources().getDisplayMetrics().widthPixels : adRequestParams.getDrawW()), DisplayUtils.px2dp(AdTool.getAdTool().getContext(), adRequestParams.getDrawH() == 0 ? AdGlobalManager.getInstance().getContext().getResources().getDisplayMetrics().heightPixels : adRequestParams.getDrawH())) //期望模板广告view的size,单位dp
                .setAdCount(adRequestParams.getAdCount())
                .build();

        mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                L.e("draw video : TT onError,code :" + code + "  | message :" + message);
                // A UUID is created only if the request has none, so the error event always
                // carries one.
                if (TextUtils.isEmpty(TTDrawHelper.this.adRequestParams.getUuid())) {
                    TTDrawHelper.this.adRequestParams.setUuid(UUID.randomUUID().toString());
                }
                TTDrawHelper.this.adRequestParams.setUnitId(adId);
                TTDrawHelper.this.setTTSystemErrorEvent(message, TTDrawHelper.this.adRequestParams, code);
                // When cached ads exist the SDK error is hidden from the caller and the cached ads
                // are delivered instead. They are copied first because the cache is cleared right
                // after onFill.
                if (null != currentAdData && currentAdData.size() > 0) {
                    ArrayList<AdModel> adModelList = new ArrayList<>();
                    adModelList.addAll(currentAdData);
                    onDrawAdListener.onFill(adModelList);
                    currentAdData.clear();
                } else {
                    onDrawAdListener.onError(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && !list.isEmpty()) {
                    // Clearing drops the previous batch so it is not delivered again with this
                    // one.
                    ads.clear();
                    for (TTNativeExpressAd nativeExpressADData : list) {
                        AdModel adData = new AdModel();
                        adData.setTTRenderAd(nativeExpressADData);
                        adData.getTTRenderAd().setCanInterruptVideoPlay(true);//允许中断视频播放
                        adData.setIsReady(false);
                        adData.setPosition(poi);
                        // Each ad gets its own params with a fresh UUID, so its fill, show, click
                        // and exposure events can be told apart, while slot id, start time and
                        // original source come from the request.
                        AdRequestParams params = new AdRequestParams();
                        params.setUuid(UUID.randomUUID().toString());
                        params.setUnitId(adId);
                        params.setSource("tt");
                        params.setAdObj(nativeExpressADData);
                        params.setSlotId(adRequestParams.getSlotId());
                        params.setStartTime(adRequestParams.getStartTime());
                        params.setIsRemnant(onRemnantListener == null ? "1" : "0");
                        params.setOriginalSource(adRequestParams.getOriginalSource());
                        adData.setSource(AdConstant.AdSource.TT);
                        // The duration comes from the TTDrawModel that reflexData extracts; when
                        // that yields null, neither the model nor the params get a duration.
                        AdReflexModel reflexModel = UnionHelper.getInstance().reflexData(nativeExpressADData);
                        if (reflexModel != null) {
                            TTDrawModel ttDrawModel = reflexModel.getTtDrawModel();
                            setDrawAdData(ttDrawModel, adData, params);
                        }
                        adData.setParams(params);
                        ads.add(adData);
                        AdTracker.onFillEvent(params);
                    }
                    // Cached ads go after the fresh ones and the cache is emptied, so each cached
                    // ad is delivered once.
                    if (currentAdData != null) {
                        ads.addAll(currentAdData);
                        currentAdData.clear();
                    }
                    onDrawAdListener.onFill(ads);
                } else {
                    // A null or empty list is tracked and reported as NO_FILL, with no fallback to
                    // cached ads, unlike onError.
                    setTTSystemErrorEvent("广告数据为空", TTDrawHelper.this.adRequestParams, AdConstant.AdError.NO_FILL);
                    onDrawAdListener.onError(AdConstant.AdError.NO_FILL, "广告数据为空");
                }
            }
        });
    }

    /**
     * The params get the duration times 1000.0 as a decimal string, e.g. 15 becomes "15000.0",
     * while the model keeps the raw value.
     */
    private void setDrawAdData(TTDrawModel ttDrawModel, AdModel adModel, AdRequestParams adRequestParams) {
        if (null != ttDrawModel) {
            adModel.setVideoDuration(ttDrawModel.getVideoDuration());
            adRequestParams.setVideoDuration(String.valueOf(ttDrawModel.getVideoDuration() * 1000.0));
        }
    }

    /**
     * All configuration failures in loadDraw are reported under the NO_CONFIG code.
     */
    private void setTTNoFillEvent(AdRequestParams adRequestParams, String error) {
        setTTSystemErrorEvent(error, adRequestParams, AdConstant.AdError.NO_CONFIG);
    }

    /**
     * Writes the code and message into the given params before the no-fill event, because the
     * tracker reads them from there.
     */
    private void setTTSystemErrorEvent(String error, AdRequestParams adRequestParams, int errorCode) {
        adRequestParams.setErrorCode(errorCode);
        adRequestParams.setErrorMessage(error);
        AdTracker.onNoFillEvent(adRequestParams);
    }

    /**
     * Does nothing if the model, its params or its TT ad is null. The final params are shared by
     * every listener below, so all events for this ad report one UUID.
     */
    public static void setAdAcListener(AdModel adData, OnAdAcListener listener) {
        if (null == adData || null == adData.getAdRequestParams()) return;
        TTNativeExpressAd ad = adData.getTTRenderAd();
        if (null != ad) {
            final AdRequestParams adRequestParams = adData.getAdRequestParams();
            ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    listener.onVideoLoad();
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    listener.onVideoError();
                    adRequestParams.setErrorCode(errorCode);
                    adRequestParams.setErrorMessage(String.valueOf(extraCode));
                    AdTracker.onNoFillEvent(adRequestParams);
                }

                @Override
                public void onVideoAdStartPlay() {
                    listener.onVideoAdStartPlay();
                }

                @Override
                public void onVideoAdPaused() {
                    listener.onVideoAdPaused();
                }

                @Override
                public void onVideoAdContinuePlay() {
                    listener.onVideoAdContinuePlay();
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    // The current and duration values are not passed on; the listener only learns
                    // that progress happened.
                    listener.onProgressUpdate();
                }

                @Override
                public void onVideoAdComplete() {
                    listener.onVideoAdComplete();
                    AdTracker.onCompleteEvent(adRequestParams);
                }

                @Override
                public void onClickRetry() {
                }
            });
            ad.getExpressAdView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                // this ad's own attach time
                private long attachTimeMillis;

                @Override
                public void onViewAttachedToWindow(View view) {
                    attachTimeMillis = System.currentTimeMillis();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Exposure is the time since this ad's view was attached.
                    adRequestParams.setExposureDuration("" + (System.currentTimeMillis() - attachTimeMillis));
                    // An event is sent on every detach, so each attach and detach cycle reports
                    // the time since the latest attach, e.g. attached at 1000 and detached at 6500
                    // gives "5500".
                    AdTracker.onExposureEvent(adRequestParams);
                }
            });
            // The load callback already set this on the same ad object; it is set again here for
            // the display path.
            ad.setCanInterruptVideoPlay(true);
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    listener.onClick();
                    AdTracker.onClickEvent(adRequestParams);
                }

                @Override
                public void onAdShow(View view, int type) {
                    listener.onImpress(view, type);
                    AdTracker.onImpressEvent(adRequestParams);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // Render failures reach the listener and are also tracked as no-fill with the
                    // SDK's code and message.
                    listener.onError(code, msg);
                    adRequestParams.setErrorCode(code);
                    adRequestParams.setErrorMessage(msg);
                    AdTracker.onNoFillEvent(adRequestParams);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // The show event is tracked on render success, separately from onAdShow's
                    // impress event.
                    listener.onShow(view, width, height);
                    AdTracker.onShowEvent(adRequestParams);
                }
            });
            // render() is called last, after every listener is attached, so its callbacks reach
            // them.
            ad.render();
        }
    }
}
