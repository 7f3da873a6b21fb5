/*
 * Handles a reward-video request for the adx source by tagging the shared request params,
 * resetting them through UnionHelper, and then running three configuration checks in order: config
 * present, adx map non-empty, and an entry for the current slot id. Any failed check records a
 * NO_CONFIG no-fill event and hands the request, with both listeners, to UnionHelper.startRemnant.
 * If every check passes, the adx SDK helper does the actual load, and an adapter listener turns
 * its callbacks into calls on the caller's listeners. The params object is stored in a field and
 * changed in place throughout the call.
 */
package com.lannevel.union.sdk.source.adx;

import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.listener.OnAdxRewardListener;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.RewardCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.listener.OnRewardListener;


/**
 * Reward loading for the "adx" source. Configuration failures fall back to the remnant flow.
 */
public class ADXRewardHelper extends RewardCommonHelper {

    /**
     * Holds the params of the most recent loadReward call; each call overwrites it, and it is the
     * same object as the params argument.
     */
    private AdRequestParams adRequestParams;

    @Override
    protected void loadReward(AdRequestParams params, AdConfig config, long tolerateTimeOut, final OnRewardListener listener, final OnRemnantListener remnantListener) {
        L.e("adx reward request start");
        this.adRequestParams = params;
        adRequestParams.setSource("adx");
        // The flag depends only on whether a remnant listener was given: a null remnantListener
        // yields "1", and any non-null one yields "0".
        adRequestParams.setIsRemnant(null == remnantListener ? "1" : "0");
        // Runs before every check, so each branch below, including the failure events, works on
        // the params as this reset leaves them.
        UnionHelper.getInstance().reSetAdReqParams(adRequestParams, remnantListener);
        // The three failure branches differ only in log text and message; each tracks a no-fill,
        // marks "adx" as the original source and passes both listeners to startRemnant.
        if (null == config) {// 发起请求时的root对象为空
            L.e("ADX Request fail , Root Config Object is Null");
            setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,配置出错");
            // params and adRequestParams are the same object, so this also updates the params that
            // were just tracked.
            params.setOriginalSource("adx");
            UnionHelper.getInstance().startRemnant(params, remnantListener, listener);
        } else if (config.getAdxMap() == null || config.getAdxMap().size() == 0) {// 配置内的自售代码位数组为空
            L.e("ADX Request fail , GDT Request fail , ADId is Null");
            setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,代码位数组配置为空");
            params.setOriginalSource("adx");
            UnionHelper.getInstance().startRemnant(params, remnantListener, listener);
        } else {// 自售广告发起请求
            // A missing key and a key mapped to null both take this branch, because get returns
            // null for either.
            if (config.getAdxMap().get(adRequestParams.getSlotId()) == null) {// 当前请求代码位在数组中为空
                L.e("ADX Request fail , current AdId is null");
                setADXNoFillEvent(adRequestParams, "自售广告发起请求失败,当前请求的代码位为空");
                params.setOriginalSource("adx");
                UnionHelper.getInstance().startRemnant(params, remnantListener, listener);
            } else {
                // Loading is delegated to the adx SDK helper of the same name. Only reward,
                // complete, close and a final error reach the caller's listener; the other
                // events stop here.
                com.lannevel.adx.sdk.source.adx.ADXRewardHelper helper = new com.lannevel.adx.sdk.source.adx.ADXRewardHelper();
                // tolerateTimeOut and config are passed through unchanged, and the adapter below
                // is the only listener the SDK helper receives.
                helper.loadReward(adRequestParams, config, tolerateTimeOut, new OnAdxRewardListener() {
                    @Override
                    public void onFill() {
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onReward() {
                        // The caller's listener is called without a null check, so it must be
                        // non-null whenever the adx SDK reports these events.
                        listener.onReward();
                    }

                    @Override
                    public void onComplete() {
                        listener.onComplete();
                    }

                    @Override
                    public void onImpress() {
                    }

                    @Override
                    public void onClick() {
                    }

                    @Override
                    public void onClose() {
                        L.e("self close listener");
                        listener.onClose();
                    }

                    // With a remnant listener the failing source is passed on; without one the
                    // caller's listener hears the error.
                    @Override
                    public void onError(int code, String message, AdConstant.AdSource source) {
                        L.e("自售开启补余");
                        L.e("message : " + message);
                        if (remnantListener != null) {
                            remnantListener.onRemnant(source);
                        } else {
                            listener.onError(code, message);
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Every configuration failure in this class is reported with the NO_CONFIG code and differs
     * from the others only in its message.
     */
    private void setADXNoFillEvent(AdRequestParams adRequestParams, String message) {
        setADXSystemErrorEvent(message,adRequestParams,AdConstant.AdError.NO_CONFIG);
    }

    /**
     * The code and message are written onto the params before the event is sent, so the no-fill
     * event carries them, and they stay on the shared params afterwards.
     */
    private void setADXSystemErrorEvent(String msg, AdRequestParams adRequestParams, int code) {
        adRequestParams.setErrorCode(code);
        adRequestParams.setErrorMessage(msg);
        AdTracker.onNoFillEvent(adRequestParams);
    }

}
