/*
 * Loads and then immediately shows a GDT rewarded video. After tagging and resetting the params,
 * it checks the config, the global GDT app id, the gdt slot map and the slot's si value in turn;
 * any failure records a NO_CONFIG no-fill and goes to startRemnant. On success it sends a
 * real-slot event and builds a RewardVideoAD whose listener forwards each SDK callback to the
 * caller and to AdTracker. Clicks on app ads store a download model in a global map keyed by
 * package name, and installFinish later takes it out to report the install.
 */
package com.lannevel.union.sdk.source.gdt;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdDownloadModel;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.model.AdSetting;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.RewardCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.listener.OnRewardListener;
import com.lannevel.union.sdk.base.model.AdReflexModel;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.UUID;

import com.lannevel.union.sdk.AdGlobalManager;

public class GDTRewardHelper extends RewardCommonHelper {

    /**
     * Set before loadAD and cleared on close; the load callback checks it for null before calling
     * showAD.
     */
    private RewardVideoAD rewardVideoAD;

    private AdRequestParams adRequestParams;

    /**
     * Read once by the listener's field initializer below, so that the listener keeps the value it
     * had when it was created.
     */
    private String adId;

    /**
     * Assigned only on the success path; the callbacks use the captured parameter, not this field.
     */
    private OnRewardListener listener;

