/*
 * Requests a rewarded-video ad from the ad server and turns the answer into one of three outcomes.
 * _loadReward checks the config and slot, fills the request parameters, picks one of four
 * endpoints and queues the call. On success it takes the first bid and its first asset; a type 7
 * asset with a video URL is cached through AdxHelper, reported as filled and shown in a
 * full-screen activity. A placeholder bid is handed to usePlaceholder, which names another source
 * for the caller, and other answers report no fill through AdTracker and the listeners.
 * installFinish is static and separate: it reports an installed package and may launch it.
 */
package com.lannevel.adx.sdk.source.adx;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.helper.HttpCallback;
import com.lannevel.adx.sdk.base.helper.HttpHelper;
import com.lannevel.adx.sdk.base.listener.OnAdxRemnantListener;
import com.lannevel.adx.sdk.base.listener.OnAdxRewardListener;
import com.lannevel.adx.sdk.base.model.AdAdxDate;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.model.AdItem;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.base.utils.StackUtils;
import com.lannevel.adx.sdk.helper.AdxHelper;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoActivity;
import com.lannevel.adx.sdk.source.adx.ui.RewardVideoLandscapeActivity;
import com.lannevel.adx.sdk.tracker.AdTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-instance state that the response callback writes and usePlaceholder and the error
 * block read, so each load should use its own helper.
 */
public class ADXRewardHelper {
    /**
     * 错误码
     */
    private int error;
    private String AdId;
    /**
     * First bid of the latest answer; usePlaceholder reads it after being posted to the main
     * thread.
     */
    private AdItem.Bid adDataItem;

    public ADXRewardHelper() {
    }

    /**
     * Entry for the public reward-video listener; passes null for the other two listeners, so the
     * remnant flag is set to "1".
     */
    public void loadReward(AdRequestParams adRequestParams, AdConfig adConfig, long timeout, final LiquidRewardVideoAd.RewardVideoAdListener rewardVideoAdListener) {
        _loadReward(adRequestParams, adConfig, timeout, null, null, rewardVideoAdListener);
    }

    /**
     * Entry for the OnAdxRewardListener pair; any of the listeners may be null, as every callback
     * below checks before calling.
     */
    public void loadReward(AdRequestParams adRequestParams, AdConfig adConfig, long timeout, final OnAdxRewardListener listener, final OnAdxRemnantListener remnantListener) {
        _loadReward(adRequestParams, adConfig, timeout, listener, remnantListener, null);
    }

    /**
     * Exactly one branch runs: one of three config failures reports synchronously on the calling
     * thread and sends a no-fill event, otherwise a network call is queued and the listeners hear
     * from its callback.
     */
    private void _loadReward(final AdRequestParams adRequestParams, final AdConfig config, long timeout, final OnAdxRewardListener listener, final OnAdxRemnantListener remnantListener, final LiquidRewardVideoAd.RewardVideoAdListener rewardVideoAdListener) {
        L.e("adx reward request start");
        // The source is set to "adx" before any check so every tracking event sent from here,
        // including config failures, is tagged with it; fallback paths overwrite it later.
        adRequestParams.setSource("adx");
        adRequestParams.setIsRemnant(remnantListener == null ? "1" : "0");
        if (config == null) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Root Config Object is Null", AdConstant.AdSource.TT);
            }
            if (rewardVideoAdListener != null) {
                rewardVideoAdListener.onError(AdConstant.AdError.NO_AD_PAYLOAD_TT, "ADX Root Config Object is Null");
            }

