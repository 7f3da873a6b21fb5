/*
 * Customizes the JZ video player for a short-video feed: it uses its own layout, swaps the stock
 * tap handling for an overlay that pauses and a start control that plays or resumes, and sizes the
 * video texture to the player view. Overlay taps on a failed video pass to the start control. Both
 * controls end in goOnPlayOnPause, goOnPlayOnResume or startVideo, and report through
 * SmallVideoEventReport with dataSourceEntity and completionCount. A finished video is set up
 * again and restarted, so playback loops. The static autoPlayEnabled and wifiTipShowing flags are
 * shared by all instances.
 */
package com.lannevel.box.customview;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.lannevel.box.home.HomeActivity;
import com.lannevel.box.home.video.bean.SmallVideoEntity;
import com.video.kd.R;

import java.util.HashMap;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import com.lannevel.box.BaseApplication;
import com.lannevel.box.boxtracker.MultiProcessBoxTracker;
import com.lannevel.box.home.video.report.SmallVideoEventReport;
import com.lannevel.box.utils.ActivityManagerUtils;
import com.melneza.baseutils.LogOut;
import com.melneza.baseutils.NetworkUtils;


/**
 * 配置Jzvd，在其中做修改
 */


public class SmallVideoPlayer extends JZVideoPlayerStandard {

    /**
     * Tap area found as rl_touch_help in init; its listener pauses playback and never resumes it.
     */
    public RelativeLayout touchHelpLayout;

    //触发开始播放的控件组件
    public LinearLayout startLayout;


    /**
     * Shared by all players: when false, startVideo returns at once, which also blocks taps on the
     * start control and the restart in onAutoCompletion.
     */
    public static boolean autoPlayEnabled = true;

