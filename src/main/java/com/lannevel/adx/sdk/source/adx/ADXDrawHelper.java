/*
 * Requests draw-video ads for one slot from the ADX service and passes them to a DrawAdListener.
 * loadDraw runs three config checks in order. Each failed check reports NO_CONFIG to the listener
 * and records a no-fill through setADXNoFillEvent and setADXSystemErrorEvent to AdTracker. If all
 * checks pass, it copies the slot settings onto the request params, fires the real-slot event and
 * sends a JSON body to one of four endpoints. The asynchronous callback turns each bid into a
 * DrawAdImpl, tracks a fill per bid and prefetches videos. On a network failure it appends a
 * placeholder to the shared map from AdUtils.getAdMap.
 */
package com.lannevel.adx.sdk.source.adx;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.helper.HttpCallback;
import com.lannevel.adx.sdk.base.helper.HttpHelper;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.model.AdItem;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.model.DrawAdImpl;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.helper.VideoCacheUtil;
import com.lannevel.adx.sdk.tracker.AdTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONObject;

public class ADXDrawHelper {
    /**
     * Set on each loadDraw call and read later by both callbacks through ADXDrawHelper.this. A
     * second loadDraw before the first answer arrives therefore changes the params that the first
     * callback fills and tracks.
     */
    private AdRequestParams adRequestParams;

