/*
 * A draw ad exposes its own View plus the bid's text and video fields. It reports through three
 * listeners set on it: interaction for show, click and render, video for playback, and download
 * for an offered app.
 */
package com.lannevel.adx.sdk;

import android.view.View;

import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdItem;

import java.util.List;

/**
 * A loaded ADX draw (full-screen video feed) ad with its own view.
 */
public interface LiquidDrawVideoAd {
    int getType();

    View getDrawView();

    /**
     * The bid the ad was built from, with its assets, link and trackers.
     */
    AdItem.Bid getNativeAdItem();

    String getActiveText();

    void startVideo();

    String getTitle();

    String getDescription();

    double getDuration();

    String getIconUrl();

    String getVideoUrl();

    AdConstant.AdSource getAdSource();

    String getPayload();

    String getUuid();

    void destroy();

    void render();

    void setInteractionListener(InteractionListener interactionListener);

    void setDownloadListener(LiquidAdDownloadListener downloadListener);

    void setVideoAdListener(VideoAdListener videoAdListener);

    void setCanInterruptVideoPlay(boolean canInterruptPlay);

    interface InteractionListener {
        void onAdShow(View view, int type);

        void onAdClicked(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);
    }

    interface VideoAdListener {
        void onVideoError(int errorCode, int extra);

        void onVideoAdStartPlay();

        void onVideoAdComplete();

        void onVideoStop(long position);
    }

    /**
     * The listener given to AdxManager.showDrawVideoAd, which receives the loaded ads in one list
     * or an error.
     */
    interface DrawAdListener {
        void onError(int code, String message);

        void onLoad(List<LiquidDrawVideoAd> ads);
    }
}