    /**
     * Set by showWifiDialog and never cleared by this class, so the mobile-data toast appears at
     * most once across all players.
     */
    public static boolean wifiTipShowing;
    /**
     * Times this player has finished its video; start events carry the count before the next loop.
     */
    public int completionCount = 0;
    public SmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_small_video_layout;
    }
    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int posterImg, int bottomPro, int retryLayout) {
        super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout);
        // Forces the bottom progress bar visible whatever bottomPro value the base class passed.
        bottomProgressBar.setVisibility(VISIBLE);
    }

    /**
     * Item metadata passed to every pause, play, start and finish report; playback itself never
     * reads it.
     */
    public SmallVideoEntity dataSourceEntity;

    public void setDataSourceEntity(SmallVideoEntity dataSourceEntity) {
        this.dataSourceEntity = dataSourceEntity;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Any exception here is only logged, which can leave the controls below without listeners.
        try {
            touchHelpLayout = findViewById(R.id.rl_touch_help);
            startLayout = findViewById(R.id.ll_start);
            // Stretches the thumbnail to fill the player in both directions.
            thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            touchHelpLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network the tap is dropped, with no toast and no report.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }

                    // Pauses a playing video. Tapping a paused video does nothing here; the start
                    // layout handles resuming. The library's retry lies under this layer, so a tap
                    // on a failed video starts it over as the start layout does.
                    if (currentState == CURRENT_STATE_ERROR) {
                        startLayout.performClick();
                    } else if (isPlayingOrError(SmallVideoPlayer.this)) {
                        startLayout.setVisibility(View.VISIBLE);
                        goOnPlayOnPause();
                        SmallVideoEventReport.reportClickPauseEvent(dataSourceEntity);
                    }
                }
            });

            startLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }

                    // isPlayingOrError also treats a currentState of -1 as playing, so in that
                    // state this tap pauses instead of starting.
                    if (isPlayingOrError(SmallVideoPlayer.this)) {
                        startLayout.setVisibility(View.VISIBLE);
                        goOnPlayOnPause();
                    } else {
                        startLayout.setVisibility(View.GONE);
                        // Local sources skip the tip: "/sdcard/a.mp4" or a "file" URI never shows
                        // it, while an http URL on mobile data does, until WIFI_TIP_DIALOG_SHOWED
                        // is set.
                        if (!JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file")
                                && !JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/")
                                && !JZUtils.isWifiConnected(getContext())
                                && !WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                        }
                        // A paused video resumes from its position; any other state starts over
                        // through startVideo.
                        if (currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                            goOnPlayOnResume();
                        } else {
                            startVideo();
                        }
                        // Reported even when startVideo returns early because autoPlayEnabled is
                        // false.
                        SmallVideoEventReport.reportClickPlayEvent(dataSourceEntity, false);
                    }
                }
            });

        } catch (Exception e) {
            LogOut.debug("JiaoZiVideoPlayer", "init error:" + e.getMessage());
        }

    }

    @Override
    public void onVideoSizeChanged() {
        try {
            LogOut.debug("videoSize", "onVideoSizeChanged");

            if (JZMediaManager.textureView != null) {
                // Rotation is applied only when the video reports a non-zero angle.
                if (videoRotation != 0) {
                    JZMediaManager.textureView.setRotation(videoRotation);
                }

                int videoWidth = JZMediaManager.instance().currentVideoWidth;
                int videoHeight = JZMediaManager.instance().currentVideoHeight;

                // Uses the player view's own size, not the display's.
                int screenHeight = getHeight();
                int screenWidth = getWidth();

                LogOut.debug("videoSize", "onVideoSizeChanged screenHeight" + screenHeight);
                LogOut.debug("videoSize", "onVideoSizeChanged screenWidth" + screenWidth);

                int playWidth;
                int playHeight;

                // Wide video fills the width: 1920x1080 in a 1080x1920 view gives 1080 by
                // 1080*1080/1920 = 607 after integer division. A zero divisor throws
                // ArithmeticException, which the catch logs, and no size is set.
                if (videoWidth >= screenWidth) {
                    playWidth = screenWidth;
                    playHeight = playWidth * videoHeight / videoWidth;
                } else {
                    // Narrower but taller video fills the height: 540x2400 in 1080x1920 gives 1920
                    // high by 1920*540/2400 = 432 wide.
                    if (videoHeight >= screenHeight) {
                        playHeight = screenHeight;
                        playWidth = playHeight * videoWidth / videoHeight;
                    } else {
                        // Video smaller both ways is widened to the view: 720x1280 in 1080x1920
                        // gives 1080x1920; the height can exceed the view, as 700x1300 gives
                        // 1080x2005.
                        playWidth = screenWidth;
                        playHeight = playWidth * videoHeight / videoWidth;
                    }
                }

                LogOut.debug("videoSize", "onVideoSizeChanged playWidth" + playWidth);
                LogOut.debug("videoSize", "onVideoSizeChanged playHeight" + playHeight);

                // Places the progress bar before the texture takes its new size.
                handleBottomProgressMargin();

                JZMediaManager.textureView.setVideoSize(playWidth, playHeight);
            }
        } catch (Exception e) {
            LogOut.e("JiaoZiVideoPlayer", "onVideoSizeChanged error:" + e.getMessage());
        }
    }

    /**
     * Rebuilds the progress bar's layout params, pinned to the bottom at video_progress_height.
     */
    public final void handleBottomProgressMargin() {
        LogOut.debug("videoSize", "handleBottomProgressMargin:" + HomeActivity.isVideoHeightBig);
        //处理视频超出屏幕的情况
        if (HomeActivity.isVideoHeightBig && ActivityManagerUtils.getInstance().getCurrentActivity() instanceof HomeActivity) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.video_progress_height));
            // Lifts the bar above the bottom tabs, but only when HomeActivity.isVideoHeightBig is
            // set and HomeActivity is the current activity.
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomProgressBar.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelOffset(R.dimen.video_progress_height));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomProgressBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void startVideo() {
        try {
            LogOut.debug("vplayer", "startVideo");

            // Returns before any report, so a blocked start logs no start event.
            if (!autoPlayEnabled) {
                return;
            }

            // In fullscreen the player prepares here itself, requesting transient audio focus and
            // keeping the screen on.
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                initTextureView();
                addTextureView();
                AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                JZMediaManager.instance().positionInList = positionInList;
                onStatePreparing();
                // The start control stays visible while preparing; onStatePlaying hides it once
                // playback begins.
                startLayout.setVisibility(View.VISIBLE);
            }else {
                super.startVideo();
                startLayout.setVisibility(View.GONE);
            }
            // With completionCount 0 the first start reports 0; after one loop the restart reports
            // 1.
            SmallVideoEventReport.reportVideoStartEvent(dataSourceEntity, completionCount);
        } catch (Exception e) {
            LogOut.e("JiaoZiVideoPlayer", "startVideo error:" + e.getMessage());
            // Failures go to the tracker as u_player_error with what set to startVideo and extra
            // set to the exception message.
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("what", "startVideo");
            eventMap.put("extra", e.getMessage());
            MultiProcessBoxTracker.onEvent("u_player_error", eventMap);
        }
    }

    @Override
    public void startWindowTiny() {
        // 禁止掉小窗的功能
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // Hides the start control whenever playback begins, covering both start paths.
        startLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onInfo(int what, int extra) {
        LogOut.debug("JiaoZiVideoPlayer", "onInfo what - " + what + " extra - " + extra);
        SmallVideoEventReport.reportPlayerInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // Reports when the base handler has put the player in the error state.
        if (currentState == CURRENT_STATE_ERROR) {
            LogOut.e("JiaoZiVideoPlayer", "SmallVideoPlayer Error:" + what + " extra:" + extra);
            SmallVideoEventReport.reportPlayerError(what, extra);
        }
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onStatePreparingChangingUrl(int urlMapIndex, long seekToInAdvance) {
        super.onStatePreparingChangingUrl(urlMapIndex, seekToInAdvance);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onAutoCompletion() {
        // Keeps the thumbnail hidden across the restart, so the loop shows no poster.
        thumbImageView.setVisibility(View.GONE);
        // Reports with the count before incrementing: the first finish reports 0, then
        // completionCount becomes 1.
        SmallVideoEventReport.reportVideoFinishEvent(dataSourceEntity, completionCount);
        completionCount ++;

        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            onStateAutoComplete();
            // The cast needs the current data source to be a String, and setUp keeps the same
            // screen mode.
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_FULLSCREEN);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_NORMAL);
        }
        // Restarts at once, so the video loops until paused or autoPlayEnabled is false.
        startVideo();
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
        // 不显示缓冲进度
    }

    @Override
    public void showWifiDialog() {
        try {
            // Repeats the start control's Wi-Fi and WIFI_TIP_DIALOG_SHOWED test, so any caller
            // gets the same check.
            if (!JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                if(wifiTipShowing) {
                    return;
                }
                // 显示提示
                wifiTipShowing = true;
                // The toast uses the application context but inflates its view from the current
                // activity.
                Toast toast = new Toast(BaseApplication.getContext());
                LayoutInflater inflater = LayoutInflater.from(ActivityManagerUtils.getInstance().getCurrentActivity());
                View view = inflater.inflate(R.layout.video_net_tips, null);
                TextView tvDescribe = view.findViewById(R.id.tv_desc);
                tvDescribe.setText("当前非wifi环境，请注意流量消耗");
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();

            }
        } catch (Exception e) {
            // Only logs; if the failure came after wifiTipShowing was set, the tip will not be
            // retried.
            LogOut.debug("JiaoZiVideoPlayer", "showWifiDialog error:" + e.getMessage());
        }
    }

    /**
     * Static form used by the tap listeners, taking the player to check.
     */
    public static boolean isPlayingOrError(SmallVideoPlayer currentPlayer) {
        return currentPlayer.isPlayingOrErrorState();
    }

    public final boolean isPlayingOrErrorState() {
        LogOut.debug("vplayer", "currentState:" + currentState);
        // True for the playing state or a raw state of -1; any other error state returns false.
        return currentState == CURRENT_STATE_PLAYING || currentState == -1;
    }
}
