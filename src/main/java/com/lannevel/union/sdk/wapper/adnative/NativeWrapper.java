/*
 * Drives one native-ad request. showNativeAd records the request, reconciles its userId with the
 * manager's cache, stamps a start time, reports a slot event and, unless permission is set, runs
 * checkConfig. checkConfig validates the global config, resolves the chosen source to a helper
 * from AdNativeF and starts the load with a remnant listener. On no fill, that listener calls
 * adRemnantReq, which loads once from a fallback source with no further fallback. setAdAcListener
 * and releaseAd act on an ad that has already loaded.
 */
package com.lannevel.union.sdk.wapper.adnative;

import android.text.TextUtils;
import android.view.View;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.NativeCommonHelper;
import com.lannevel.union.sdk.base.listener.OnAdAcListener;
import com.lannevel.union.sdk.base.listener.OnNativeAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.model.AdModel;
import com.lannevel.union.sdk.source.tt.TTNativeHelper;

import java.util.List;

public class NativeWrapper {

    /**
     * This field is static, so all NativeWrapper instances share it: the most recent request.
     * Loading, no-fill reports and the ad's listeners read this wrapper's own request,
     * requestParams.
     */
    private static AdRequestParams mCurrentRequestParams = null;
    private AdRequestParams requestParams;

    public static AdRequestParams getCurrentRequestParams() {
        return mCurrentRequestParams;
    }

    /**
     * An instance method, yet it writes the shared static field, so calling it on any wrapper
     * changes what getCurrentRequestParams returns everywhere.
     */
    public void setCurrentRequestParams(AdRequestParams currentRequestParams) {
        mCurrentRequestParams = currentRequestParams;
    }

    /**
     * When true, showNativeAd stops after the slot event: this class runs no config check, no load
     * and no listener callback.
     */
    protected boolean permission;
    private OnNativeAdListener listener = null;
    /**
     * Start time of the latest showNativeAd call. The fallback listener reads this field when it
     * fires, not a copy taken at request time.
     */
    private long mNativeStart;

    private AdConfig config = null;

    public void showNativeAd(AdRequestParams currentRequestParams, OnNativeAdListener listener) {
        this.setCurrentRequestParams(currentRequestParams);
        requestParams = currentRequestParams;

        // A non-empty userId on the request replaces the manager's cached one. An empty one is
        // filled from that cache, so an id given once carries over to later requests.
        if (!TextUtils.isEmpty(currentRequestParams.getUserId())) {
            L.e("当前请求里有userId,设置到AdManager缓存里");
            AdTool.getAdTool().getAdxManager().setCurrentUserId(currentRequestParams.getUserId());
        } else {
            L.e("当前请求里没有userId,设置AdManager里缓存的");
            currentRequestParams.setUserId(AdTool.getAdTool().getAdxManager().getCurrentUserId());
        }
        this.listener = listener;
        //申请广告开始时间
        mNativeStart = System.currentTimeMillis();
        currentRequestParams.setStartTime(mNativeStart);
        // The slot event is sent with source "empty" because no source has been chosen yet at this
        // point.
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
        // Kept in the field because adRemnantReq later initialises the fallback helper with this
        // same config.
        config = AdTool.getAdTool().getAdxManager().getConfig();
        int configState = AdUtils.checkAdConfig(config);
        // These config states end the request with no no-fill event; the listener hears the state.
        if (configState == AdConstant.AdError.NO_CONFIG || configState == AdConstant.AdError.NO_ALLOW || configState == AdConstant.AdError.NO_ANALYSIS) {
            //配置不可用时不发起请求
            listener.onError(configState, "请求前检测未通过: 广告配置不可用");
            return;
        }


        // chooseAdSource yields a key such as "tt". A null, empty or unregistered key gives a null
        // helper and takes the else branch below.
        NativeCommonHelper helper = AdNativeF.createNativeAdReq(AdTool.getAdTool().getAdxManager().chooseAdSource(requestParams));
        if (helper != null) {
            L.e("请求前检测通过: 广告配置解析对象不为空!");
            //ad对象不为空则说明是我们支持的广告源,获取到配置的广告源,继续请求
            helper.init(config);
            // Only this first load gets a remnant listener. adRemnantReq loads through the
            // three-argument overload, so a fallback that also has no fill does not start another.
            loadAd(helper, mNativeStart, listener, new OnRemnantListener() {
                @Override
                public void onRemnant(AdConstant.AdSource adSource) {
                    L.e("当前请求广告没有填充,开启兜底政策");
                    adRemnantReq(adSource, mNativeStart, listener);
                }
            });
        } else {
            //申请的平台不支持,此时是非空判断没有通过, 回调给开发者 ,通知开发者,当前平台不支持
            L.e("请求前检测未通过: 请求对象为空,请检查配置,是否命中了不支持的源!");
            listener.onError(AdConstant.AdError.NO_SOURCE, "请求前检测未通过: 请求对象为空,请检查配置,当前命中了不支持的源!");
            // The listener has already been told NO_SOURCE. The report is marked isRemnant "0" for
            // this first-stage failure.
            noConfigEvent("当前命中了不支持的源!");
        }

    }

