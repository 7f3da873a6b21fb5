/*
 * Requests a splash ad from the ADX server and reports the outcome to a splash listener and to
 * AdTracker. loadSplash first checks the config, the slot-to-ad-id map and the current slot's
 * entry, and copies per-slot settings from the config onto the request params. It then builds a
 * JSON body and a query map and picks one of four endpoints. The enqueued callback parses the
 * reply and turns the first bid into a SplashAdImpl on a fill. Every failure path goes through
 * setADXSystemErrorEvent, which writes the error onto the params before the no-fill event is
 * fired.
 */
package com.lannevel.adx.sdk.source.adx;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.helper.HttpCallback;
import com.lannevel.adx.sdk.base.helper.HttpHelper;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.model.AdItem;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.model.SplashAdImpl;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.AdTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.Call;
import kd.MediaType;
import kd.RequestBody;
import kd.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * from ADX server
 */
public class ADXSplashHelper {

    /**
     * Reset to 0 at the start of each successful HTTP reply and set to the no-ad code on any
     * no-fill branch. A nonzero value after parsing triggers the listener's onError. Because it is
     * an instance field, every load made on the same helper shares it.
     */
    private int error = 0;
    /**
     * First bid of the most recent successful reply; each fill attempt overwrites it.
     */
    private AdItem.Bid splashAdData;

