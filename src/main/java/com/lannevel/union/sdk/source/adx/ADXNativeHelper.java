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
import com.lannevel.union.sdk.base.model.UnionFeedAdImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.UnionPayload;
import kd.UnionAdSlot;
import kd.UnionFeedAd;

/**
 * ADX feed source. loadReward makes no ADX request itself; ads are fetched through fetchFeedAd.
 */
public class ADXNativeHelper extends NativeCommonHelper {

    private AdRequestParams adRequestParams;

    /**
     * With a remnant listener, this tracks a no-fill under ADX, relabels the params as TT with
     * originalSource "adx", and hands over to TT. Without one, only the real-slot event is
     * tracked.
     */
    @Override
    protected void loadReward(AdRequestParams adRequestParams, AdConfig adConfig, long requestTime, OnNativeAdListener onNativeAdListener, OnRemnantListener remnantListener) {
        L.e("ADX Native Request Start");
        this.adRequestParams = adRequestParams;
        this.adRequestParams.setSource("adx");
        this.adRequestParams.setIsRemnant(remnantListener == null ? "1" : "0");
        UnionHelper.getInstance().reSetAdReqParams(adRequestParams, remnantListener);
        AdTracker.onRealSlotEvent(adRequestParams);
        if (remnantListener != null) {
            String uuid = UUID.randomUUID().toString();
            String unitId = adRequestParams.getSlotId() + "";
            adRequestParams.setUuid(uuid);
            adRequestParams.setUnitId(unitId);
            AdTracker.onNoFillEvent(adRequestParams);
            adRequestParams.setOriginalSource("adx");
            adRequestParams.setSource("tt");
            AdTracker.onRemainEvent(adRequestParams);
            remnantListener.onRemnant(AdConstant.AdSource.TT);
        }
    }

    /**
     * A null slot returns with no callback. Makes one request per getAdCount, and each answer is
     * handled on its own, so unionAdlistener may get onLoad once per request.
     */
    public static void fetchFeedAd(UnionAdSlot unionAdSlot, List<UnionFeedAd> unionAdSlots, UnionFeedAd.Listener unionAdlistener, final UnionPayload.Listener payloadListener) {
        if (unionAdSlot == null) {
            return;
        }
        LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder().setSlotId(unionAdSlot.getSlotId()).build();
        for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
            AdTool.getAdTool().getAdxManager().loadFeedAd(liquidAdSlot, new LiquidFeedAd.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    Log.e("UAD_LOG", "请求ADX广告失败 " + i + " : " + s + " 后续使用头条补余");
                    if (unionAdlistener != null) {
                        unionAdlistener.onError(i, s);
                    }
                    if (payloadListener != null) {
                        payloadListener.onPayload("__sdk__tt", null);
                    }
                }

                @Override
                public void onLoad(List<LiquidFeedAd> list) {
                    // A null list produces no callback at all.
                    if (list != null) {
                        List<UnionFeedAd> unionFeedAds = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            LiquidFeedAd liquidFeedAd = list.get(i);
                            if (liquidFeedAd == null) {
                                continue;
                            }
                            String payload = liquidFeedAd.getPayload();
                            String uuid = liquidFeedAd.getUuid();
                            // A payload ends this list. With unionAdlistener set, onLoad is then
                            // skipped and ads collected before it are discarded; without it,
                            // earlier ads stay in unionAdSlots.
                            if (!TextUtils.isEmpty(payload)) {
                                if (payloadListener != null) {
                                    payloadListener.onPayload(payload, uuid);
                                }
                                return;
                            }
                            AdRequestParams adRequestParams = new AdRequestParams();
                            adRequestParams.setSlotId(unionAdSlot.getSlotId());
                            adRequestParams.setUnitId(unionAdSlot.getUnitId());
                            adRequestParams.setSource("adx");
                            adRequestParams.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
                            adRequestParams.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
                            UnionFeedAd unionFeedAd = new UnionFeedAdImpl(adRequestParams, list.get(i));
                            // With a listener, ads are delivered through onLoad and unionAdSlots
                            // is left untouched. Without one, they are appended to unionAdSlots.
                            if (unionAdlistener != null) {
                                unionFeedAds.add(unionFeedAd);
                            } else if (unionAdSlots != null) {
                                unionAdSlots.add(unionFeedAd);
                            }
                            Log.e("UAD_LOG", "请求ADX广告成功 " + unionFeedAd.getSource());
                        }
                        // onLoad may receive an empty list when every entry was null.
                        if (unionAdlistener != null) {
                            unionAdlistener.onLoad(unionFeedAds);
                        }

                    }


                }
            });
        }

    }
}
