/*
 * A reward ad is loaded through AdxManager.loadRewardVideoAd and delivered to
 * RewardVideoAdListener.onLoad, then shown in an Activity. It reports show, click, close,
 * completion and reward verification to its InteractionListener.
 */
package com.lannevel.adx.sdk;

import android.app.Activity;

/**
 * A loaded ADX reward video.
 */
public interface LiquidRewardVideoAd {
    int getType();

    String getPayload();

    String getUuid();

    void showRewardVideoAd(Activity activity);

    void setInteractionListener(InteractionListener interactionListener);

    InteractionListener getInteractionListener();

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    LiquidAdDownloadListener getDownloadListener();

    interface InteractionListener {
        void onAdShow();

        void onAdClick(int type);

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify();
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onLoad(LiquidRewardVideoAd ad);
    }
}
