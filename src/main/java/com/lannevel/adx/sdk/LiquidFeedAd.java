/*
 * A feed ad carries its title, text and up to three image URLs for the app to lay out in its own
 * views. It reports show and click to the listener passed to registerInteraction, along with the
 * container and the view that takes clicks.
 */
package com.lannevel.adx.sdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A loaded ADX feed ad, shown in the app's own views.
 */
public interface LiquidFeedAd {
    int getMode();

    int getType();

    String getTitle();

    String getDescription();

    String getImageUrl();

    String getImageUrl2();

    String getImageUrl3();

    String getPayload();

    String getUuid();

    void registerInteraction(ViewGroup container, View clickView, InteractionListener interactionListener);

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    interface InteractionListener {
        void onAdShow(LiquidFeedAd ad);

        void onAdClick(View view, LiquidFeedAd ad);
    }

    interface FeedAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidFeedAd> ads);
    }
}
