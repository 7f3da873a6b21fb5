/*
 * Loads and plays a rewarded video through the TT ad SDK (openadsdk), reporting each stage to the
 * caller's OnRewardListener and to AdTracker. loadReward first checks the config, the TT app id
 * and the slot mapping. Any gap records a no-config event and passes the request to
 * UnionHelper.startRemnant. Otherwise it builds an AdSlot and requests the ad; on load it stores
 * the ad object, copies the ad's metadata into the shared AdRequestParams, attaches interaction
 * and download listeners, and shows the ad. Download-type ads leave an AdDownloadModel in the
 * global download map keyed by package name, which the static installFinish later consumes to
 * report the install.
 */
package com.lannevel.union.sdk.source.tt;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdDownloadModel;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.model.AdSetting;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.base.utils.StackUtils;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.RewardCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.listener.OnRewardListener;
import com.lannevel.union.sdk.base.model.AdReflexModel;

import java.util.HashMap;
import java.util.UUID;

import com.lannevel.union.sdk.AdGlobalManager;

import org.json.JSONObject;

public class TTRewardHelper extends RewardCommonHelper {
    /**
     * Every SDK callback below reads this field rather than the method parameter, so it always
     * holds the params of the most recent loadReward call on this instance.
     */
    private AdRequestParams adRequestParams;
    private TTAdNative mTTAdNative;
    private TTAdManager ttAdManager;
    private String adId;
    private int orientation;

    private OnRewardListener listener;

