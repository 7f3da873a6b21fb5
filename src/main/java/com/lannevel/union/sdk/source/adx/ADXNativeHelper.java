/*
 * Handles the ADX feed source. loadNative follows the same steps as the draw source: it tags the
 * request as adx, resets it through UnionHelper and records a real-slot event. When a remnant
 * listener exists, it reports a no-fill and hands the request to TT as a remnant.
 */
package com.lannevel.union.sdk.source.adx;

import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.base.configs.AdConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.base.helper.NativeCommonHelper;
import com.lannevel.union.sdk.base.helper.UnionHelper;
import com.lannevel.union.sdk.base.listener.OnNativeAdListener;
import com.lannevel.union.sdk.base.listener.OnRemnantListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


/**
 * ADX feed source. loadNative makes no ADX request itself; it hands the request to TT.
 */
public class ADXNativeHelper extends NativeCommonHelper {

    /**
     * Overwritten on each loadNative call and holds the caller's object.
     */
    private AdRequestParams adRequestParams;

    @Override
    protected void loadNative(AdRequestParams adRequestParams, AdConfig adConfig, long requestTime, OnNativeAdListener onNativeAdListener, OnRemnantListener remnantListener) {
        L.e("ADX Native Request Start");
        this.adRequestParams = adRequestParams;
        this.adRequestParams.setSource("adx");
        // The flag is "1" without a remnant listener and "0" with one.
        this.adRequestParams.setIsRemnant(remnantListener == null ? "1" : "0");
        UnionHelper.getInstance().reSetAdReqParams(adRequestParams, remnantListener);
        AdTracker.onRealSlotEvent(adRequestParams);
        // Without a remnant listener, onNativeAdListener is never called.
        if (remnantListener != null) {
            String uuid = UUID.randomUUID().toString();
            String unitId = adRequestParams.getSlotId() + "";
            adRequestParams.setUuid(uuid);
            adRequestParams.setUnitId(unitId);
            // The no-fill is recorded under source adx before the source is switched to tt, and
            // the remain event that follows records the handoff.
            AdTracker.onNoFillEvent(adRequestParams);
            adRequestParams.setOriginalSource("adx");
            adRequestParams.setSource("tt");
            AdTracker.onRemainEvent(adRequestParams);
            remnantListener.onRemnant(AdConstant.AdSource.TT);
        }
    }

}
