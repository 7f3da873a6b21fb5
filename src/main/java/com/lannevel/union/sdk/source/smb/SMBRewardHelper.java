/*
 * Runs a rewarded-video request through the WindRewardedVideoAd SDK for RewardCommonHelper,
 * checking the configuration in a fixed order before any load is started. Each failed check
 * records a no-fill event and passes the request to UnionHelper.startRemnant. A request that
 * passes every check gets its placement id from the slot's config entry, registers one listener
 * and calls loadAd. The listener shows the ad as soon as it loads, forwards lifecycle events to
 * the OnRewardListener and AdTracker, and sends each load or play error to adSMBError, which
 * either hands off to a fallback source or reports the error. installFinish is a separate static
 * hook that reports an install for a tracked download.
 */
package com.lannevel.union.sdk.source.smb;

import android.text.TextUtils;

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
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.sigmob.windad.rewardedVideo.WindVideoAdRequest;

import java.util.HashMap;
import java.util.UUID;

import com.lannevel.union.sdk.AdGlobalManager;

public class SMBRewardHelper extends RewardCommonHelper {

    /**
     * Overwritten by every loadReward call that passes the config checks, so the listener copies
     * it into its own unitId and its callbacks keep the id of their own request.
     */
    private String adId;

    private OnRewardListener listener;

    private WindVideoAdRequest request;

    /**
     * Kept as a field so the listener can check readiness, show the ad and attach it to
     * adRequestParams as the ad object.
     */
    private WindRewardedVideoAd windRewardedVideoAd;

    @Override
    protected void loadReward(final AdRequestParams adRequestParams, final AdConfig config, long overTime,
            final OnRewardListener listener,
                              final OnRemnantListener remnantListener) {
        L.e("SMB reward request start");
        adRequestParams.setSource("smb");
        // Set to "1" when no remnantListener is passed and "0" otherwise; adSMBError uses the same
        // null check to decide whether a fallback can still be started.
        adRequestParams.setIsRemnant(remnantListener == null ? "1" : "0");
        UnionHelper.getInstance().reSetAdReqParams(adRequestParams, remnantListener);
        // The checks run in this order because each one reads what the earlier ones proved
        // non-null: config before getSmbMap, and the app-id map before its get. Every failure
        // reports a NO_CONFIG no-fill with its own message, sets the original source and hands
        // over to startRemnant without calling the SDK.
        if (null == config) {
            L.e("SMB Request fail , Root Config Object is Null");
            setSMBNoFillEvent(adRequestParams, "SigMob发起请求失败,appId配置为空");
            adRequestParams.setOriginalSource("smb");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
        } else if (null == AdGlobalManager.getInstance().getAppIdMap()) {
            L.e("SMB Request fail , AppID Map Object is Null");
            setSMBNoFillEvent(adRequestParams, "SigMob发起请求失败,appId配置为空");
            adRequestParams.setOriginalSource("smb");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
        } else if (TextUtils.isEmpty(AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.SMB))) {
            L.e("SMB Request fail , SMB Request fail , AppID is Null");
            setSMBNoFillEvent(adRequestParams, "SigMob发起请求失败,appId配置为空");
            adRequestParams.setOriginalSource("smb");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
        } else if (config.getSmbMap() == null || config.getSmbMap().size() == 0) {
            L.e("SMB Request fail , SMB Request fail , ADId is Null");
            setSMBNoFillEvent(adRequestParams, "SigMob发起请求失败,代码位数组配置为空");
            adRequestParams.setOriginalSource("smb");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
        } else if (config.getSmbMap().get(adRequestParams.getSlotId()) == null
                || TextUtils.isEmpty(config.getSmbMap().get(adRequestParams.getSlotId()).getSi())) {
            L.e("SMB Request fail , current adId is null");
            setSMBNoFillEvent(adRequestParams, "SigMob发起请求失败,当前请求代码位在配置的代码位数组中找不到");
            adRequestParams.setOriginalSource("smb");
            UnionHelper.getInstance().startRemnant(adRequestParams, remnantListener, listener);
        } else {
            L.e("SMB Request go");
            final HashMap<Long, AdSetting.Data.As.Sl.So> smbMap = config.getSmbMap();
            String appKeyInfo = AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.SMB);
            // This entry exists and its id is non-empty, because the previous branch ruled out
            // both cases.
            adId = smbMap.get(adRequestParams.getSlotId()).getSi();
            this.listener = listener;
            // The stored value must hold at least one '&': for example "A&B" gives appId "A" and
            // appKey "B", while a value with no '&' makes index 1 throw
            // ArrayIndexOutOfBoundsException.
            String[] appKeyInfoStr = appKeyInfo.split("&");
            String appId = appKeyInfoStr[0];
            String appKey = appKeyInfoStr[1];
            L.e("appId = " + appId);
            L.e("adId = " + adId);
            adRequestParams.setUnitId(adId);
            // Fired after setUnitId, so this slot event already carries the resolved placement id
            // even if the load fails later.
            AdTracker.onRealSlotEvent(adRequestParams);
            windRewardedVideoAd = WindRewardedVideoAd.sharedInstance();
            request = new WindVideoAdRequest(adId, null, true, null);
            // The listener is registered before loadAd so that every callback of this load reaches
            // it.
            windRewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
                // Created once per listener instance, so every callback of one load reports the
                // same uuid.
                private String uuid = UUID.randomUUID().toString();
                private String unitId = adId;

