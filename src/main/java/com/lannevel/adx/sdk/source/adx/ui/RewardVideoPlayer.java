/*
 * Lets the reward video screens use the app's ad player without code of their own. The two
 * constructors only pass their arguments to SmallVideoAdPlayer, so all playback behaviour comes
 * from there.
 */
package com.lannevel.adx.sdk.source.adx.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.lannevel.box.home.video.ad.SmallVideoAdPlayer;

/**
 * The reward video's player, under the name the SDK's screens use: the app's ad player, which tells its
 * VideoStateListener when the video prepares, completes or fails.
 */
public class RewardVideoPlayer extends SmallVideoAdPlayer {
    public RewardVideoPlayer(Context context) {
        super(context);
    }

    /**
     * The constructor that takes an AttributeSet is the one Android uses when the view is inflated
     * from layout XML.
     */
    public RewardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