    /**
     * slotWaitTime is only stored on the params; timeoutMillis is not read in this method. The
     * listener may be null, in which case results reach only the tracker.
     */
    public void loadSplash(AdRequestParams adRequestParams, AdConfig adConfig, long timeoutMillis,
        final LiquidSplashAd.SplashAdListener splashAdListener, long slotWaitTime) {

        final AdConfig config = adConfig;
        final AdRequestParams adRequestParam = adRequestParams;

        L.i("adx splash request start");
        // Source and remnant flag are set before any validation, so even the early no-fill events
        // carry them.
        adRequestParam.setSource("adx");
        adRequestParam.setIsRemnant("0");
        // Each of the three validation failures reports NO_CONFIG to the listener, logs, records a
        // no-fill event and returns without a network call.
        if (config == null) {
            if (splashAdListener != null) {
                splashAdListener.onError(AdConstant.AdError.NO_CONFIG, "ADX Root Config Object is Null");
            }

            L.e("adx splash request fail, Root Config Object is Null");
            setADXNoFillEvent(adRequestParam,
                "自售广告发起请求失败,配置出错");
            return;
        }

        final Map<String, String> adxMap = config.getAdxMap();
        if (adxMap == null || adxMap.size() == 0) {
            if (splashAdListener != null) {
                splashAdListener.onError(AdConstant.AdError.NO_CONFIG, "ADX Request fail , AdId Map is null");
            }

            L.e("adx splash request, ADId is Null");
            setADXNoFillEvent(adRequestParam,
                "自售广告发起请求失败,代码位数组配置为空");
            return;
        }

        //save the slot wait time
        adRequestParams.setSlotWaitTime(slotWaitTime);
        //setup complain url
        adRequestParams.setComplainUrl(config.getComplainUrl());
        //setup ad show read time
        adRequestParams.setAdShowReadTime(config.isAdShowReadTime());
        //slot default effectiveTime
        adRequestParams.setEffectiveTime(config.getSlotEffectiveTime(adRequestParams.getSlotId()));
        //form submit patterns url
        adRequestParams.setFormSubmitPatterns(config.getFormSubmitPatterns());
        //impression ahead
        adRequestParams.setImpressionAhead(config.isImpressionAhead(adRequestParams.getSlotId()));


        // A slot id that is missing from the map yields null and stops here. The per-slot settings
        // above were copied before this check, so they are on the params even on this failure.
        final String adId = config.getAdxMap().get(adRequestParams.getSlotId());
        if (adId == null) {
            if (splashAdListener != null) {
                splashAdListener.onError(AdConstant.AdError.NO_CONFIG, "ADX Request fail , current AdId is null");
            }

            L.e("adx splash request, current AdId is null");
            setADXNoFillEvent(adRequestParam,
                "自售广告发起请求失败,当前请求的代码位为空");
            return;
        }

        // The real-slot event fires only after all validations pass, just before the request is
        // built.
        AdTracker.onRealSlotEvent(adRequestParams);

        String json = AdUtils.generateRequestBody(adRequestParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        Map<String, String> map = new HashMap<>();
        // Query parameters sent alongside the JSON body; the slot id is turned into text by
        // concatenation.
        map.put("sd_slot_id", "" + adRequestParams.getSlotId());
        map.put("req_from", adRequestParams.getReqFrom());
        map.put("isPlugin", adRequestParams.getIsPlugin());
        map.put("public", AdConstant.DIST_CHANNEL);
        Call<ResponseBody> call;
        // An empty ad unit id selects the normal splash endpoints and a non-empty one the demo
        // endpoints; within each pair, debug mode picks the debug variant. Example: empty ad unit
        // id with debug on gives getAdPromotionDebug.
        if (TextUtils.isEmpty(adRequestParams.getAdUnitId())) {
            //native sdk正常请求开屏广告接口
            if(!AdTool.getAdTool().isDebug()) {
                L.e("正常请求 正式环境");
                call = HttpHelper.getInstance().httpInterface.getAdPromotion(body, map);
            }else {
                L.e("正常请求 测试环境");
                call = HttpHelper.getInstance().httpInterface.getAdPromotionDebug(body, map);
            }
        }else {
            //native sdk彩蛋请求开屏广告接口
            if(!AdTool.getAdTool().isDebug()) {
                L.e("彩蛋请求 正式环境");
                call = HttpHelper.getInstance().httpInterface.getAdPromotionDemo(body, map);
            }else {
                L.e("彩蛋请求 测试环境");
                call = HttpHelper.getInstance().httpInterface.getAdPromotionDemoDebug(body, map);
            }

        }
        // The request runs asynchronously, so the listener and tracker are called from this
        // callback, not before loadSplash returns.
        call.enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String value) {

                L.i("开屏广告返回 = " + value);
                // Cleared so that a no-fill from an earlier reply on this helper does not leak
                // into this reply's outcome.
                error = 0;

                JSONObject object = null;
                // A parse failure is only printed; object stays null and is still passed to
                // AdItem.fromJson.
                try {
                    object = new JSONObject(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdItem adItem = AdItem.fromJson(object);
                // A fill needs a non-null item with code 0, at least one bid, and a first bid that
                // is valid and not an SDK placeholder. Only the first bid is considered, even when
                // several are returned.
                if (adItem != null && adItem.getCode() == 0) {

                    List<AdItem.Bid> adItemSeat2List = adItem.getBid();
                    if (adItemSeat2List != null && adItemSeat2List.size() > 0) {

                        L.e("Bid message :" + adItemSeat2List.toString());

                        splashAdData = adItemSeat2List.get(0);

                        //setup ad show read time
                        splashAdData.setAdShowReadTime(config.isAdShowReadTime());

                        AdItem.Bid currentData = splashAdData;
                        // Only a valid, non-SDK bid is delivered; an invalid bid or a placeholder
                        // is a no-fill.
                        if (AdUtils.isValid(currentData) && !AdUtils.isSdkAd(currentData)) {
                            L.e("当前数据不为空,且不是占位符:" + !(AdUtils.isSdkAd(currentData)));

                            // With a null listener the ad is neither built nor reported and no
                            // fill event is tracked, yet error stays 0, so no error is reported
                            // either.
                            if (splashAdListener != null) {
                                // Extra info and the ad object are put on the params before onLoad
                                // and the fill event, so both see this bid.
                                adRequestParam.setExtraInfo(currentData.getExtraInfo());
                                AdCommonItem commonItem = new AdCommonItem(currentData, adRequestParam.getSlotId(), adRequestParam);
                                adRequestParams.setAdObj(currentData);
                                SplashAdImpl splashAd = new SplashAdImpl(commonItem);
                                splashAdListener.onLoad(splashAd);
                                AdTracker.onFillEvent(adRequestParams);
                            }
                        } else {
                            if (AdUtils.isSdkAd(currentData)) {
                                L.e("is use ask");
                            }
                            error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                            setADXNoFillEvent(adRequestParam, "广告未填充了,Bid无效或为占位符");

                        }

                    } else {
                        L.e("bid 为null");
                        error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                        setADXNoFillEvent(adRequestParam, "广告未填充了,Bid数据为null");
                    }
                } else {
                    L.e("code is zero");
                    error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                    setADXNoFillEvent(adRequestParam, "广告未填充了,code为0");
                }

                // error is nonzero only after one of the three no-fill branches above. The reason
                // code is stored on the params after the listener has been told.
                if (error != 0) {
                    int errorCode = error;
                    if (splashAdListener != null) {
                        splashAdListener.onError(errorCode, "开屏广告请求报错");
                    }
                    adRequestParam.setReason(String.valueOf(errorCode));
                }
            }

            @Override
            public void OnFailed(int statusCode, String errorMsg) {
                L.e("request net is error,code is :" + statusCode + " | result is :" + errorMsg);

                // Network failures pass the HTTP status as the error code instead of the fixed
                // no-fill code.
                setADXSystemErrorEvent(errorMsg, adRequestParam, statusCode);

                if (splashAdListener != null) {
                    splashAdListener.onError(statusCode, errorMsg);
                }
            }
        });


    }

    /**
     * Every no-fill shares the fixed code 40001; only the message text tells the cases apart.
     */
    private void setADXNoFillEvent(AdRequestParams adRequestParams, String t) {
        setADXSystemErrorEvent(t, adRequestParams, 40001);
    }

    /**
     * Writes the code and message onto the params, then fires the no-fill event with them. The
     * params object is changed in place, so later events on it also carry these error fields.
     */
    private void setADXSystemErrorEvent(String r, AdRequestParams adRequestParams, int error) {
        adRequestParams.setErrorCode(error);
        adRequestParams.setErrorMessage(r);
        AdTracker.onNoFillEvent(adRequestParams);
    }
}
