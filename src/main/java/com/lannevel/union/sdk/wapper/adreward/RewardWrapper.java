/*
 * Runs a rewarded-ad request in the same steps NativeWrapper uses for a native one: record the
 * request, reconcile the userId, stamp the start time, report a slot event, then, unless
 * permission is set, validate the config and load through the helper AdRewardF maps the chosen
 * source to, with one fallback load on no fill. There is no per-instance request field.
 * chooseAdSource, both loadAd paths and the no-fill report all read the static
 * mCurrentRequestParams, so a showRewardAd on any instance in between changes the params a pending
 * fallback or report uses.
 */
package com.lannevel.union.sdk.wapper.adreward;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.RewardCommonHelper;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.listener.OnRewardListener;

public class RewardWrapper {

    public static AdRequestParams getCurrentRequestParams() {
        return mCurrentRequestParams;
    }

    /**
     * Writes the static field shared by all instances. Everything else in this class reads the
     * request from there.
     */
    public void setCurrentRequestParams(AdRequestParams currentRequestParams) {
        mCurrentRequestParams = currentRequestParams;
    }

    private static AdRequestParams mCurrentRequestParams = null;

    /**
     * Defaults to false, so a wrapper built without needPermissions goes straight to checkConfig.
     */
    public boolean permission = false;
    private OnRewardListener listener = null;
    /**
     * Read by the fallback listener when it fires, so a newer showRewardAd on this instance
     * changes the start time a pending fallback gets.
     */
    private long mRewardStart;

    private AdConfig config = null;

    /** Whether the SDK is to ask for its permissions itself before a request; then it requests nothing. */
    public RewardWrapper needPermissions(boolean permission) {
        this.permission = permission;
        return this;
    }

    public void showRewardAd(AdRequestParams currentRequestParams, OnRewardListener listener) {
        this.setCurrentRequestParams(currentRequestParams);
        L.e("UUID : " + currentRequestParams.getUuid());

        // A non-empty userId on the request replaces the manager's cached one. An empty one is
        // filled from the cache, so an id given once carries over to later requests.
        if (!TextUtils.isEmpty(currentRequestParams.getUserId())) {
            L.e("当前请求里有userId,设置到AdManager缓存里");
            AdTool.getAdTool().getAdxManager().setCurrentUserId(currentRequestParams.getUserId());
        } else {
            L.e("当前请求里没有userId,设置AdManager里缓存的");
            currentRequestParams.setUserId(AdTool.getAdTool().getAdxManager().getCurrentUserId());
        }
        this.listener = listener;
        //申请广告开始时间
        mRewardStart = System.currentTimeMillis();
        currentRequestParams.setStartTime(mRewardStart);
        // Source is "empty" in the slot event because none has been chosen yet.
        currentRequestParams.setSource("empty");
        //事件上报
        AdTracker.onSlotEvent(currentRequestParams);
        if (permission) {
            L.e("权限检测: 开发者调用需要SDK请求权限");
        } else {
            L.e("权限检测: 开发者调用不需要SDK请求权限");
            checkConfig();
        }
    }

