/*
 * Runs a draw-video ad request. It records the request, syncs the user id with the AdxManager
 * cache, reports a slot event, validates the shared config, picks a source helper from
 * AdDrawVideoF and starts its load. If the chosen source reports no fill through
 * OnRemnantListener, one fallback load is made on the source it names, and that fallback carries
 * no remnant listener. Failures before loading reach the OnDrawAdListener as onError; an
 * unsupported source also sends a no-fill event with isRemnant "0" for the primary request or "1"
 * for the fallback. The listener, config and requestParams fields are set during showDrawVideoAd
 * and read by the later steps, so it must run first.
 */
package com.lannevel.union.sdk.wapper.advideo;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.DrawCommonHelper;
import com.lannevel.union.sdk.base.listener.OnAdAcListener;
import com.lannevel.union.sdk.base.listener.OnDrawAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.model.AdModel;
import com.lannevel.union.sdk.source.adx.ADXDrawHelper;
import com.lannevel.union.sdk.source.tt.TTDrawHelper;

public class DrawVideoWrapper {

    /**
     * When true, showDrawVideoAd only logs and returns without checking config or loading an ad.
     */
    protected boolean permission = false;

    private AdConfig config = null;
    private OnDrawAdListener listener = null;
    /**
     * Start time in epoch milliseconds. It is stamped on the params and passed to both the primary
     * and the fallback load, so both share one start.
     */
    private long mDrawStart;
    private String requestSource;

    /**
     * This is static: the most recent request from any instance. Source choice, loading and
     * no-fill reporting read this wrapper's own request, requestParams.
     */
    private static AdRequestParams mCurrentRequestParams = null;
    private AdRequestParams requestParams;

    public static AdRequestParams getCurrentRequestParams() {
        return mCurrentRequestParams;
    }

    public void setCurrentRequestParams(AdRequestParams currentRequestParams) {
        mCurrentRequestParams = currentRequestParams;
    }

    /**
     * params must not be null. It is changed in place (userId, start time, source) and kept as
     * requestParams for the rest of the flow.
     */
    public void showDrawVideoAd(AdRequestParams params, OnDrawAdListener listener) {
        setCurrentRequestParams(params);
        requestParams = params;
        // A non-empty userId updates the cached one; otherwise the cached id fills the request, so
        // an id given once is reused by later requests that omit it.
        if (!TextUtils.isEmpty(params.getUserId())) {
            L.e("当前请求里有userId,设置到AdManager缓存里");
            AdTool.getAdTool().getAdxManager().setCurrentUserId(params.getUserId());
        } else {
            L.e("当前请求里没有userId,设置AdManager里缓存的");
            params.setUserId(AdTool.getAdTool().getAdxManager().getCurrentUserId());
        }

        this.listener = listener;
        mDrawStart = System.currentTimeMillis();
        params.setStartTime(mDrawStart);
        // The slot event is sent before any config check, with source "empty" because no source
        // has been chosen at this point.
        params.setSource("empty");
        AdTracker.onSlotEvent(params);
        if (permission) {
            L.e("权限检测: 开发者调用需要SDK请求权限");
        } else {
            L.e("权限检测: 开发者调用不需要SDK请求权限");
            checkConfig();
        }
    }

    private void checkConfig() {
        // Stored in a field because adRemnantReq reuses it to init the fallback helper.
        config = AdTool.getAdTool().getAdxManager().getConfig();
        int result = AdUtils.checkAdConfig(config);
        // These check results end the request; the listener hears the result.
        if (result == AdConstant.AdError.NO_CONFIG
                || result == AdConstant.AdError.NO_ALLOW
                || result == AdConstant.AdError.NO_ANALYSIS) {
            listener.onError(result, "请求前检测未通过: 广告配置不可用");
            return;
        }
        // chooseAdSource yields a key such as "tt". A null, empty or unregistered key gives a null
        // helper and takes the NO_SOURCE branch.
        DrawCommonHelper drawCommonHelper = AdDrawVideoF.createDrawAdReq(
                AdTool.getAdTool().getAdxManager().chooseAdSource(requestParams));
        if (drawCommonHelper != null) {
            L.e("请求前检测通过: 广告配置解析对象不为空!");
            // The helper gets the config before it loads.
            drawCommonHelper.init(config);
            // Only this primary load passes a remnant listener. Its onRemnant starts the fallback
            // with the same start time and listener.
            loadAd(drawCommonHelper, mDrawStart, listener, new OnRemnantListener() {
                @Override
                public void onRemnant(AdConstant.AdSource adSource) {
                    L.e("当前请求广告没有填充,开启兜底政策");
                    adRemnantReq(adSource, mDrawStart, listener);
                }
            });
        } else {
            L.e("请求前检测未通过: 请求对象为空,请检查配置,是否命中了不支持的源!");

            listener.onError(AdConstant.AdError.NO_SOURCE, "请求前检测未通过: 请求对象为空,请检查配置,当前命中了不支持的源!");
            // 无策略事件上报
            noConfigEvent("当前命中了不支持的源!");
        }
    }

    /**
     * isRemnant "0" marks the primary request.
     */
    private void noConfigEvent(String errorMessage) {
        noConfigEvent(errorMessage, "0");
    }

