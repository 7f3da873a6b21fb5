/*
 * A cn.jzvd standard video player that hides the bottom progress bar, loads its video through a
 * disk cache and forwards player state changes to an optional VideoStateListener. Both
 * constructors ignore the passed context and use the current activity from StackUtils, which the
 * completion cleanup also works on. Two static flags, shared by all instances, make the attach and
 * temporary-detach hooks release other videos once and start playback once. setVideoUrl must be
 * called before attachment, because startVideo builds its source from videoUrl. onCompletion tears
 * down the shared media-manager surface so that the next player starts fresh.
 */
package com.lannevel.adx.sdk.source.adx.ui;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.base.utils.StackUtils;
import com.lannevel.adx.sdk.helper.VideoCacheUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;

public class DrawVideoPlayer extends JZVideoPlayerStandard {

    private static final String TAG = "DrawVideoPlayer";
    /**
     * Static and not cleared by this class, so once any instance has started, later instances do
     * not auto-start on attach.
     */
    public static AtomicBoolean started = new AtomicBoolean();
    /**
     * Set once other videos have been released. Together with started, it makes the attach hooks
     * act once across all instances; this class does not clear it.
     */
    public static AtomicBoolean release = new AtomicBoolean();
    private String videoUrl;
    private VideoStateListener mVideoStateListener;

    /**
     * The context argument is ignored and the current activity is used instead, so one must exist
     * when the view is created.
     */
    public DrawVideoPlayer(Context context) {
        super(StackUtils.getInstance().getCurrentActivity());
    }

    public DrawVideoPlayer(Context context, AttributeSet attrs) {
        super(StackUtils.getInstance().getCurrentActivity(), attrs);
    }

    /**
     * 设置进度条的显示 优化
     */
    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        // The bar is hidden after the superclass applies visibility, overriding whatever value was
        // passed for it.
        if (bottomProgressBar != null) {
            bottomProgressBar.setVisibility(View.GONE);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mVideoStateListener != null) {
            mVideoStateListener.onAttached();
        }
        // Other videos are released before this one starts, so the shared media manager is free
        // for it.
        if (!release.get()) {
            releaseAllVideos();
            release.set(true);
        }
        if (!started.get()) {
            startVideo();
            started.set(true);
        }

    }

    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        if (!release.get()) {
            releaseAllVideos();
            release.set(true);
        }
        if (!started.get()) {
            startVideo();
            started.set(true);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach, release happens only after a start has happened and only if no release was
        // done yet.
        if (started.get() && !release.get()) {
            releaseAllVideos();
            release.set(true);
        }
    }

    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (started.get() && !release.get()) {
            releaseAllVideos();
            release.set(true);
        }
    }

    public void startVideo() {
        // Each start rebuilds the data source from videoUrl through a cache in the video_cache
        // folder of the app cache dir, with index 0 and an empty title.
        setUp(VideoCacheUtil.getVideoDataSource(
                new File(getContext().getCacheDir(), "video_cache"), videoUrl), 0, "");
        super.startVideo();
    }

    /**
     * 不显示进度条隐藏
     */
    public void dissmissControlView() {
        super.dissmissControlView();
        // Failures while hiding the bar are swallowed, so dismissing the controls does not throw
        // from here.
        try {
            if (bottomProgressBar != null) {
                bottomProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCompletion() {
        Log.i(TAG, "onCompletion  [" + this.hashCode() + "] ");
        // Progress is saved only while playing or paused, keyed by the current data source.
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            long position = getCurrentPositionWhenPlaying();
            JZUtils.saveProgress(StackUtils.getInstance().getCurrentActivity(),
                    JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex), position);
        }
        cancelProgressTimer();
        dismissBrightnessDialog();
        dismissProgressDialog();
        dismissVolumeDialog();
        onStateNormal();

        // The shared texture view is detached and the video size is zeroed, so
        // the next player starts from the beginning.
        textureViewContainer.removeView(JZMediaManager.textureView);
        JZMediaManager.instance().currentVideoWidth = 0;
        JZMediaManager.instance().currentVideoHeight = 0;

        // Audio focus is given up and keep-screen-on is cleared on the current activity, not on
        // the view's own context.
        AudioManager mAudioManager = (AudioManager) StackUtils.getInstance().getCurrentActivity().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        JZUtils.scanForActivity(StackUtils.getInstance().getCurrentActivity()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        clearFullscreenLayout();
        JZUtils.setRequestedOrientation(StackUtils.getInstance().getCurrentActivity(), JZVideoPlayer.NORMAL_ORIENTATION);
        // The surface and its texture are released before the static references are nulled.
        if (JZMediaManager.surface != null) {
            JZMediaManager.surface.release();
        }
        if (JZMediaManager.savedSurfaceTexture != null) {
            JZMediaManager.savedSurfaceTexture.release();
        }
        JZMediaManager.textureView = null;
        JZMediaManager.savedSurfaceTexture = null;
    }

    /**
     * 清除全屏layout
     */
    @Override
    public void clearFullscreenLayout() {
        // Removes the fullscreen and tiny player views from the activity content root if they are
        // present, then shows the action bar again.
        ViewGroup vp = (ViewGroup) (JZUtils.scanForActivity(StackUtils.getInstance().getCurrentActivity()))
                .findViewById(Window.ID_ANDROID_CONTENT);
        View oldF = vp.findViewById(R.id.jz_fullscreen_id);
        View oldT = vp.findViewById(R.id.jz_tiny_id);
        if (oldF != null) {
            vp.removeView(oldF);
        }
        if (oldT != null) {
            vp.removeView(oldT);
        }
        showSupportActionBar(StackUtils.getInstance().getCurrentActivity());
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        if (mVideoStateListener != null) {
            mVideoStateListener.onPrepared();
        }
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (mVideoStateListener != null) {
            mVideoStateListener.onStart();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (mVideoStateListener != null) {
            mVideoStateListener.onCompletion();
        }
        // The listener is dropped after completion, so it gets at most one onCompletion and no
        // later callbacks until it is set again.
        mVideoStateListener = null;
    }

    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (mVideoStateListener != null) {
            mVideoStateListener.onError();
        }

        // Logged only when the superclass did not move the state to error.
        if (currentState != CURRENT_STATE_ERROR) {
            L.e("------> drawVideo Error:" + what + " extra:" + extra);
            L.e("播放失败");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ad_jz_reward_video_layout;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoStateListenerListener(VideoStateListener videoStateListener) {
        mVideoStateListener = videoStateListener;
    }

    public interface VideoStateListener {
        void onPrepared();

        void onStart();

        void onError();

        void onCompletion();

        void onAttached();
    }
}
