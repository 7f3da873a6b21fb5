/*
 * instance builds a new engine on every call rather than sharing one.
 */
package com.lannevel.box.customview;

import cn.jzvd.JZMediaSystem;

/**
 * The players' media engine. ijkplayer is served by no registry here, so this hands on to the player library's own
 * engine, on Android's MediaPlayer.
 */
public class JZIjkMediaPlayer extends JZMediaSystem {
    public static JZIjkMediaPlayer instance() {
        return new JZIjkMediaPlayer();
    }
}