    /**
     * Sends NO_CONFIG as the error code even for an unsupported source, writing into this
     * wrapper's requestParams before the no-fill event.
     */
    private void noConfigEvent(String errorMessage, String isRemnant) {
        requestParams.setErrorCode(AdConstant.AdError.NO_CONFIG);
        requestParams.setErrorMessage(errorMessage);
        requestParams.setIsRemnant(isRemnant);
        AdTracker.onNoFillEvent(requestParams);
    }

    /**
     * 兜底逻辑
     *
     * @param remnantSource
     */
    private void adRemnantReq(AdConstant.AdSource remnantSource, long drawStart, OnDrawAdListener listener) {
        // A null source from the remnant callback falls back to TT.
        if (remnantSource == null) {
            remnantSource = AdConstant.AdSource.TT;
        }
        final DrawCommonHelper request;
        if (AdConstant.AdSource.TT.equals(remnantSource)) {
            request = AdDrawVideoF.createDrawAdReq("tt");
        } else if (AdConstant.AdSource.GDT.equals(remnantSource)) {
            request = AdDrawVideoF.createDrawAdReq("gdt");
        } else if (AdConstant.AdSource.SSP.equals(remnantSource)) {
            request = AdDrawVideoF.createDrawAdReq("ssp");
        } else if (AdConstant.AdSource.ADX.equals(remnantSource)) {
            request = AdDrawVideoF.createDrawAdReq("adx");
        } else if (AdConstant.AdSource.SMB.equals(remnantSource)) {
            request = AdDrawVideoF.createDrawAdReq("smb");
        } else if (AdConstant.AdSource.IMB.equals(remnantSource)) {
            request = AdDrawVideoF.createDrawAdReq("imb");
        } else {
            request = AdDrawVideoF.createDrawAdReq("tt");
        }

        if (request != null) {
            request.init(config);
            // No remnant listener is passed here, so this wrapper starts no further fallback.
            loadAd(request, drawStart, listener);
        } else {
            listener.onError(AdConstant.AdError.NO_SOURCE, "兜底请求前检测未通过: 请求对象为空,请检查配置,当前命中了不支持的源!");
            // 兜底无策略事件上报
            noConfigEvent("当前命中了不支持的源!", "1");
        }
    }

    private void loadAd(DrawCommonHelper helper, long drawStart, OnDrawAdListener listener) {
        loadAd(helper, drawStart, listener, null);
    }

    private void loadAd(DrawCommonHelper helper, long drawStart, OnDrawAdListener listener, OnRemnantListener remnantListener) {
        helper.loadAd(requestParams, drawStart, listener, remnantListener);
    }

    /**
     * A null model reports NO_FILL. Otherwise interaction binding is chosen by the model's source,
     * and only TT and ADX get a helper call.
     */
    public void setAdAcListener(AdModel data, OnAdAcListener listener) {
        if (data == null) {
            L.e("数据源未填充");
            listener.onError(AdConstant.AdError.NO_FILL, "数据源未填充");
        } else {
            L.e("adx setAdAcListener");
            AdConstant.AdSource source = data.getSource();
            if (source != null) {
                if (source.equals(AdConstant.AdSource.TT)) {
                    L.e("头条的交互");
                    // The NO_FILL error does not return early, and TTDrawHelper.setAdAcListener is
                    // still called with the same data.
                    if (data.getTTRenderAd() == null) {
                        L.e("TT data is no Fill");
                        listener.onError(AdConstant.AdError.NO_FILL, "TT数据源未填充");
                    }
                    TTDrawHelper.setAdAcListener(data, listener);
                } else if (source.equals(AdConstant.AdSource.GDT)) {

                } else if (source.equals(AdConstant.AdSource.ADX)) {
                    L.e("自售的交互");
                    // Same as TT: after a NO_FILL error, ADXDrawHelper.setAdAcListener is still
                    // called.
                    if (data.getLiquidDrawVideoAd() == null) {
                        L.e("ADX data is no Fill");
                        listener.onError(AdConstant.AdError.NO_FILL, "ADX数据源未填充");
                    }
                    ADXDrawHelper.setAdAcListener(data, listener);
                } else if (source.equals(AdConstant.AdSource.SSP)) {

                } else if (source.equals(AdConstant.AdSource.SMB)) {

                } else if (source.equals(AdConstant.AdSource.IMB)) {

                }
            }
        }
    }

    /**
     * Destroys the source's ad object for TT and ADX models. A null model or null inner ad is only
     * logged, and a null source does nothing.
     */
    public void releaseAd(AdModel data) {
        if (data == null) {
            L.e("需要释放的数据为null");
        } else {
            AdConstant.AdSource source = data.getSource();
            if (source != null) {
                if (source.equals(AdConstant.AdSource.TT)) {
                    if (data.getTTRenderAd() == null) {
                        L.e("TT需要释放的数据为null");
                    } else {
                        data.getTTRenderAd().destroy();
                    }
                } else if (source.equals(AdConstant.AdSource.GDT)) {

                } else if (source.equals(AdConstant.AdSource.ADX)) {
                    if (data.getLiquidDrawVideoAd() == null) {
                        L.e("ADX需要释放的数据为null");
                    } else {
                        data.getLiquidDrawVideoAd().destroy();
                    }
                } else if (source.equals(AdConstant.AdSource.SSP)) {

                } else if (source.equals(AdConstant.AdSource.SMB)) {

                } else if (source.equals(AdConstant.AdSource.IMB)) {

                }
            }
        }
    }
}