    /**
     * lastRequestTime is not read. Only a config that holds a non-null entry for this slot id
     * reaches the network; every other case returns early.
     */
    public void loadDraw(final AdRequestParams adRequestParams, final AdConfig config, long lastRequestTime, final LiquidDrawVideoAd.DrawAdListener listener) {
        L.e("adx draw request start");
        this.adRequestParams = adRequestParams;
        // Set before the checks, so the params handed to AdTracker on an early return already
        // carry this source.
        this.adRequestParams.setSource("adx");
        if (config == null) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Root Config Object is Null");
            }
            L.e("ADX Request fail , Root Config Object is Null");
            setADXNoFillEvent(this.adRequestParams, "自售广告发起请求失败,配置出错");
            return;
        }
        if (config.getAdxMap() == null || config.getAdxMap().size() == 0) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Request fail , AdId Mapis null");
            }
            L.e("ADX Request fail , GDT Request fail , ADId is Null");
            setADXNoFillEvent(this.adRequestParams, "自售广告发起请求失败,代码位数组配置为空");
            return;
        }
        // The lookup is by slot id. A key that is present but mapped to null also fails here.
        if (config.getAdxMap().get(this.adRequestParams.getSlotId()) == null) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Request fail , current AdId is null");
            }
            L.e("ADX Request fail , current AdId is null");
            setADXNoFillEvent(this.adRequestParams, "自售广告发起请求失败,当前请求的代码位为空");
            return;
        }
        L.e("ADX Request go");
        // Per-slot settings are copied onto the params before the params go to AdTracker and
        // AdUtils.generateRequestBody, and later to each AdCommonItem built from the answer.
        this.adRequestParams.setComplainUrl(config.getComplainUrl());
        this.adRequestParams.setAdShowReadTime(config.isAdShowReadTime());
        this.adRequestParams.setEffectiveTime(config.getSlotEffectiveTime(this.adRequestParams.getSlotId()));
        this.adRequestParams.setFormSubmitPatterns(config.getFormSubmitPatterns());
        this.adRequestParams.setImpressionAhead(config.isImpressionAhead(this.adRequestParams.getSlotId()));
        L.e("adx draw 视频流当前数据少于3个,需要预加载");
        AdTracker.onRealSlotEvent(adRequestParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), AdUtils.generateRequestBody(adRequestParams));
        HashMap<String, String> headerMap = new HashMap<>();
        // The headers carry the slot id, the request origin, the plugin flag and the distribution
        // channel. The slot id is turned into a string by concatenation with an empty string.
        headerMap.put("sd_slot_id", "" + adRequestParams.getSlotId());
        headerMap.put("req_from", adRequestParams.getReqFrom());
        headerMap.put("isPlugin", adRequestParams.getIsPlugin());
        headerMap.put("public", AdConstant.DIST_CHANNEL);
        // A set ad unit id marks a demo request; debug builds go to the test endpoints
        Call<ResponseBody> call = null;
        if (TextUtils.isEmpty(adRequestParams.getAdUnitId())) {
            if (!AdTool.getAdTool().isDebug()) {
                L.e("正常请求 正式环境");
                call = HttpHelper.getInstance().httpInterface.getAdPromotion(body, headerMap);
            } else {
                L.e("正常请求 测试环境");
                call = HttpHelper.getInstance().httpInterface.getAdPromotionDebug(body, headerMap);
            }
        } else {
            if (!AdTool.getAdTool().isDebug()) {
                L.e("彩蛋请求 正式环境");
                call = HttpHelper.getInstance().httpInterface.getAdPromotionDemo(body, headerMap);
            } else {
                L.e("彩蛋请求 测试环境");
                call = HttpHelper.getInstance().httpInterface.getAdPromotionDemoDebug(body, headerMap);
            }
        }

        // enqueue sends the request asynchronously, so loadDraw returns before either callback
        // runs. The listener learns the outcome only through these callbacks.
        call.enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String result) {
                L.e("draw 视频广告请求成功");
                try {
                    // Any exception while parsing or wrapping, such as malformed JSON, falls to
                    // the catch below. That path reports -1 instead of a no-fill and records no
                    // tracker event.
                    AdItem adItem = AdItem.fromJson(new JSONObject(result));
                    // A non-zero code or an empty bid list is a no-fill: the listener gets 60003.
                    if (adItem == null || adItem.getCode() != 0) {
                        L.e("adItem == null || adItem.getCode!=0");
                        setADXNoFillEvent(ADXDrawHelper.this.adRequestParams, "广告未填充了,code为0");
                        if (listener != null) {
                            listener.onError(AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD, "draw 视频广告未填充");
                        }
                        return;
                    }
                    List<AdItem.Bid> bid = adItem.getBid();
                    if (bid == null || bid.size() <= 0) {
                        L.e("bid is null || bid.size is 0");
                        setADXNoFillEvent(ADXDrawHelper.this.adRequestParams, "广告未填充了,Bid数据为null");
                        if (listener != null) {
                            listener.onError(AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD, "draw 视频广告未填充");
                        }
                        return;
                    }
                    // Every bid is wrapped whether it is valid or not; only the prefetch below
                    // depends on isValid.
                    List<LiquidDrawVideoAd> listData = new ArrayList<>();
                    for (AdItem.Bid bid1 : bid) {
                        bid1.setAdShowReadTime(config.isAdShowReadTime());
                        AdCommonItem adCommonItem = new AdCommonItem(bid1, ADXDrawHelper.this.adRequestParams.getSlotId(), ADXDrawHelper.this.adRequestParams);
                        listData.add(new DrawAdImpl(adCommonItem));
                        // The shared params object is pointed at each bid in turn just before
                        // onFillEvent, so each fill event carries its own bid. After the loop it
                        // holds the last bid.
                        ADXDrawHelper.this.adRequestParams.setAdObj(bid1);
                        AdTracker.onFillEvent(ADXDrawHelper.this.adRequestParams);
                        // Video prefetch applies only to bids that pass isValid. It takes the
                        // first asset's video URL into cacheDir/video_cache.
                        if (AdUtils.isValid(bid1)) {
                            File cacheFile = new File(AdTool.getAdTool().getContext().getCacheDir(), "video_cache");
                            // Only index 0 of the assets is read; for example, a bid with two
                            // video assets caches only the first one's video.
                            String url = bid1.getAdmnative().getAssets().get(0).getVideoUrl();
                            VideoCacheUtil.downloadVideoDataSource(cacheFile, url);
                        }
                    }
                    // onLoad is called directly from this callback, with no hand-off to the main
                    // looper as in ADXFeedHelper.
                    if (listener != null) {
                        listener.onLoad(listData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(-1, "draw 视频广告请求失败");
                    }
                }
            }

            @Override
            public void OnFailed(int errCode, String errMessage) {
                // A network failure reports -1 to the listener. Unlike the no-fill paths, this
                // path records no tracker event.
                L.e("draw 视频广告请求失败");
                if (listener != null) {
                    listener.onError(-1, "draw 视频广告请求失败");
                }
                // Store an empty placeholder ad for this slot
                HashMap<Long, List<LiquidDrawVideoAd>> drawAdMap = AdUtils.getAdMap();
                AdCommonItem adCommonItem = new AdCommonItem(null, ADXDrawHelper.this.adRequestParams.getSlotId(), ADXDrawHelper.this.adRequestParams);
                // The placeholder wraps a null bid and is appended to any list already stored
                // under the slot id. Each failed load therefore adds one entry to that slot's
                // list.
                List<LiquidDrawVideoAd> objects = drawAdMap.get(ADXDrawHelper.this.adRequestParams.getSlotId());
                if (objects == null) {
                    objects = new ArrayList<>();
                }
                objects.add(new DrawAdImpl(adCommonItem));
                drawAdMap.put(ADXDrawHelper.this.adRequestParams.getSlotId(), objects);
            }
        });
    }

    /**
     * Every no-fill in this class uses the fixed error code 40001 together with the given message.
     */
    private void setADXNoFillEvent(AdRequestParams adRequestParams, String eventMessage) {
        setADXSystemErrorEvent(eventMessage, adRequestParams, 40001);
    }

    private void setADXSystemErrorEvent(String eventMessage, AdRequestParams adRequestParams, int errorCode) {
        // Code and message are written onto the params before AdTracker.onNoFillEvent receives
        // them, so the event carries them.
        adRequestParams.setErrorCode(errorCode);
        adRequestParams.setErrorMessage(eventMessage);
        AdTracker.onNoFillEvent(adRequestParams);
    }


}