    @Override
    protected void loadReward(AdRequestParams params, final AdConfig config, long expiredTime, final OnRewardListener listener, final OnRemnantListener remnantListener) {
        L.e("tt reward request start");
        adRequestParams = params;
        adRequestParams.setSource("tt");
        // Set to "1" when no remnantListener is supplied and "0" otherwise; onError tests the same
        // listener for null to decide whether a fallback is possible.
        adRequestParams.setIsRemnant(remnantListener == null ? "1" : "0");
        // Runs before the checks, so every early exit below reports params that have already been
        // through this reset.
        UnionHelper.getInstance().reSetAdReqParams(adRequestParams, remnantListener);

        if (config == null) {
            L.e("TT Request fail , Root Config Object is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,顶级配置为空");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        } else if (AdGlobalManager.getInstance().getAppIdMap() == null) {
            L.e("TT Request fail , AppID Map Object is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,appId配置为空");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        } else if (TextUtils.isEmpty(AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.TT))) {
            L.e("TT Request fail , AppID is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,appId配置为空");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        } else if (config.getTtMap() == null || config.getTtMap().size() == 0) {
            L.e("TT Request fail , adId is Null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,代码位数组配置为空");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        }
        final HashMap<Long, AdSetting.Data.As.Sl.So> ttMap = config.getTtMap();
        // The slot's entry is looked up by slotId; a missing entry and an entry with an empty si
        // both count as an unconfigured slot.
        if (ttMap.get(adRequestParams.getSlotId()) == null || TextUtils.isEmpty(ttMap.get(adRequestParams.getSlotId()).getSi())) {
            L.e("TT Request fail , current adId is null");
            setTTNoFillEvent(adRequestParams, "头条发起请求失败,当前请求代码位在配置的代码位数组中找不到");
            adRequestParams.setOriginalSource("tt");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
            return;
        }
        L.e("TT Request go");
        // Only logged here; the SDK instance itself comes from TTAdManagerHolder.
        final String appId = AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.TT);
        adId = ttMap.get(adRequestParams.getSlotId()).getSi();
        // Mapped later for the AdSlot: an orientation of 0 becomes 2, and any other value, such as
        // 1, becomes 1.
        orientation = adRequestParams.getOrientation();
        this.listener = listener;

        L.e("appId = " + appId);
        L.e("adId = " + adId);
        L.e("orientation = " + orientation);
        // Tracker events from here on carry the resolved code id as the unit id.
        this.adRequestParams.setUnitId(adId);

        //step2:创建TTAdNative对象,用于调用广告请求接口
        ttAdManager = TTAdManagerHolder.get();
        // A new TTAdNative is created on every load, using the application context held by AdTool.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(AdTool.getAdTool().getContext());

        // These defaults go to the AdSlot whenever the payload is empty, malformed or lacks a key.
        String rewardName = "";
        int rewardAmount = 0;
        String userID = "";
        if (!TextUtils.isEmpty(params.getPayload())) {
            try {
                // A malformed payload throws only here, so all three values keep their defaults.
                // For {"rewardName":"coin","rewardAmount":5}, the values are "coin", 5 and an
                // empty userId, because optString and optInt fall back to "" and 0.
                JSONObject object = new JSONObject(params.getPayload());
                rewardName = object.optString("rewardName");
                rewardAmount = object.optInt("rewardAmount");
                userID = object.optString("userId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //step3:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId) //广告代码位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setImageAcceptedSize(1080, 1920)
                .setRewardName(rewardName) //奖励的名称
                .setRewardAmount(rewardAmount) //奖励的数量
                .setUserID(userID) //用户id
                .setOrientation(orientation == 0 ? 2 : 1) //设置期望视频播放的方向
                .build();
        // Fired after the slot is built and before the asynchronous load, so it counts each
        // request that actually reaches the SDK.
        AdTracker.onRealSlotEvent(adRequestParams);
        //step4:请求广告，调用激励视频异步请求接口
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            //创建uuid
            private String uuid = UUID.randomUUID().toString();

            @Override
            public void onError(int code, String message) {
                L.e("TT onError,code :" + code + "  | message :" + message);
                // Set before branching so that both the error event and the remnant event carry
                // this request's uuid.
                adRequestParams.setUuid(uuid);
                if (config.isRemnant()) {
                    if (remnantListener != null) {
                        // A fallback whose source is TT would repeat the request that just failed,
                        // so the error is reported to the caller instead.
                        if (AdConstant.AdSource.TT.equals(config.getRemnantSource())) {
                            L.e("TT onError,不开启兜底,当前请求源和兜底源相同,code :" + code + "  | message :" + message);
                            setTTSystemErrorEvent(message, adRequestParams, code);
                            listener.onError(code, message);
                        } else {
                            L.e("TT onError,开启兜底,code :" + code + "  | message :" + message);
                            adRequestParams.setOriginalSource("tt");
                            // The remnant event is tracked with the original source "tt" before
                            // the remnantListener switches to the configured fallback source.
                            AdTracker.onRemainEvent(adRequestParams);
                            remnantListener.onRemnant(config.getRemnantSource());
                        }
                    } else {
                        setTTSystemErrorEvent(message, adRequestParams, code);
                        L.e("TT onError,兜底请求填充失败,code :" + code + "  | message :" + message);
                        listener.onError(code, message);
                    }
                } else {
                    L.e("TT onError,兜底开关关闭,code :" + code + "  | message :" + message);
                    setTTSystemErrorEvent(message, adRequestParams, code);
                    listener.onError(code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                listener.onFill();
                listener.onShow();

                L.e("TT onRewardVideoAdLoad,rewardVideoAd loaded");
                adRequestParams.setAdObj(rewardVideoAd);
                // A uuid already on the params is kept; only an empty one is replaced with this
                // request's uuid.
                if (TextUtils.isEmpty(adRequestParams.getUuid())) {
                    adRequestParams.setUuid(uuid);
                }
                // Must run before the download model is built in onAdVideoBarClick, because
                // AdDownloadModel reads the package name and app details from these params.
                startReflexData(adRequestParams);

                AdTracker.onFillEvent(adRequestParams);
                AdTracker.onShowEvent(adRequestParams);
                //视频广告监听
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onImpress();

                        L.e("TT onAdShow");
                        AdTracker.onImpressEvent(adRequestParams);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        listener.onClick();

                        L.e("TT onAdVideoBarClick");
                        AdTracker.onClickEvent(adRequestParams);

                        // Only download-type ads get a download listener and an entry in the
                        // download map; other clicks are tracked and nothing more.
                        if (rewardVideoAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            AdDownloadModel model = new AdDownloadModel(adRequestParams);
                            // Keyed by package name, so a second click on an ad for the same
                            // package replaces the earlier model.
                            AdGlobalManager.getInstance().getDownloadManager().getDownloadMap().put(model.getPackageName(), model);
                            TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
                                private boolean isFinished = false;

                                @Override
                                public void onIdle() {
                                    L.e("TT onIdle");
                                    downloadActive = false;
                                }

                                // Guards against repeated progress callbacks: the SDK reports
                                // progress many times, but a start is tracked once per active run.
                                private boolean downloadActive;

                                @Override
                                public void onDownloadActive(long l, long l1, String s, String s1) {
                                    L.e("TT onDownloadActive");
                                    if (!downloadActive) {
                                        AdTracker.onDownloadStartEvent(adRequestParams);
                                        downloadActive = true;
                                        L.e("rewardVideoAd download started");
                                    }
                                }

                                @Override
                                public void onDownloadPaused(long l, long l1, String s, String s1) {
                                    L.e("TT onDownloadPaused");
                                }

                                @Override
                                public void onDownloadFailed(long l, long l1, String s, String s1) {
                                    L.e("TT onDownloadFailed");
                                    // Drops the pending model so that installFinish no longer
                                    // reports an install for this package.
                                    AdGlobalManager.getInstance().getDownloadManager().getDownloadMap().remove(adRequestParams.getDownPackageName());
                                }

                                @Override
                                public void onDownloadFinished(long l, String s, String s1) {
                                    L.e("TT onDownloadFinished");
                                    // Install start is tracked once per listener, even if the SDK
                                    // reports the finish more than once.
                                    if (!isFinished) {
                                        isFinished = true;
                                        AdTracker.onInstallStartEvent(adRequestParams);
                                    }
                                }

                                @Override
                                public void onInstalled(String s, String s1) {
                                    L.e("TT onInstalled");
                                }
                            };
                            rewardVideoAd.setDownloadListener(downloadListener);// 注册下载监听
                        }
                    }

                    @Override
                    public void onAdClose() {
                        L.e("TT onAdClose");
                        AdTracker.onCloseEvent(adRequestParams);
                        AdTracker.onExposureEvent(adRequestParams);
                        AdTracker.onLeavePageEvent(adRequestParams);
                        listener.onClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        L.e("TT onVideoComplete");
                        AdTracker.onCompleteEvent(adRequestParams);
                        listener.onComplete();
                    }

                    @Override
                    public void onVideoError() {
                        L.e("TT onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        L.e("TT onRewardVerify");
                        // a reward that failed the network's verification grants nothing
                        if (!rewardVerify) {
                            return;
                        }
                        listener.onReward();

                        AdTracker.onRewardEvent(adRequestParams);
                    }

                    @Override
                    public void onSkippedVideo() {
                        L.e("TT onSkippedVideo");
                    }
                });

                // The listener has already received onFill and onShow by this point; a failure to
                // show ends the request with an error.
                try {
                    // Shown on whichever activity StackUtils reports as current; any exception
                    // becomes a NO_SHOW error for the caller.
                    rewardVideoAd.showRewardVideoAd(StackUtils.getInstance().getCurrentActivity());
                } catch (Exception e) {
                    L.e("TT showRewardVideoAd error");
                    listener.onError(AdConstant.AdError.NO_SHOW, "TT 激励视频播放出错");
                }
            }

            @Override
            public void onRewardVideoCached() {
                L.e("TT onRewardVideoCached,rewardVideoAd video cached");
            }
        });
    }

    /**
     * Copies the fields that UnionHelper extracts from the loaded ad object into the params, for
     * use by later tracker events and the download model.
     */
    private void startReflexData(AdRequestParams adRequestParams) {
        AdReflexModel adReflexModel = UnionHelper.getInstance().reflexData(adRequestParams.getAdObj());
        adRequestParams.setDownAppName(adReflexModel.getAppName());
        adRequestParams.setVideoDuration(adReflexModel.getDuration());
        adRequestParams.setImageUrl(adReflexModel.getImageUrl());
        adRequestParams.setDownLink(adReflexModel.getLink());
        adRequestParams.setDownPackageName(adReflexModel.getPackageName());
        adRequestParams.setDownTitle(adReflexModel.getTitle());
        adRequestParams.setType(adReflexModel.getType()+"");
        // Stored as the string "true" or "false"; it is "true" only when the ad's type equals the
        // download interaction type.
        adRequestParams.setIsApp(String.valueOf(adReflexModel.getType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD));
    }


    /**
     * Config failures reuse the system-error path with the fixed NO_CONFIG code.
     */
    private void setTTNoFillEvent(AdRequestParams adRequestParams, String message) {
        setTTSystemErrorEvent(message, adRequestParams, AdConstant.AdError.NO_CONFIG);
    }

    /**
     * Stores the code and message on the params, then reports them as a no-fill event.
     */
    private void setTTSystemErrorEvent(String message, AdRequestParams adRequestParams, int errorCode) {
        adRequestParams.setErrorCode(errorCode);
        adRequestParams.setErrorMessage(message);
        AdTracker.onNoFillEvent(adRequestParams);
    }

    /**
     * Called with the package name of an installed app. It returns quietly when the download map
     * is null or empty, or when no model is stored for that package.
     */
    public static void installFinish(String packageName) {
        if (AdGlobalManager.getInstance().getDownloadManager().getDownloadMap() == null || AdGlobalManager.getInstance().getDownloadManager().getDownloadMap().size() == 0) {
            return;
        } else {
            L.e("头条安装队列不为null,当前包名为:" + packageName);
            // Removal makes the installed event one-shot per stored model: a second call for the
            // same package finds nothing.
            AdDownloadModel model = AdGlobalManager.getInstance().getDownloadManager().getDownloadMap().remove(packageName);
            L.e("头条队列里的包信息:" + model);
            if (model != null) {
                // A fresh params object is rebuilt from the stored model, because the params of
                // the original request may have been replaced by newer loads.
                AdRequestParams adRequestParams = new AdRequestParams();
                adRequestParams.setScenes(model.getScenes());
                adRequestParams.setSource(model.getSource());
                adRequestParams.setOriginalSource(model.getOriginalSource());
                adRequestParams.setReason(model.getReason());
                adRequestParams.setStartTime(model.getStartTime());
                adRequestParams.setDownloadModel(model);
                adRequestParams.setUuid(model.getUuid());
                adRequestParams.setUnitId(model.getUnitId());
                adRequestParams.setExtraInfo(model.getExtraInfo());
                adRequestParams.setDownPackageName(model.getPackageName());
                adRequestParams.setDownAppName(model.getAppName());
                adRequestParams.setDownLink(model.getLink());
                adRequestParams.setDownTitle(model.getTitle());
                adRequestParams.setIsApp(String.valueOf(model.isApp()));
                adRequestParams.setType(String.valueOf(model.getType()));
                adRequestParams.setMode(String.valueOf(model.getMode()));
                adRequestParams.setIsRemnant(String.valueOf(model.getIsRemnant()));
                adRequestParams.setSlotId(model.getSlotId());

                AdTracker.onInstalledEvent(adRequestParams);
            }
        }

    }
}
