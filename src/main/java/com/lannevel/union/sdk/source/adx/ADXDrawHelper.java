/*
 * Handles the ADX draw video source and the event wiring for an ADX draw video ad. loadDraw tags
 * the shared AdRequestParams as adx and resets them through UnionHelper, then records a real-slot
 * event. When a remnant listener is present, it records a no-fill, re-tags the request as a TT
 * remnant and passes it on to TT. The static setAdAcListener connects an AdModel's ADX draw ad to
 * an OnAdAcListener, mirrors each event to AdTracker, and then starts rendering. Error codes,
 * messages and exposure duration are written into the same AdRequestParams object right before
 * each tracker call, so these fields persist into later events.
 */
package com.lannevel.union.sdk.source.adx;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.DrawCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnAdAcListener;
import com.lannevel.union.sdk.base.listener.OnDrawAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;
import com.lannevel.union.sdk.base.model.AdModel;

import java.util.List;
import java.util.UUID;


/**
 * ADX draw video source. loadDraw makes no ADX request itself; it hands the request to TT.
 */
public class ADXDrawHelper extends DrawCommonHelper {
    /**
     * Overwritten on every loadDraw call and holds the same object the caller passed in.
     */
    private AdRequestParams adRequestParams;

    @Override
    protected void loadDraw(AdRequestParams adRequestParams, AdConfig adConfig, long requestTime, OnDrawAdListener onDrawAdListener, OnRemnantListener remnantListener) {
        L.e("adx draw request start");
        this.adRequestParams = adRequestParams;
        this.adRequestParams.setSource("adx");
        // The flag is "1" when no remnant listener is given and "0" when one is.
        this.adRequestParams.setIsRemnant(remnantListener == null ? "1" : "0");
        UnionHelper.getInstance().reSetAdReqParams(adRequestParams, remnantListener);
        // The real-slot event is recorded after the reset, so it sees the parameters UnionHelper
        // left in place.
        AdTracker.onRealSlotEvent(adRequestParams);
        // With a null remnant listener the method ends here and neither listener is called.
        if (remnantListener != null) {
            // A fresh uuid and a unitId taken from the slot id (slot 1001 becomes "1001") are set
            // before the no-fill event so that event carries them.
            String uuid = UUID.randomUUID().toString();
            String unitId = adRequestParams.getSlotId() + "";
            adRequestParams.setUuid(uuid);
            adRequestParams.setUnitId(unitId);
            AdTracker.onNoFillEvent(adRequestParams);
            // The order matters. The no-fill above is recorded under source adx, and only after it
            // is the source switched to tt with originalSource adx, so the remain event records
            // the handoff.
            adRequestParams.setOriginalSource("adx");
            adRequestParams.setSource("tt");
            AdTracker.onRemainEvent(adRequestParams);
            remnantListener.onRemnant(AdConstant.AdSource.TT);
        }

    }


    /**
     * Reports a no-fill under the NO_CONFIG error code with the given message.
     */
    private void setADXNoFillEvent(AdRequestParams adRequestParams, String errorMessage) {
        setADXSystemErrorEvent(errorMessage, adRequestParams, AdConstant.AdError.NO_CONFIG);
    }


    /**
     * Writes the code and message onto the shared params and then records a no-fill. These fields
     * stay set for any later event on the same object.
     */
    private void setADXSystemErrorEvent(String errorMessage, AdRequestParams adRequestParams, int errorCode) {
        adRequestParams.setErrorCode(errorCode);
        adRequestParams.setErrorMessage(errorMessage);
        AdTracker.onNoFillEvent(adRequestParams);

    }

    /**
     * drawAd执行
     */
    public static void setAdAcListener(AdModel adModel, OnAdAcListener listener) {
        if (adModel != null && adModel.getAdRequestParams() != null) {
            LiquidDrawVideoAd liquidDrawVideoAd = adModel.getLiquidDrawVideoAd();
            if (liquidDrawVideoAd != null) {
                AdRequestParams adRequestParams = adModel.getAdRequestParams();
                liquidDrawVideoAd.setVideoAdListener(new LiquidDrawVideoAd.VideoAdListener() {
                    @Override
                    public void onVideoError(int errorCode, int extra) {
                        // The listener is notified first. The SDK's extra value is then stored as
                        // the error message string and reported as a no-fill.
                        listener.onVideoError();
                        adRequestParams.setErrorCode(errorCode);
                        adRequestParams.setErrorMessage(String.valueOf(extra));
                        AdTracker.onNoFillEvent(adRequestParams);
                    }

                    // Play start is neither tracked nor forwarded.
                    @Override
                    public void onVideoAdStartPlay() {
                    }

                    @Override
                    public void onVideoAdComplete() {
                        listener.onVideoAdComplete();
                        AdTracker.onCompleteEvent(adRequestParams);
                    }

                    @Override
                    public void onVideoStop(long duration) {
                        // The stop duration is turned into a string, for example 15000 becomes
                        // "15000", and reported as exposure.
                        adRequestParams.setExposureDuration(String.valueOf(duration));
                        AdTracker.onExposureEvent(adRequestParams);
                    }
                });
                liquidDrawVideoAd.setCanInterruptVideoPlay(true);

                liquidDrawVideoAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onClick();
                        AdTracker.onClickEvent(adRequestParams);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        // Impression is tracked when the ad is shown, while the show event is
                        // tracked separately when rendering succeeds.
                        AdTracker.onImpressEvent(adRequestParams);
                        listener.onImpress(view, type);
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        // A render failure goes to the listener first and is then recorded as a
                        // no-fill with the SDK's code and message.
                        listener.onError(code, message);
                        adRequestParams.setErrorCode(code);
                        adRequestParams.setErrorMessage(message);
                        AdTracker.onNoFillEvent(adRequestParams);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        L.e("onRenderSuccess adx");
                        AdTracker.onShowEvent(adRequestParams);
                        listener.onShow(view, width, height);

                    }
                });

                L.e("自售开启渲染");
                // Rendering starts only after both listeners are attached, so render callbacks
                // have somewhere to go.
                liquidDrawVideoAd.render();
            }
        }
    }

}
