/*
 * Plays one video in a loop inside a JiaoZi player. Each natural end reports a finish event for
 * smallVideoEntity with the current playCount, increments the count and restarts the same URL in
 * the current screen mode. An optional VideoStateListener hears the preparing state, errors and
 * completion; completion also clears it, so a caller must set it again to keep hearing events. The
 * bottom progress bar is kept hidden, the progress timer and tiny window do nothing, and the
 * texture is resized to the view whenever the video size changes.
 */
package com.lannevel.box.home.video.ad;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.melneza.baseutils.LogOut;
import com.lannevel.box.R;
import com.lannevel.box.customview.JZIjkMediaPlayer;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.lannevel.box.home.video.report.SmallVideoEventReport;
import com.lannevel.box.utils.ShowToastUtils;

public class SmallVideoAdPlayer extends JZVideoPlayerStandard {
    public Dialog dialog;
    private VideoStateListener mVideoStateListener;
    /**
     * Number of finished plays of this video. It is read before each increment, so the first
     * finish is reported with 0 (is_first_play True) and later ones with higher values (False).
     */
    public int playCount = 0;
    /**
     * Entity sent with each finish report; while it is null the report call only logs and sends
     * nothing.
     */
    public SmallVideoEntity smallVideoEntity;

    public SmallVideoAdPlayer(Context context) {
        super(context);
    }

    public SmallVideoAdPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAutoCompletion() {
        // The cover image is hidden before the loop restarts below.
        thumbImageView.setVisibility(View.GONE);
        SmallVideoEventReport.reportVideoFinishEvent(smallVideoEntity, playCount);
        playCount ++;
        // Loop playback: restart the same url in the current screen mode
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            // In fullscreen the base completion handling is skipped. Calling onStateAutoComplete
            // directly still fires and clears the listener before the URL is set up again in
            // fullscreen.
            onStateAutoComplete();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_FULLSCREEN);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_NORMAL);
        }
        // Restarts playback after setUp in either branch; a failure here is only logged by the
        // startVideo override.
        startVideo();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (mVideoStateListener != null) {
            mVideoStateListener.onCompletion();
        }
        // Cleared after firing, so completion is delivered once per listener registration, and
        // later onPrepared or onError calls reach nobody until a new listener is set.
        mVideoStateListener =null;
    }



    @Override
    public void init(Context context) {
        super.init(context);
        try {
            setMediaInterface(JZIjkMediaPlayer.instance());
            // SAVE_PROGRESS is a static flag, so turning it off affects every JZVideoPlayer in the
            // process, not only this one.
            JZVideoPlayer.SAVE_PROGRESS = false;
            thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }catch (Exception ex){
            // A setup failure is logged at debug level and swallowed, leaving whatever super.init
            // built in place.
            LogOut.debug("JiaoZiVideoPlayer", "init error:"+ex.getMessage());
        }
    }

    @Override
    public void startVideo() {
        try{
            super.startVideo();
        }catch (Exception ex){
            LogOut.e("JiaoZiVideoPlayer", "startVideo error:"+ex.getMessage());
        }
    }


    @Override
    public void onVideoSizeChanged() {
        try {
            // Nothing is resized until the shared texture view exists.
            if (JZMediaManager.textureView != null) {
                if (videoRotation != 0) {
                    JZMediaManager.textureView.setRotation(videoRotation);
                }
                int videoWidth  = JZMediaManager.instance().currentVideoWidth;
                int videoHeight = JZMediaManager.instance().currentVideoHeight;
                // 获取实际的控件尺寸
                int screenHeight = getHeight();
                int screenWidth = getWidth();
                LogOut.debug("glide", "screenHeight" + screenHeight);
                LogOut.debug("glide", "screenWidth" + screenWidth);

                int w = 0;
                int h = 0;
                // Three cases keep the aspect ratio using integer division. A wide video fits the
                // view width (1920x1080 in a 1080x1920 view gives 1080x607). Otherwise a tall
                // video fits the view height. Otherwise a small video is scaled up to the view
                // width (720x1280 gives 1080x1920). Division by a zero video dimension throws
                // ArithmeticException, which the catch below logs.
                if (videoWidth >= screenWidth) {// 视频宽 大于屏幕  以宽为准
                    w = screenWidth;
                    //同比变化  高
                    h = videoHeight * screenWidth / videoWidth;
                } else if (videoHeight >= screenHeight) {
                    // 视频高大于屏幕
                    h = screenHeight;
                    w = videoWidth * screenHeight / videoHeight;
                } else {
                    // 视频宽小于屏幕 同比变化
                    w = screenWidth;
                    h = videoHeight * screenWidth / videoWidth;
                }
                JZMediaManager.textureView.setVideoSize(w, h);
            }
        }catch (Exception ex){
            LogOut.e("JiaoZiVideoPlayer", "onVideoSizeChanged error:"+ex.getMessage());
        }
    }


    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, thumbImg, bottomPro, retryLayout);
        // Applied after super, so the bottom progress bar stays gone whatever visibility the base
        // class passed for it.
        if (bottomProgressBar != null) {
            bottomProgressBar.setVisibility(GONE);
        }
    }

    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        try {
            // Same rule as setAllControlsVisiblity: the bar is hidden again after the base class
            // dismisses the controls, and any exception is ignored.
            if (bottomProgressBar != null) {
                bottomProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // The listener receives no error codes; only the log line below carries what and extra.
        if(mVideoStateListener != null){
            mVideoStateListener.onError();
        }

        // The listener gets onError every time. The toast and log appear when super.onError has
        // put the player in CURRENT_STATE_ERROR.
        if (currentState == CURRENT_STATE_ERROR) {
            LogOut.e("JiaoZiVideoPlayer", "------> RewardVideoPlayer Error:"+ what +" extra:"+extra);
            ShowToastUtils.showToast(getContext(), "播放失败", Toast.LENGTH_LONG);
        }


    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    /**
     * Left empty, so calls to start the progress timer do nothing for this player.
     */
    @Override
    public void startProgressTimer() {

    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        // Fires on entry to the preparing state, after super has switched the state.
        if (mVideoStateListener != null) {
            mVideoStateListener.onPrepared();
        }
    }

    /**
     * Left empty, so requests to open the tiny window do nothing.
     */
    @Override
    public void startWindowTiny() {

    }

    @Override
    public int getLayoutId() {
        // Layout resource used for this player's views.
        return R.layout.jz_reward_video_layout;
    }

    /**
     * Replaces any earlier listener. Null is accepted, since every place that calls the listener
     * checks it first.
     */
    public void setVideoStateListenerListener(VideoStateListener mVideoStateListener) {
        this.mVideoStateListener = mVideoStateListener;
    }

    /**
     * Callbacks tied to player state: onPrepared on entering preparing, onError on every onError
     * call, and onCompletion at most once per registration.
     */
    public interface VideoStateListener {
        void onCompletion();

        void onError();

        void onPrepared();
    }

}
