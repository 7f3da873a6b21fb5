package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for Pangle (TT), ByteDance's ad SDK, which no registry here serves and which is an ad service: 
 * a self-rendered ad.
 */
public interface TTNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
