package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Pangle (TT), ByteDance's ad SDK, which no registry here serves and which is an ad service: 
 * loads ads for a code id, on the main thread as the SDK answers. A code id without inventory gets error 20001.
 */
public class TTAdNative {
    public static final int NO_AD = 20001;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context, TTAdConfig config) {
        this.context = context;
    }

    private static boolean empty(AdSlot slot) {
        return slot.codeId == null || slot.codeId.isEmpty() || TTAdSdk.noFill.contains(slot.codeId);
    }

    /**
     * Makes no network request in this stub: it answers on the next main-looper turn, refuses only
     * empty or no-fill code ids, and reports cached right after load, where Pangle first fetches
     * and downloads the ad.
     */
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(() -> {
            if (empty(slot)) {
                listener.onError(NO_AD, "no ad for " + slot.codeId);
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            listener.onRewardVideoCached();
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "TT feed ad ");
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, "TT draw ad ");
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener, final String title) {
        handler.post(() -> {
            if (empty(slot)) {
                listener.onError(NO_AD, "no ad for " + slot.codeId);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(TTNativeExpressAd.create(context, title + slot.codeId, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