    @Override
    protected void loadReward(AdRequestParams params, AdConfig config, long tolerateTimeOut,
                              final OnRewardListener listener, final OnRemnantListener remnantListener) {
        L.e("gdt reward request start");
        this.adRequestParams = params;
        adRequestParams.setSource("gdt");
        // Same rule as the adx helper: "1" only when no remnant listener is passed.
        adRequestParams.setIsRemnant(null == remnantListener ? "1" : "0");
        UnionHelper.getInstance().reSetAdReqParams(adRequestParams, remnantListener);
        if (null == config) {// 发起请求时的root对象为空
            L.e("GDT Request fail , Root Config Object is Null");
            // The first three checks log different texts but record the same appId message.
            setGDTNoFillEvent(adRequestParams, "广点通发起请求失败,appId配置为空");
            params.setOriginalSource("gdt");
            UnionHelper.getInstance().startRemnant(params, remnantListener, listener);
        } else if (AdGlobalManager.getInstance().getAppIdMap() == null) {// 全局配置内装有广点通的AppID的对象为空
            L.e("GDT Request fail , AppID Map Object is Null");
            setGDTNoFillEvent(adRequestParams, "广点通发起请求失败,appId配置为空");
            params.setOriginalSource("gdt");
            UnionHelper.getInstance().startRemnant(params, remnantListener, listener);
        } else if (TextUtils.isEmpty(AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.GDT))) {// 全局配置内的AppID为空
            L.e("GDT Request fail , GDT Request fail , AppID is Null");
            setGDTNoFillEvent(adRequestParams, "广点通发起请求失败,appId配置为空");
            params.setOriginalSource("gdt");
            UnionHelper.getInstance().startRemnant(params, remnantListener, listener);
        } else if (config.getGdtMap() == null || config.getGdtMap().size() == 0) {// 配置内的广点通代码位数组为空
            L.e("GDT Request fail , GDT Request fail , ADId is Null");
            setGDTNoFillEvent(adRequestParams, "广点通发起请求失败,代码位数组配置为空");
            params.setOriginalSource("gdt");
            UnionHelper.getInstance().startRemnant(params, remnantListener, listener);
        } else {// GDT发起请求
            HashMap<Long, AdSetting.Data.As.Sl.So> gdtMap = config.getGdtMap();
            // A slot missing from the map, or present with a null or empty si, both count as not
            // found.
            if (gdtMap.get(adRequestParams.getSlotId()) == null // 当前请求代码位在数组中为空
                    || TextUtils.isEmpty(gdtMap.get(adRequestParams.getSlotId()).getSi())) { // 广点通代码位的si值为空
                L.e("GDT Request fail , current adId is null");
                setGDTNoFillEvent(adRequestParams, "广点通发起请求失败,当前请求代码位在配置的代码位数组中找不到");
                params.setOriginalSource("gdt");
                UnionHelper.getInstance().startRemnant(params, remnantListener, listener);
            } else {
                L.e("GDT Request go");
                // Repeats the lookups already checked above, so appId and adId are both non-empty
                // here.
                String appId = AdGlobalManager.getInstance().getAppIdMap().get(AdConstant.AdSource.GDT);
                this.adId = gdtMap.get(adRequestParams.getSlotId()).getSi();
                this.listener = listener;
                L.e("appId = " + appId);
                L.e("adId = " + adId);
                // Set before the real-slot event so that the event carries the GDT unit id.
                adRequestParams.setUnitId(adId);

                AdTracker.onRealSlotEvent(adRequestParams);

                rewardVideoAD = new RewardVideoAD(AdTool.getAdTool().getContext(), appId, adId, new RewardVideoADListener() {

                    // One uuid is generated per listener, that is, once for each request that
                    // reaches the SDK.
                    private String uuid = UUID.randomUUID().toString();
                    // Captured at creation so a later request that changes adId does not alter the
                    // unit id reported for this ad.
                    private String unitId = adId;

                    @Override
                    public void onADLoad() {
                        L.e("GDT onADLoad");
                        listener.onFill();
                        // Must come before startReflexData, which reads the ad object back from
                        // the params.
                        adRequestParams.setAdObj(rewardVideoAD);
                        // An existing uuid on the params is kept; the generated one only fills an
                        // empty value.
                        if (TextUtils.isEmpty(adRequestParams.getUuid())) {
                            adRequestParams.setUuid(uuid);
                        }
                        adRequestParams.setUnitId(unitId);
                        startReflexData(adRequestParams);
                        // Sent after the reflex copy, so the fill event includes the app name,
                        // link and package fields.
                        AdTracker.onFillEvent(adRequestParams);
                        if (rewardVideoAD != null) {
                            // Showing starts straight from the load callback, and there is no
                            // separate show call for the caller.
                            rewardVideoAD.showAD();
                        }
                    }

                    @Override
                    public void onVideoCached() {
                        L.e("GDT onVideoCached");
                    }

                    @Override
                    public void onADShow() {
                        L.e("GDT onADShow");
                        listener.onShow();
                        AdTracker.onShowEvent(adRequestParams);
                    }

                    @Override
                    public void onADExpose() {
                        L.e("GDT onADExpose");
                        listener.onImpress();
                        AdTracker.onImpressEvent(adRequestParams);
                    }

                    @Override
                    public void onReward() {
                        L.e("GDT onReward");
                        listener.onReward();
                        AdTracker.onRewardEvent(adRequestParams);
                    }

                    @Override
                    public void onADClick() {
                        L.e("GDT onADClick");
                        listener.onClick();
                        AdTracker.onClickEvent(adRequestParams);
                        // The model is built from the params, which already hold the reflex fields
                        // copied on load; isApp is the string "true" only when a package name was
                        // found.
                        AdDownloadModel downloadModel = new AdDownloadModel(adRequestParams);
                        if ("true".equals(downloadModel.isApp())) {
                            // Keyed by package name, so a later click on the same package replaces
                            // the earlier model.
                            AdGlobalManager.getInstance().getDownloadManager().getDownloadMap().put(downloadModel.getPackageName(), downloadModel);
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        L.e("GDT onVideoComplete");
                        listener.onComplete();
                        AdTracker.onCompleteEvent(adRequestParams);
                    }

                    @Override
                    public void onADClose() {
                        L.e("GDT onADClose");
                        listener.onClose();
                        AdTracker.onCloseEvent(adRequestParams);
                        // Close sends three events in a fixed order: close, exposure and
                        // leave-page.
                        AdTracker.onExposureEvent(adRequestParams);
                        AdTracker.onLeavePageEvent(adRequestParams);
                        rewardVideoAD = null;
                    }

                    @Override
                    public void onError(AdError error) {
                        L.e("GDT onError,code :" + error.getErrorCode() + "  | message :" + error.getErrorMsg());
                        // Without remnant config, the error goes to the caller. With remnant
                        // config and a listener, a remnant source of GDT is treated as a final
                        // error, and any other source gets a remain event and onRemnant. With
                        // remnant config but no listener, the error also goes to the caller.
                        if (config.isRemnant()) {
                            if (remnantListener != null) {
                                if (AdConstant.AdSource.GDT.equals(config.getRemnantSource())) {
                                    setGDTSystemErrorEvent(error.getErrorMsg(), adRequestParams, error.getErrorCode());
                                    listener.onError(error.getErrorCode(), error.getErrorMsg());
                                } else {
                                    adRequestParams.setOriginalSource("gdt");
                                    AdTracker.onRemainEvent(adRequestParams);
                                    remnantListener.onRemnant(config.getRemnantSource());
                                }
                            } else {
                                setGDTSystemErrorEvent(error.getErrorMsg(), adRequestParams, error.getErrorCode());
                                listener.onError(error.getErrorCode(), error.getErrorMsg());
                            }
                        } else {
                            // Here the caller is told first and the event is tracked afterwards,
                            // the reverse of the other error branches.
                            listener.onError(error.getErrorCode(), error.getErrorMsg());
                            setGDTSystemErrorEvent(error.getErrorMsg(), adRequestParams, error.getErrorCode());
                        }
                    }
                });
                // Only starts loading; fill, show and error all come back later through the
                // listener above.
                rewardVideoAD.loadAD();
            }
        }
    }