            L.e("ADX Request fail , Root Config Object is Null");
            setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,配置出错");
        } else if (config.getAdxMap() == null || config.getAdxMap().size() == 0) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Request fail , AdId Map is null", AdConstant.AdSource.TT);
            }
            if (rewardVideoAdListener != null) {
                rewardVideoAdListener.onError(AdConstant.AdError.NO_AD_PAYLOAD_TT, "ADX Request fail , AdId Map is null");
            }
            L.e("ADX Request fail , GDT Request fail , ADId is Null");
            setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,代码位数组配置为空");
        } else if (config.getAdxMap().get(adRequestParams.getSlotId()) == null) {
            if (listener != null) {
                listener.onError(AdConstant.AdError.NO_CONFIG, "ADX Request fail , current AdId is null", AdConstant.AdSource.TT);
            }
            if (rewardVideoAdListener != null) {
                rewardVideoAdListener.onError(AdConstant.AdError.NO_AD_PAYLOAD_TT, "ADX Request fail , current AdId is null");
            }
            L.e("ADX Request fail , current AdId is null");
            setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,当前请求的代码位为空");
        } else {
            L.e("ADX Request go");
            // These settings from the config are copied onto the request parameters before the
            // body is built, so they travel with the request and with every later tracking event.
            adRequestParams.setComplainUrl(config.getComplainUrl());
            adRequestParams.setAdShowReadTime(config.isAdShowReadTime());
            adRequestParams.setEffectiveTime(config.getSlotEffectiveTime(adRequestParams.getSlotId()));
            adRequestParams.setFormSubmitPatterns(config.getFormSubmitPatterns());
            adRequestParams.setImpressionAhead(config.isImpressionAhead(adRequestParams.getSlotId()));
            AdTracker.onRealSlotEvent(adRequestParams);

            // The JSON body comes from AdUtils.generateRequestBody and therefore includes the
            // fields set just above.
            RequestBody parameters = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), AdUtils.generateRequestBody(adRequestParams));
            final Map<String, String> header = new HashMap<>();
            // Concatenating with "" turns the slot id into a string whatever its type.
            header.put("sd_slot_id", "" + adRequestParams.getSlotId());
            header.put("req_from", adRequestParams.getReqFrom());
            header.put("isPlugin", adRequestParams.getIsPlugin());
            header.put("public", AdConstant.DIST_CHANNEL);

            // Four endpoints: an empty ad unit id selects the normal call and a non-empty one the
            // demo call, and the debug flag of AdTool then picks the debug variant of either. For
            // example, a set unit id in a release build uses getAdPromotionDemo.
            Call<ResponseBody> adPromotion = null;
            //正常请求
            if (TextUtils.isEmpty(adRequestParams.getAdUnitId())) {
                if (!AdTool.getAdTool().isDebug()) {
                    L.e("正常请求 正式环境");
                    adPromotion = HttpHelper.getInstance().httpInterface.getAdPromotion(parameters, header);
                } else {
                    L.e("正常请求 测试环境");
                    adPromotion = HttpHelper.getInstance().httpInterface.getAdPromotionDebug(parameters, header);
                }
            }
            //彩蛋Demo请求
            else {
                if (!AdTool.getAdTool().isDebug()) {
                    L.e("彩蛋请求 正式环境");
                    adPromotion = HttpHelper.getInstance().httpInterface.getAdPromotionDemo(parameters, header);
                } else {
                    L.e("彩蛋请求 测试环境");
                    adPromotion = HttpHelper.getInstance().httpInterface.getAdPromotionDemoDebug(parameters, header);
                }
            }
            // The callback may run off the main thread; only the no-fill and network-error reports
            // are posted to the main looper, while the fill path starts its activity directly.
            adPromotion.enqueue(new HttpCallback() {
                @Override
                public void OnSucceed(String result) {
                    L.e("激励视频返回 = " + result);
                    error = 0;
                    JSONObject jsonObject = null;
                    // On a parse failure jsonObject stays null and is still passed to
                    // AdItem.fromJson; the check below then decides on the returned item.
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdItem adItem = AdItem.fromJson(jsonObject);
                    // Only a non-null item with code 0 is parsed further; every other answer
                    // reaches the no-fill branch at the end.
                    if (adItem != null && adItem.getCode() == 0) {
                        List<AdItem.Bid> bid = adItem.getBid();
                        if (bid != null && bid.size() > 0) {
                            L.e("Bid message :" + bid.toString());
                            //获取第一个广告数据
                            adDataItem = bid.get(0);
                            // The read-time flag is copied from the config onto the bid so it
                            // travels with the cached ad.
                            adDataItem.setAdShowReadTime(config.isAdShowReadTime());
                            L.e("adDataItem message :" + adDataItem.toString());
                            // A bid that AdUtils.isSdkAd marks as a placeholder skips all asset
                            // checks and goes to usePlaceholder instead.
                            if (adDataItem != null && !AdUtils.isSdkAd(adDataItem)) {
                                L.e("当前数据不为空,且不是占位符:" + !AdUtils.isSdkAd(adDataItem));
                                AdItem.Bid.Admnative admnative = adDataItem.getAdmnative();
                                if (admnative != null) {
                                    L.e("admnative message:" + admnative.toString());
                                    List<AdItem.Bid.Admnative.Assets> assets = admnative.getAssets();
                                    if (assets != null && assets.size() > 0) {
                                        L.e("assets message:" + assets.toString());
                                        //默认获取第0个assets
                                        AdItem.Bid.Admnative.Assets assetsData = assets.get(0);
                                        if (assetsData != null) {
                                            L.e("assetsData message:" + assetsData.toString());
                                            int creativeType = assetsData.getCreativeType();
                                            String videoUrl = assetsData.getVideoUrl();
                                            // Only creative type 7 with a non-empty video URL
                                            // counts as playable; any other asset takes the
                                            // not-a-video branch, which reports directly and
                                            // leaves error at 0.
                                            if (creativeType == 7 && !TextUtils.isEmpty(videoUrl)) {
                                                L.e("creativeType message:" + creativeType + "  videoUrl" + videoUrl);
                                                // The cache entry carries the bid, the reward
                                                // listener and the request parameters, so whatever
                                                // later reads it from AdxHelper has what it needs to
                                                // track and call back.
                                                AdAdxDate cacheAd = new AdAdxDate();
                                                cacheAd.setAdData(adDataItem);
                                                cacheAd.setOnRewardListener(listener);
                                                cacheAd.setAdRequestParams(adRequestParams);
                                                AdxHelper.cacheRewardVideoAd(cacheAd);
                                                // The bid is stored on the parameters before
                                                // onFillEvent so the fill event carries it.
                                                adRequestParams.setAdObj(adDataItem);
                                                AdTracker.onFillEvent(adRequestParams);
                                                if (rewardVideoAdListener != null) {
                                                    rewardVideoAdListener.onLoad(cacheAd);
                                                }
                                                if (listener != null) {
                                                    listener.onFill();
                                                }
                                                //启动实现激励视频播放的activity
                                                Intent intent = new Intent(StackUtils.getInstance().getCurrentActivity(), adRequestParams.getOrientation() == 0 ? RewardVideoLandscapeActivity.class : RewardVideoActivity.class);
                                                // The cached object is identified to the activity by
                                                // its hashCode, so the activity must look it up by
                                                // that same value.
                                                intent.putExtra("ad_cache_index", cacheAd.hashCode());
                                                StackUtils.getInstance().getCurrentActivity().startActivity(intent);
                                                L.e("广告填充了,启动activity");
                                            } else {
                                                L.e("广告填充了,但是不是视频类");
                                                if (listener != null) {
                                                    // This path reports through the listeners and a
                                                    // no-fill event but does not set error, so the
                                                    // remain event below is not sent for it.
                                                    listener.onError(AdConstant.AdError.NO_TPYE, "广告填充了,但是不是视频类", AdConstant.AdSource.TT);
                                                }
                                                if (rewardVideoAdListener != null) {
                                                    rewardVideoAdListener.onError(AdConstant.AdError.NO_AD_PAYLOAD_TT, "广告填充了,但是不是视频类");
                                                }
                                                setADXNoFillEvent(adRequestParams, "广告填充了,但是不是视频类");
                                            }
                                        } else {
                                            // Each missing level (native data, assets list or
                                            // first asset) sets the same reason and leaves
                                            // reporting to the error block below.
                                            error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                                        }
                                    } else {
                                        error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                                    }
                                } else {
                                    error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                                }

                            } else if (AdUtils.isSdkAd(adDataItem)) {
                                //使用占位符
                                L.e("is use ask");
                                // No no-fill reporting happens here; usePlaceholder sends both the
                                // no-fill and remain events itself.
                                usePlaceholder(adRequestParams, remnantListener, listener, rewardVideoAdListener);
                            }
                        } else {
                            L.e("bid 为null");
                            error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                            // The no-fill event is sent here on the callback thread, before the
                            // posted remain event and listener calls.
                            setADXNoFillEvent(adRequestParams, "广告未填充了,Bid数据为null");
                        }
                    } else {
                        L.e("code is zero");
                        //广告未填充
                        error = AdConstant.AdSelfSale.ADX_FILL_REASON_NO_AD;
                        setADXNoFillEvent(adRequestParams, "广告未填充了,code为0");
                    }
                    // error is cleared for each answer; an empty bid list, a non-zero response code
                    // or a bid without native data or assets sets it, and the listeners then hear
                    // of it once, on the main thread.
                    if (error != 0) {
                        //显示错误信息
                        final int finalError = error;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The parameters are relabelled: original source "adx", reason as
                                // the numeric error, source "tt", so the remain event records the
                                // hand-off from this source.
                                adRequestParams.setOriginalSource("adx");
                                adRequestParams.setReason(String.valueOf(finalError));
                                adRequestParams.setSource("tt");
                                AdTracker.onRemainEvent(adRequestParams);
                                if (listener != null) {
                                    listener.onError(finalError, "ADX广告未填充", AdConstant.AdSource.TT);
                                }
                                if (rewardVideoAdListener != null) {
                                    rewardVideoAdListener.onError(AdConstant.AdError.NO_AD_PAYLOAD_TT, "ADX广告未填充");
                                }
                            }
                        });

                    }
                }

                @Override
                public void OnFailed(final int code, final String result) {
                    L.e("request net is error,code is :" + code + " | result is :" + result);
                    //广告未填充
                    setADXSystemErrorEvent(result, adRequestParams, code);
                    if (rewardVideoAdListener != null) {
                        // The public listener is told at once on the callback thread, while the
                        // reward listener is told inside the posted runnable below.
                        rewardVideoAdListener.onError(AdConstant.AdError.NO_AD_PAYLOAD_TT, result);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            adRequestParams.setOriginalSource("adx");
                            // The remain event records the network-error reason, while the reward
                            // listener still gets the HTTP code and message.
                            adRequestParams.setReason(String.valueOf(AdConstant.AdSelfSale.ADX_FILL_REASON_NET_ERR));
                            adRequestParams.setSource("tt");
                            AdTracker.onRemainEvent(adRequestParams);
                            if (listener != null) {
                                listener.onError(code, result, AdConstant.AdSource.TT);
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * Wraps setADXSystemErrorEvent with the fixed code 40001 for every no-fill case.
     */
    private void setADXNoFillEvent(AdRequestParams adRequestParams, String message) {
        setADXSystemErrorEvent(message, adRequestParams, 40001);
    }

    /**
     * Writes the code and message onto the shared parameters object, so later events sent with the
     * same object carry them too.
     */
    private void setADXSystemErrorEvent(String message, AdRequestParams adRequestParams, int errorCode) {
        adRequestParams.setErrorCode(errorCode);
        adRequestParams.setErrorMessage(message);
        AdTracker.onNoFillEvent(adRequestParams);
    }


    /**
     * 使用占位符逻辑
     *
     * @param adRequestParams
     * @param remnantListener
     * @param listener
     * @param rewardVideoAdListener
     */
    private void usePlaceholder(final AdRequestParams adRequestParams, final OnAdxRemnantListener remnantListener, final OnAdxRewardListener listener, final LiquidRewardVideoAd.RewardVideoAdListener rewardVideoAdListener) {
        L.e("占位符逻辑");
        // The field is copied into a final local so the runnable can read it.
        final AdItem.Bid finalAdItem = adDataItem;
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // Defaults to the TT payload error; only the GDT branch changes it.
                        int errorCode = AdConstant.AdError.NO_AD_PAYLOAD_TT;
                        final String adSystem = finalAdItem.getAdSystem();
                        String extraInfo = finalAdItem.getExtraInfo();
                        // The bid's extra info is copied onto the parameters so the next source
                        // can read it.
                        adRequestParams.setExtraInfo(extraInfo);
                        adRequestParams.setOriginalSource("adx");
                        adRequestParams.setReason(String.valueOf(AdConstant.AdSelfSale.ADX_FILL_REASON_USE_SDK));
                        L.e("占位符补余开始,使用的源是 [" + adSystem + "] , 请求数据如下:" + adRequestParams.toString());
                        //广告未填充,使用某个渠道
                        AdConstant.AdSource adSource;
                        // AD_SDK_GDT maps to GDT with its own error code and AD_SDK_SMB to SMB.
                        // AD_SDK_TT, AD_SDK_SSP, AD_SDK_IMB and any unmatched value all map to TT;
                        // for example an unknown adSystem gives source "tt" and NO_AD_PAYLOAD_TT.
                        if (AdConstant.AdSelfSale.AD_SDK_TT.equals(adSystem)) {
                            //穿山甲
                            adSource = AdConstant.AdSource.TT;
                            adRequestParams.setSource("tt");
                        } else if (AdConstant.AdSelfSale.AD_SDK_GDT.equals(adSystem)) {
                            //广点通
                            adSource = AdConstant.AdSource.GDT;
                            adRequestParams.setSource("gdt");
                            errorCode = AdConstant.AdError.NO_AD_PAYLOAD_GDT;
                        } else if (AdConstant.AdSelfSale.AD_SDK_SSP.equals(adSystem)) {
                            //穿山甲
                            adSource = AdConstant.AdSource.TT;
                            adRequestParams.setSource("tt");
                        } else if (AdConstant.AdSelfSale.AD_SDK_IMB.equals(adSystem)) {
                            //穿山甲
                            adSource = AdConstant.AdSource.TT;
                            adRequestParams.setSource("tt");
                        } else if (AdConstant.AdSelfSale.AD_SDK_SMB.equals(adSystem)) {
                            adSource = AdConstant.AdSource.SMB;
                            adRequestParams.setSource("smb");
                        } else {
                            adSource = AdConstant.AdSource.TT;
                            adRequestParams.setSource("tt");
                        }
                        // The no-fill event is sent before the remain event, and both get the same
                        // parameters with the source, reason and extra info set above.
                        setADXNoFillEvent(adRequestParams, "自售广告未填充,使用占位符:" + adDataItem.getAdSystem() + ",最终应用的源是" + adRequestParams.getSource());
                        AdTracker.onRemainEvent(adRequestParams);
                        if (listener != null) {
                            // The reward listener gets NO_FILL plus the chosen source, so the
                            // caller can switch to that source; the public listener gets only the
                            // code picked above.
                            listener.onError(AdConstant.AdError.NO_FILL, "自售广告未填充,使用占位符:" + adDataItem.getAdSystem() + ",最终应用的源是" + adRequestParams.getSource(), adSource);
                        }
                        if (rewardVideoAdListener != null) {
                            rewardVideoAdListener.onError(errorCode, "自售广告未填充,使用占位符:" + adDataItem.getAdSystem() + ",最终应用的源是" + adRequestParams.getSource());
                        }
                    }
                });
    }

    /**
     * Called with the package name of an app that has just been installed; it does nothing unless
     * the AdConfig install map has an entry for that package.
     */
    public static void installFinish(Context context, String packageName) {
        Map<String, AdCommonItem> adxInstall = AdConfig.getAdxInstall();
        if (adxInstall != null && adxInstall.size() > 0) {
            // Removing the entry means a second call for the same package finds nothing, so
            // install tracking is sent at most once per stored entry.
            AdCommonItem item = adxInstall.remove(packageName);
            L.e("自售广告安装队列集合不为空");
            // The bid and the request parameters are both needed below; a stored item missing
            // either is dropped without any tracking.
            if (item != null && item.nativeAdItem != null && item.adRequestParams != null) {
                L.e("自售广告缓存数据不为null,开始上报");
                boolean isSilence = item.nativeAdItem.isSilence();
                //点击事件id
                String clickId = item.nativeAdItem.getClickId();
                //点击事件下面的各种上报地址
                AdItem.Bid.Admnative.Link.Downloadtrackers downloadtrackers = item.nativeAdItem.getAdmnative().getLink().getDownloadtrackers();

                //appInstall埋点
                AdTracker.trackInstallEvent(item.adRequestParams.getSlotId(), AdConstant.AdEvent.AD_INSTALLED, item, true, item.adRequestParams.getPayload());
                //appDownloadFinish
                AdTracker.trackDownloadAction(downloadtrackers.getFinishinstall(), AdConstant.AdSelfSale.ACTION_INSTALL_FINISH, clickId, item.adRequestParams.getSlotId());
                // Silent installs are only tracked; otherwise the newly installed app is opened.
                if (!isSilence) {
                    Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    // apps without a launcher activity have no launch intent
                    if (launchIntentForPackage != null) {
                        // NEW_TASK is needed because the context passed in need not be an
                        // Activity, and Android requires this flag to start an activity from a
                        // non-Activity context.
                        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(launchIntentForPackage);
                    }
                }
            }
        }
    }

}