                @Override
                public void onVideoAdPreLoadSuccess(String s) {
                    adRequestParams.setAdObj(windRewardedVideoAd);
                    // Keeps a uuid that is already on the params and only fills in this load's
                    // uuid when none is set; the failure callbacks below overwrite it every time.
                    if (TextUtils.isEmpty(adRequestParams.getUuid())) {
                        adRequestParams.setUuid(uuid);
                    }
                    adRequestParams.setUnitId(unitId);
                    L.e("SigMob 广告数据填充成功");
                    listener.onFill();
                    AdTracker.onFillEvent(adRequestParams);
                }

                @Override
                public void onVideoAdPreLoadFail(String s) {
                    L.e("SigMob 广告数据填充失败");
                    adRequestParams.setUuid(uuid);
                    adRequestParams.setUnitId(unitId);
                    adSMBError(200000, "SigMob 广告数据填充失败", config
                            , remnantListener, adRequestParams, listener);

                }

                @Override
                public void onVideoAdLoadSuccess(String s) {
                    try {
                        // Shows the ad as soon as it loads. If the placement is not ready, the
                        // request neither shows anything nor reports an error.
                        if (windRewardedVideoAd.isReady(request.getPlacementId())) {
                            windRewardedVideoAd.show(StackUtils.getInstance().getCurrentActivity(), request);
                            listener.onShow();
                            AdTracker.onShowEvent(adRequestParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        adSMBError(610002, "SigMob 激励视频播放出错",
                                config, remnantListener, adRequestParams, listener);
                    }

                }

                @Override
                public void onVideoAdPlayStart(String s) {
                    listener.onImpress();
                    AdTracker.onImpressEvent(adRequestParams);
                }

                @Override
                public void onVideoAdPlayEnd(String s) {
                    listener.onComplete();
                    AdTracker.onCompleteEvent(adRequestParams);
                }

                @Override
                public void onVideoAdClicked(String s) {
                    AdTracker.onClickEvent(adRequestParams);
                }

                @Override
                public void onVideoAdClosed(WindRewardInfo windRewardInfo, String s) {
                    // The reward goes out only when the SDK reports the video as complete; the
                    // close, exposure and leave-page events are tracked either way.
                    if (windRewardInfo.isComplete()) {
                        listener.onReward();
                        AdTracker.onRewardEvent(adRequestParams);
                    }
                    listener.onClose();
                    AdTracker.onCloseEvent(adRequestParams);
                    AdTracker.onExposureEvent(adRequestParams);
                    AdTracker.onLeavePageEvent(adRequestParams);
                }

                // Passes the SDK's own error code and message on, after stamping this load's uuid
                // and unitId on the params.
                @Override
                public void onVideoAdLoadError(WindAdError windAdError, String s) {
                    adRequestParams.setUuid(uuid);
                    adRequestParams.setUnitId(unitId);
                    adSMBError(windAdError.getErrorCode(), windAdError.getMessage(), config, remnantListener,
                            adRequestParams, listener);
                }

                // Playback errors take the same fallback route as load errors, even after onShow
                // or onImpress has already fired.
                @Override
                public void onVideoAdPlayError(WindAdError windAdError, String s) {
                    adRequestParams.setUuid(uuid);
                    adRequestParams.setUnitId(unitId);
                    adSMBError(windAdError.getErrorCode(), windAdError.getMessage(), config, remnantListener,
                            adRequestParams, listener);
                }
            });
            windRewardedVideoAd.loadAd(request);
        }
    }

    /**
     * Decides between a fallback and a final error. Example: remnant on, remnantListener present
     * and remnant source X not equal to SMB: the remain event is tracked, onRemnant(X) is called
     * and listener.onError is not. If X equals SMB, the error is reported instead, so the same
     * source is not asked again.
     */
    private void adSMBError(int errorCode, String message, AdConfig config, OnRemnantListener remnantListener,
                            AdRequestParams adRequestParams, OnRewardListener listener) {
        if (config.isRemnant()) {
            if (null != remnantListener) {
                if (AdConstant.AdSource.SMB.equals(config.getRemnantSource())) {
                    L.e("SMB onError,不开启兜底,当前请求源和兜底源相同,code :" + errorCode +
                            "  | message :" + message);
                    setSMBSystemErrorEvent(message, adRequestParams, errorCode);
                    listener.onError(errorCode, message);
                } else {
                    L.e("SMB onError,开启兜底,code :" + errorCode +
                            "  | message :" + message);
                    adRequestParams.setOriginalSource("smb");
                    AdTracker.onRemainEvent(adRequestParams);
                    remnantListener.onRemnant(config.getRemnantSource());
                }
            } else {
                setSMBSystemErrorEvent(message, adRequestParams, errorCode);
                L.e("TT onError,兜底请求填充失败,code :" + errorCode +
                        "  | message :" + message);
                listener.onError(errorCode, message);
            }
        } else {
            L.e("TT onError,兜底开关关闭,code :" + errorCode +
                    "  | message :" + message);
            setSMBSystemErrorEvent(message, adRequestParams, errorCode);
            listener.onError(errorCode, message);
        }
    }

    /**
     * All config failures share the NO_CONFIG code; only the message tells them apart.
     */
    private void setSMBNoFillEvent(AdRequestParams adRequestParams, String message) {
        setSMBSystemErrorEvent(message, adRequestParams, AdConstant.AdError.NO_CONFIG);
    }

    /**
     * Stores the code and message on the params before tracking so that the event carries them.
     * SDK errors are also reported through onNoFillEvent.
     */
    private void setSMBSystemErrorEvent(String errorMessage, AdRequestParams adRequestParams,
                                        int errorCode) {
        adRequestParams.setErrorCode(errorCode);
        adRequestParams.setErrorMessage(errorMessage);
        AdTracker.onNoFillEvent(adRequestParams);
    }

    /**
     * Called with an installed package name. It does nothing when the shared download map is null
     * or empty, or has no entry for that package.
     */
    public static void installFinish(String packName) {
        if (null != AdGlobalManager.getInstance().getDownloadManager().getDownloadMap() && AdGlobalManager
                .getInstance().getDownloadManager().getDownloadMap().size() != 0) {
            L.e("SigMob安装队列不为null,当前包名为:" + packName);
            // Uses remove rather than get, so a second install notice for the same package finds
            // nothing and is not reported twice.
            AdDownloadModel adDownloadModel = AdGlobalManager.getInstance().getDownloadManager().getDownloadMap()
                    .remove(packName);
            L.e("SigMob队列里的包信息:" + adDownloadModel);
            if (null != adDownloadModel) {
                // The method is static and only has the package name, so it builds new params from
                // the stored download model. The boolean and numeric fields isApp, type, mode and
                // isRemnant are turned into strings with String.valueOf.
                AdRequestParams adRequestParams = new AdRequestParams();
                adRequestParams.setScenes(adDownloadModel.getScenes());
                adRequestParams.setSource(adDownloadModel.getSource());
                adRequestParams.setOriginalSource(adDownloadModel.getOriginalSource());
                adRequestParams.setReason(adDownloadModel.getReason());
                adRequestParams.setStartTime(adDownloadModel.getStartTime());
                adRequestParams.setDownloadModel(adDownloadModel);
                adRequestParams.setUuid(adDownloadModel.getUuid());
                adRequestParams.setUnitId(adDownloadModel.getUnitId());
                adRequestParams.setExtraInfo(adDownloadModel.getExtraInfo());
                adRequestParams.setDownPackageName(adDownloadModel.getPackageName());
                adRequestParams.setDownAppName(adDownloadModel.getAppName());
                adRequestParams.setDownLink(adDownloadModel.getLink());
                adRequestParams.setDownTitle(adDownloadModel.getTitle());
                adRequestParams.setIsApp(String.valueOf(adDownloadModel.isApp()));
                adRequestParams.setType(String.valueOf(adDownloadModel.getType()));
                adRequestParams.setMode(String.valueOf(adDownloadModel.getMode()));
                adRequestParams.setIsRemnant(String.valueOf(adDownloadModel.getIsRemnant()));
                adRequestParams.setSlotId(adDownloadModel.getSlotId());
                AdTracker.onInstalledEvent(adRequestParams);
            }
        }
    }
}