    /**
     * Copies the ad details that UnionHelper extracts from the stored ad object onto the params;
     * adObj must already be set on the params.
     */
    private void startReflexData(AdRequestParams adRequestParams) {
        AdReflexModel adReflexModel = UnionHelper.getInstance().reflexData(adRequestParams.getAdObj());
        adRequestParams.setDownAppName(adReflexModel.getAppName());
        adRequestParams.setVideoDuration(adReflexModel.getDuration());
        adRequestParams.setImageUrl(adReflexModel.getImageUrl());
        adRequestParams.setDownLink(adReflexModel.getLink());
        adRequestParams.setDownPackageName(adReflexModel.getPackageName());
        adRequestParams.setDownTitle(adReflexModel.getTitle());
        adRequestParams.setType(adReflexModel.getType() + "");
        // For example, an empty package name gives "false", and any non-empty one gives "true".
        adRequestParams.setIsApp(String.valueOf(!TextUtils.isEmpty(adReflexModel.getPackageName())));
    }

    private void setGDTNoFillEvent(AdRequestParams adRequestParams, String message) {
        setGDTSystemErrorEvent(message, adRequestParams, AdConstant.AdError.NO_CONFIG);
    }

    private void setGDTSystemErrorEvent(String msg, AdRequestParams adRequestParams, int code) {
        adRequestParams.setErrorCode(code);
        adRequestParams.setErrorMessage(msg);
        AdTracker.onNoFillEvent(adRequestParams);
    }

    /**
     * Called with the package name of an installed app; it does nothing when the download map is
     * null or empty.
     */
    public static void installFinish(String packageName) {
        if (AdGlobalManager.getInstance().getDownloadManager().getDownloadMap() == null
                || AdGlobalManager.getInstance().getDownloadManager().getDownloadMap().size() == 0) {
        } else {
            L.e("广点通安装队列不为null,当前包名为:" + packageName);
            // remove returns null for a package that no click stored, and taking the entry out
            // means each stored click yields at most one installed event.
            final AdDownloadModel model = AdGlobalManager.getInstance().getDownloadManager().getDownloadMap().remove(packageName);
            L.e("广点通队列里的包信息:" + model);
            if (null != model) {
                // The event params are rebuilt entirely from fields saved in the model, with no
                // other request object involved.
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
                // Sent only when a stored model matched the installed package.
                AdTracker.onInstalledEvent(adRequestParams);
            }
        }
    }
}
