/*
 * Requests feed ads for one slot from the ADX service and delivers them to a FeedAdListener.
 * loadFeed runs the same three config checks as the draw loader, each reporting NO_CONFIG and a
 * 40001 no-fill. It then copies the slot settings onto the params, sends a JSON body with slot
 * headers to one of four endpoints, and returns. OnSucceed decides from the first bid alone
 * whether the whole list is usable. If it is, OnSucceed builds FeedAdImpl items on the main
 * looper; otherwise it sets the error field and calls onError. OnFailed records the network code
 * and message and forwards them to the listener.
 */
package com.lannevel.adx.sdk.source.adx;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.helper.HttpCallback;
import com.lannevel.adx.sdk.base.helper.HttpHelper;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.model.AdItem;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.model.FeedAdImpl;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.AdTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ADXFeedHelper {
    /**
     * Outcome code of the latest successful HTTP answer: 0 when ads are delivered, the no-fill
     * reason otherwise. Being a field, it is shared by every loadFeed call on this instance.
     */
    private int error;
    /**
     * First bid of the latest answer. It alone is checked before the list is delivered, and it is
     * overwritten by the next answer.
     */
    private AdItem.Bid feedAdData;

    /**
     * lastRequestTime is not read. The caller's params object is used directly rather than stored
     * in a field, so each callback works on its own request's params.
     */
    public void loadFeed(final AdRequestParams adRequestParams, final AdConfig config, long lastRequestTime, final LiquidFeedAd.FeedAdListener listener) {
        L.i("adx feed request start");
        adRequestParams.setSource("adx");
        // Set before the checks, so every tracked event from this call, including early no-fills,
        // carries these values.
        adRequestParams.setIsRemnant("0");
        if (config == null) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Root Config Object is Null");
            }
            L.e("adx feed request fail, Root Config Object is Null");
            setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,配置出错");
            return;
        }

        if (config.getAdxMap() == null || config.getAdxMap().size() == 0) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Request fail , AdId Map is null");
            }
            L.e("adx feed request, ADId is Null");
            setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,代码位数组配置为空");
            return;
        }

        if (config.getAdxMap().get(adRequestParams.getSlotId()) == null) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Request fail , current AdId is null");
            }
            L.e("adx feed request, current AdId is null");
            setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,当前请求的代码位为空");
            return;
        }
        adRequestParams.setComplainUrl(config.getComplainUrl());
        adRequestParams.setAdShowReadTime(config.isAdShowReadTime());
        adRequestParams.setEffectiveTime(config.getSlotEffectiveTime(adRequestParams.getSlotId()));
        adRequestParams.setFormSubmitPatterns(config.getFormSubmitPatterns());
        adRequestParams.setImpressionAhead(config.isImpressionAhead(adRequestParams.getSlotId()));
        // Fired only after config has passed all three checks, and before the request is sent.
        AdTracker.onRealSlotEvent(adRequestParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), AdUtils.generateRequestBody(adRequestParams));
        HashMap<String, String> headerMap = new HashMap<>();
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

        // enqueue is asynchronous; loadFeed returns at once, and the outcome reaches the listener
        // only from one of these two methods.
        call.enqueue(new HttpCallback() {
            @Override
            public void OnSucceed(String result) {
                L.i("信息流广告返回 = " + result);
                // Reset first, so a no-fill code left by an earlier answer cannot trigger onError
                // for this one.
                error = 0;
                JSONObject jsonObject = null;
                // A parse failure is only logged: jsonObject stays null, and AdItem.fromJson is
                // called with null.
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final AdItem adItem = AdItem.fromJson(jsonObject);
                if (adItem != null && adItem.getCode() == 0) {
                    final List<AdItem.Bid> bid = adItem.getBid();
                    if (bid != null && bid.size() > 0) {
                        L.e("Bid message :" + bid.toString());
                        // Only the first bid decides whether the whole list is delivered. The
                        // later bids are not checked against isValid or isSdkAd.
                        feedAdData = bid.get(0);
                        if (AdUtils.isValid(feedAdData) && !AdUtils.isSdkAd(feedAdData)) {
                            L.e("当前数据不为空,且不是占位符:" + !AdUtils.isSdkAd(feedAdData));
                            // The list is built and onLoad is called on the main thread. The
                            // tracker's fill events therefore also fire there, after this callback
                            // has returned.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    List<LiquidFeedAd> listData = new ArrayList<>();
                                    for (AdItem.Bid adData : bid) {
                                        // Null entries are skipped, so listData can be shorter
                                        // than bid; for example, three bids with one null give two
                                        // ads.
                                        if (adData != null) {
                                            // extraInfo and adObj on the shared params are
                                            // overwritten for each bid just before its fill event.
                                            // After the loop they hold the last non-null bid's
                                            // values.
                                            adRequestParams.setExtraInfo(adData.getExtraInfo());
                                            adData.setAdShowReadTime(config.isAdShowReadTime());
                                            AdCommonItem adCommonItem = new AdCommonItem(adData, adRequestParams.getSlotId(), adRequestParams);
                                            adRequestParams.setAdObj(adData);
                                            listData.add(new FeedAdImpl(adCommonItem));
                                            AdTracker.onFillEvent(adRequestParams);
                                        }
                                    }
                                    if (listener != null) {
                                        listener.onLoad(listData);
                                    }
                                }
                            });

                        } else {
                            L.e("is use ask");
                            // Nothing is posted in this branch; onError is raised by the check at
                            // the end of this method.
                            error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                            setADXNoFillEvent(adRequestParams, "广告未填充了,首个Bid无效或为占位符");
                        }
                    } else {
                        L.e("bid 为null");
                        error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                        setADXNoFillEvent(adRequestParams, "广告未填充了,Bid数据为null");
                    }
                } else {
                    L.e("code is zero");
                    error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                    setADXNoFillEvent(adRequestParams, "广告未填充了,code为0");
                }
                // error is cleared for each answer; only the no-fill branches (an empty bid list, a
                // non-zero code, a first bid that is invalid or a placeholder) set it.
                if (error != 0) {
                    // The reason is stored as the decimal string of the same code that onError
                    // receives.
                    adRequestParams.setReason(String.valueOf(error));
                    if (listener != null) {
                        listener.onError(error, "请求信息流广告报错");
                    }
                }
            }

            @Override
            public void OnFailed(int errCode, String errMessage) {
                L.e("request net is error,code is :" + errCode + " | result is :" + errMessage);
                // Network failures record the callback's own code and message instead of 40001,
                // and pass both unchanged to the listener.
                setADXSystemErrorEvent(errMessage,adRequestParams, errCode);
                if (listener != null) {
                    listener.onError(errCode, errMessage);
                }
            }
        });
    }

    private void setADXNoFillEvent(AdRequestParams adRequestParams, String eventMessage) {
        // Every no-fill from this helper carries the fixed code 40001, whatever the cause.
        setADXSystemErrorEvent(eventMessage, adRequestParams, 40001);
    }

    private void setADXSystemErrorEvent(String eventMessage,AdRequestParams adRequestParams, int errorCode) {
        // Code and message must be written before AdTracker.onNoFillEvent receives the params, so
        // the event carries them.
        adRequestParams.setErrorCode(errorCode);
        adRequestParams.setErrorMessage(eventMessage);
        AdTracker.onNoFillEvent(adRequestParams);
    }

}
