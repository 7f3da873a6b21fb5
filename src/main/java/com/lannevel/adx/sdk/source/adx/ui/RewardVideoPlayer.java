package com.lannevel.adx.sdk.source.adx.ui;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The reward video's player: the player library's standard player that tells its listener when the video
 * prepares, completes or fails.
 */
public class RewardVideoPlayer extends JZVideoPlayerStandard {
    private VideoStateListener videoStateListener;

    public RewardVideoPlayer(Context context) {
        super(context);
    }

    public RewardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoStateListenerListener(VideoStateListener videoStateListener) {
        this.videoStateListener = videoStateListener;
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (videoStateListener != null) {
            videoStateListener.onPrepared();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (videoStateListener != null) {
            videoStateListener.onCompletion();
        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (videoStateListener != null) {
            videoStateListener.onError();
        }
    }

    public interface VideoStateListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }
}
