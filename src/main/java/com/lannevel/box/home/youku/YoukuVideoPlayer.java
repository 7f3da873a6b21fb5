/*
 * Extends the JZVideoPlayer standard player with its own layout, a custom fullscreen start path
 * that goes through PlayerHolder, and watch-time reporting to a YoukuData entity. Pause, progress
 * and completion events pass the duration and the time watched so far to updateViewTime. While
 * preparing or playing, positiveView is hidden, and PlayListener is told when playback starts.
 */
package com.lannevel.box.home.youku;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.video.kd.R;

import app.util.PlayerHolder;
import app.util.MediaUtils;

public class YoukuVideoPlayer extends JZVideoPlayerStandard {
    public YoukuData dataEntity;
    public TextView positiveView;
    /**
     * Used as a multiplier of getDuration() when total watched time is computed, so earlier
     * segments count as full lengths of the current one.
     */
    public int segmentIndex = 0;
    public PlayListener playListener;
    public interface PlayListener{
        void onVideoPlaying();
    }
    public YoukuVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_youku_player;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        positiveView = (TextView) findViewById(R.id.tv_player_positive);
        positiveView.setOnClickListener(this);
        // These are static fields, so the orientations apply to every JZVideoPlayer instance, not
        // only this one.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        JZVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        JZVideoPlayer.setVideoImageDisplayType(1);
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        // 2: fullscreen window
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            thumbImageView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void startVideo() {
        Object[] args = PlayerHolder.obtainArgs();
        // In fullscreen the base startVideo is bypassed: it sets up the texture view, takes
        // transient audio focus, keeps the screen on, stores the args and list position in
        // PlayerHolder, then enters the preparing state.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            Log.d("JiaoZiVideoPlayer", "startVideo [" + this.hashCode() + "] ");
            initTextureView();
            addTextureView();
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(JZVideoPlayer.onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            MediaUtils.getActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            PlayerHolder.setArgs(args);
            PlayerHolder.getCurrent().position = positionInList;
            onStatePreparing();
        } else {
            super.startVideo();
        }
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
    }

    @Override
    public void startWindowTiny() {
    }

    @Override
    public void onAutoCompletion() {
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            onStateAutoComplete();
        } else {
            super.onAutoCompletion();
        }
        // 6: auto-complete state
        setState(6);
        if (dataEntity != null) {
            // Passing the duration as the watched time marks the video as watched to the end.
            dataEntity.updateViewTime(getDuration(), getDuration());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        if (dataEntity != null) {
            // For example, a duration of 60000 ms, segmentIndex 2 and position 15000 ms give a
            // total of 135000 ms.
            long total = getDuration() * segmentIndex + getCurrentPositionWhenPlaying();
            dataEntity.updateViewTime(getDuration(), total);
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (playListener != null) {
            playListener.onVideoPlaying();
        }
        positiveView.setVisibility(GONE);

    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        positiveView.setVisibility(GONE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        thumbImageView.setVisibility(VISIBLE);
        // The button appears only outside fullscreen; a null show becomes an empty string, so it
        // stays hidden.
        if (currentScreen != SCREEN_WINDOW_FULLSCREEN && dataEntity != null) {
            if (!TextUtils.isEmpty(dataEntity.getShow() != null ? dataEntity.getShow().getAndroid_url() : "")) {
                positiveView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();
        thumbImageView.setVisibility(VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        // Fires on every progress update, not only on user seeks, so the watched time is reported
        // continuously.
        if (dataEntity != null) {
            long total = getDuration() * segmentIndex + getCurrentPositionWhenPlaying();
            dataEntity.updateViewTime(getDuration(), total);
            Log.d("JiaoZiVideoPlayer", "onProgressChanged: " + progress);
        }
    }

    public void setDataSourceEntity(YoukuData dataEntity) {
        this.dataEntity = dataEntity;
    }

    public void setPlayListener(PlayListener playListener){
        this.playListener = playListener;
    }
}