    private void checkConfig() {
        // Stored so the fallback helper in adRemnantReq is initialised with the same config.
        config = AdTool.getAdTool().getAdxManager().getConfig();
        int configState = AdUtils.checkAdConfig(config);
        // These config states end the request with no no-fill event; the listener hears the state.
        if (configState == AdConstant.AdError.NO_CONFIG
                || configState == AdConstant.AdError.NO_ALLOW
                || configState == AdConstant.AdError.NO_ANALYSIS) {
            //配置不可用时不发起请求
            listener.onError(configState, "请求前检测未通过: 广告配置不可用");
            return;
        }

        // A null, empty or unregistered key from chooseAdSource gives a null helper and the
        // NO_SOURCE branch.
        RewardCommonHelper helper = AdRewardF.createRewardAdReq(AdTool.getAdTool().getAdxManager().chooseAdSource(this.getCurrentRequestParams()));
        if (helper != null) {
            L.e("请求前检测通过: 广告配置解析对象不为空!");
            //ad对象不为空则说明是我们支持的广告源,获取到配置的广告源,继续请求
            helper.init(config);
            // Only this load carries a remnant listener. The fallback uses the overload that
            // passes null, so at most one fallback load follows.
            loadAd(helper, mRewardStart, listener, new OnRemnantListener() {
                @Override
                public void onRemnant(AdConstant.AdSource adSource) {
                    L.e("当前请求广告没有填充,开启兜底政策");
                    adRemnantReq(adSource, mRewardStart, listener);
                }
            });
        } else {
            //申请的平台不支持,此时是非空判断没有通过, 回调给开发者 ,通知开发者,当前平台不支持
            L.e("请求前检测未通过: 请求对象为空,请检查配置,是否命中了不支持的源!");
            listener.onError(AdConstant.AdError.NO_SOURCE, "请求前检测未通过: 请求对象为空,请检查配置,当前命中了不支持的源!");
            noConfigEvent("当前命中了不支持的源!");
        }
    }

    private void noConfigEvent(String message) {
        noConfigEvent(message, "0");
    }

    /**
     * Overwrites the error fields of the shared params and reports them. The recorded code is
     * NO_CONFIG even where the listener got NO_SOURCE, and isRemnant is "0" at the first stage and
     * "1" in the fallback.
     */
    private void noConfigEvent(String message, String isRemnant) {
        mCurrentRequestParams.setErrorCode(AdConstant.AdError.NO_CONFIG);
        mCurrentRequestParams.setErrorMessage(message);
        mCurrentRequestParams.setIsRemnant(isRemnant);
        AdTracker.onNoFillEvent(mCurrentRequestParams);
    }

    /**
     * A null or unmatched source falls back to "tt". IMB maps to "imb", which AdRewardF never
     * registers, so it takes the error branch.
     */
    private void adRemnantReq(AdConstant.AdSource adSource, long start, OnRewardListener listener) {
        RewardCommonHelper helper;
        if (adSource == null) {
            adSource = AdConstant.AdSource.TT;
        }
        if (AdConstant.AdSource.TT.equals(adSource)) {
            helper = AdRewardF.createRewardAdReq("tt");
        } else if (AdConstant.AdSource.GDT.equals(adSource)) {
            helper = AdRewardF.createRewardAdReq("gdt");
        } else if (AdConstant.AdSource.SSP.equals(adSource)) {
            helper = AdRewardF.createRewardAdReq("ssp");
        } else if (AdConstant.AdSource.ADX.equals(adSource)) {
            helper = AdRewardF.createRewardAdReq("adx");
        } else if (AdConstant.AdSource.SMB.equals(adSource)) {
            helper = AdRewardF.createRewardAdReq("smb");
        } else if (AdConstant.AdSource.IMB.equals(adSource)) {
            helper = AdRewardF.createRewardAdReq("imb");
        } else {
            helper = AdRewardF.createRewardAdReq("tt");
        }
        if (helper == null) {
            //申请的平台不支持,此时是非空判断没有通过, 回调给开发者 ,通知开发者,当前平台不支持
            listener.onError(AdConstant.AdError.NO_SOURCE, "兜底请求前检测未通过: 请求对象为空,请检查配置,当前命中了不支持的源!");
            noConfigEvent("当前命中了不支持的源!", "1");
        } else {
            //广告不为空
            helper.init(config);
            loadAd(helper, start, listener);
        }
    }

    private void loadAd(RewardCommonHelper helper, long start, OnRewardListener listener) {
        loadAd(helper, start, listener, null);
    }

    private void loadAd(RewardCommonHelper helper, long start, OnRewardListener listener, OnRemnantListener remnantListener) {
        helper.loadAd(getCurrentRequestParams(), start, listener, remnantListener);
    }
}