    /**
     * Maps the enum to a key for AdNativeF. A null source falls back to TT, as does any value not
     * matched below. IMB maps to "imb", which has no registry entry, so it ends in the error
     * branch.
     */
    private void adRemnantReq(AdConstant.AdSource adSource, long start, OnNativeAdListener listener) {
        NativeCommonHelper helper;
        if (adSource == null) {
            adSource = AdConstant.AdSource.TT;
        }
        if (AdConstant.AdSource.TT.equals(adSource)) {
            helper = AdNativeF.createNativeAdReq("tt");
        } else if (AdConstant.AdSource.GDT.equals(adSource)) {
            helper = AdNativeF.createNativeAdReq("gdt");
        } else if (AdConstant.AdSource.SSP.equals(adSource)) {
            helper = AdNativeF.createNativeAdReq("ssp");
        } else if (AdConstant.AdSource.ADX.equals(adSource)) {
            helper = AdNativeF.createNativeAdReq("adx");
        } else if (AdConstant.AdSource.SMB.equals(adSource)) {
            helper = AdNativeF.createNativeAdReq("smb");
        } else if (AdConstant.AdSource.IMB.equals(adSource)) {
            helper = AdNativeF.createNativeAdReq("imb");
        } else {
            helper = AdNativeF.createNativeAdReq("tt");
        }
        if (helper == null) {
            //申请的平台不支持,此时是非空判断没有通过, 回调给开发者 ,通知开发者,当前平台不支持
            listener.onError(AdConstant.AdError.NO_SOURCE, "兜底请求前检测未通过: 请求对象为空,请检查配置,当前命中了不支持的源!");
            // isRemnant "1" marks this report as coming from the fallback stage.
            noConfigEvent("当前命中了不支持的源!", "1");
        } else {
            //广告不为空
            helper.init(config);
            loadAd(helper, start, listener);
        }
    }

    private void loadAd(NativeCommonHelper helper, long start, OnNativeAdListener listener) {
        loadAd(helper, start, listener, null);
    }

    /**
     * Loads with this wrapper's own requestParams, not the shared static params, so another
     * wrapper's later request does not change what this load sends.
     */
    private void loadAd(NativeCommonHelper helper, long start, OnNativeAdListener listener, OnRemnantListener remnantListener) {
        helper.loadAd(requestParams, start, listener, remnantListener);
    }

    private void noConfigEvent(String message) {
        noConfigEvent(message, "0");
    }


    /**
     * Overwrites the error fields of this wrapper's params before reporting. The recorded code is
     * always 40001, even when the listener was given 40007.
     */
    private void noConfigEvent(String message, String isRemnant) {
        requestParams.setErrorCode(AdConstant.AdError.NO_CONFIG);
        requestParams.setErrorMessage(message);
        requestParams.setIsRemnant(isRemnant);
        AdTracker.onNoFillEvent(requestParams);
    }


    /**
     * 设置广告相关的点击事件 那些view能点击跳转,广告相关点击事件
     */
    public void setAdAcListener(View dislike, List<View> clickableViews, AdModel ad, OnAdAcListener listener) {
        // A null ad reports NO_FILL to the listener, and nothing else happens.
        if (null == ad) {
            listener.onError(AdConstant.AdError.NO_FILL, "数据源未填充");
        } else {
            AdConstant.AdSource source = ad.getSource();
            if (source != null) {
                L.e("source not is null");
                if (source.equals(AdConstant.AdSource.TT)) {
                    // A TT ad gets its dislike view, clickable views and listener wired by
                    // TTNativeHelper, with this wrapper's requestParams passed along.
                    TTNativeHelper.setAdAcListener(ad, listener, requestParams, dislike, clickableViews);
                } else if (source.equals(AdConstant.AdSource.GDT)) {
                } else if (source.equals(AdConstant.AdSource.ADX)) {
                } else if (source.equals(AdConstant.AdSource.SSP)) {
                } else if (source.equals(AdConstant.AdSource.SMB)) {
                } else if (source.equals(AdConstant.AdSource.IMB)) {
                }
            } else {
                L.e("source is null");
            }
        }
    }

    /**
     * 释放广告资源
     */
    public void releaseAd(AdModel ad) {
        // Returns early when there is no TT render object, so destroy runs only for an ad whose
        // source is TT and which holds one.
        if (ad == null || ad.getTTRenderAd() == null) {
            return;
        }
        AdConstant.AdSource source = ad.getSource();
        if (source != null) {
            if (source.equals(AdConstant.AdSource.TT)) {
                ad.getTTRenderAd().destroy();
            } else if (source.equals(AdConstant.AdSource.GDT)) {

            } else if (source.equals(AdConstant.AdSource.ADX)) {

            } else if (source.equals(AdConstant.AdSource.SSP)) {

            } else if (source.equals(AdConstant.AdSource.SMB)) {

            } else if (source.equals(AdConstant.AdSource.IMB)) {
            }
        }

    }
}
