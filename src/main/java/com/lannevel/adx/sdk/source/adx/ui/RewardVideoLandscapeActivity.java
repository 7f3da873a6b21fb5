/*
 * Shows a landscape rewarded video ad, taken from a cache by the index in the launching intent,
 * and reports its lifecycle to two listeners and to AdTracker. onCreate loads the ad, its request
 * params and its listeners. initUI then wires the video player, a countdown timer sized from the
 * asset duration, the mute toggle and the bottom action bar built by initBottomPanel. The reward
 * is granted when the video finishes or the countdown ends, whichever comes first. Both paths set
 * the same two completion flags, so the reward, the completion reports and the switch to the end
 * card happen only once. onResume and onPause pause, resume or restart playback and the timer, and
 * onResume also schedules a forced close after one minute, which onPause cancels.
 */
package com.lannevel.adx.sdk.source.adx.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.listener.OnAdxRewardListener;
import com.lannevel.adx.sdk.base.model.AdAdxDate;
import com.lannevel.adx.sdk.base.model.AdCommonItem;
import com.lannevel.adx.sdk.base.model.AdItem;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.helper.AdxHelper;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.adx.sdk.tracker.AdTracker;

import cn.jzvd.JZMediaManager;
import com.bumptech.glide.Glide;

/**
 * Ad data, listeners and playback flags are instance state shared by the lifecycle methods, the
 * player callbacks, the timer and the click handlers.
 */
public class RewardVideoLandscapeActivity extends AppCompatActivity {
    private static final String TAG = "RewardVideoLandscapeActivity";

    private RewardVideoPlayer mVideoPanel;     // 视频播放面板
    private View mCloseBtn;                // 关闭按钮
    private View mCloseBtnWrapper;             // 关闭按钮外框
    private ImageView mMuteBtn;                // 静音按钮
    private View mCountdownContainer;      // 倒计时容器
    private TextView mCountdown;               // 倒计时

    private View mBottomPanel;                 // 底部控制面板
    private View mBottomAppInfo;               // 下载信息
    private View mBottomAdInfo;                // 广告信息
    private TextView mBottomActionBtn;         // 底部行动按钮

    private RelativeLayout mCoverPanel;     // 封面
    private View mCoverAppInfo;             // 下载信息
    private TextView mCoverActionBtn;       // 封面行动按钮
    private LinearLayout mLlComment;

    /**
     * Holds only the one-minute forced close posted in onResume. onPause clears every callback and
     * message on it, so the delay restarts from zero on each resume.
     */
    private final Handler handler = new Handler();
    private boolean muted;                     // 是否静音
    private AdItem.Bid adItem;
    /**
     * Built in onCreate from the bid, the slot id and the request params, and passed to
     * AdUtils.adClick by both click handlers.
     */
    private AdCommonItem adItemWrapper;
    private OnAdxRewardListener onRewardListener;
    private LiquidRewardVideoAd.InteractionListener interactionListener;
    private LiquidAdDownloadListener downloadListener;         // 下载监听
    private CountDownTimer timer;               // 倒计时
    /**
     * Separates the first onResume, which must start the timer, from later ones, which resume it.
     */
    private boolean timerStarted;   // 是否开始计时
    /**
     * onCompletion and the timer's onFinish always set both flags together. Each checks one of
     * them, so whichever runs second returns early.
     */
    private boolean timerCompleted; // 是否倒计时完成
    private boolean videoCompleted;  // 是否视频播放完成
    private AdRequestParams adRequestParams;     // 请求参数
    /**
     * payload, scenes and slotId are filled only when the request params are non-null. Otherwise
     * payload stays null and slotId stays 0.
     */
    private String payload;
    private String scenes;
    private long slotId;
    private AdAdxDate adxData;

    private LinearLayout llFlyRoot;
    private ImageView ivContent;//ending url
    private TextView tvTitle;
    private TextView tvDesc;
    private ImageView ivIcon;
    private TextView tvBtn;

    /**
     * End-card image asset. When its URL is non-empty, the cover shows the image end card and the
     * bottom button uses the call-to-action text.
     */
    private AdItem.Bid.Admnative.Assets.Img ending;
    /**
     * Icon URL of the first asset. It is read only when an ending exists and is loaded only into
     * the end-card icon.
     */
    private String endingIcon;
    private String title;
    private String data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_land_reward_video);
        // 缓存索引
        int index = getIntent().getIntExtra("ad_cache_index", 0);
        // The intent extra defaults to index 0 when absent. With no cached data or no bid, the
        // activity finishes before any UI work or tracking.
        adxData = AdxHelper.useRewardVideoAd(index);
        if (adxData == null) {
            finish();
            return;
        }
        adItem = adxData.getAdData();
        adRequestParams = adxData.getAdRequestParams();
        if (adItem == null) {
            finish();
            return;
        }

        onRewardListener = adxData.getOnRewardListener();
        interactionListener = adxData.getInteractionListener();
        downloadListener = adxData.getDownloadListener();

        // Every asset read in this class uses the first element of the asset list.
        ending = adItem.getAdmnative().getAssets().get(0).getEnding();
        if (ending != null) {
            // endingIcon stays null without an ending. That is harmless because only the end-card
            // branch, which also requires an ending, reads it.
            endingIcon = adItem.getAdmnative().getAssets().get(0).getIcon().getUrl();
        }
        title = adItem.getAdmnative().getAssets().get(0).getTitle();
        data = adItem.getAdmnative().getAssets().get(0).getData();

        if (adRequestParams != null) {
            payload = adRequestParams.getPayload();
            scenes = adRequestParams.getScenes();
            slotId = adRequestParams.getSlotId();
        }
        // Built even when the params are null, in which case slot id 0 is used.
        adItemWrapper = new AdCommonItem(adItem, slotId, adRequestParams);
        initUI();  // 初始化UI
    }

    @Override
    protected void onResume() {
        // Landscape is requested on every resume, before super, so returning from another screen
        // keeps this orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
        // The show callbacks run on every resume, not only the first, so returning to the activity
        // reports them again.
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        if (onRewardListener != null) {
            onRewardListener.onShow();
        }
        // Once either completion flag is set, playback and the timer are left alone and only the
        // end card remains.
        if (!timerCompleted && !videoCompleted) {
            // 暂停状态则继续播放，否则重新开始
            if (mVideoPanel.currentState == mVideoPanel.CURRENT_STATE_PAUSE) {
                try {
                    JZVideoPlayer.goOnPlayOnResume();
                } catch (Exception e) {

                }
                if (timer != null) {
                    timer.resume();
                }
            } else {
                // 开始/重新 计时
                if (timer != null) {
                    // The timer keeps its remaining time across a release. Example: if the player
                    // was released with 10 s left, resume restarts the video from zero while the
                    // countdown goes on from 10 s.
                    if (!timerStarted) {
                        timer.start();
                        timerStarted = true;
                    } else {
                        timer.resume();
                    }
                }

                try {
                    // 重新播放视频
                    mVideoPanel.startVideo();
                } catch (Exception e) {

                }
            }
        }

        // Forced close after 60000 ms without a pause. It reports close, calls both close
        // callbacks and finishes, and any exception from the reports is swallowed so finish still
        // runs. Example: resume at 0 s, pause at 40 s clears it, resume at 50 s reposts it, so it
        // fires at 110 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // 超过一分钟异常处理
                    AdTracker.onCloseEvent(adRequestParams);

                    if (onRewardListener != null) {
                        onRewardListener.onClose();
                    }
                    if (interactionListener != null) {
                        interactionListener.onAdClose();
                    }
                } catch (Exception e) {

                }
                finish();
            }
        }, 1000 * 60);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Acts only while neither completion flag is set. Both branches pause the timer.
        if (!timerCompleted && !videoCompleted) {
            // A playing video is paused so goOnPlayOnResume can continue it. In any other state
            // the players are released, so the next resume calls startVideo.
            if (mVideoPanel.currentState == mVideoPanel.CURRENT_STATE_PLAYING) {
                try {
                    // 暂停视频播放
                    JZVideoPlayer.goOnPlayOnPause();
                } catch (Exception e) {

                }
                if (timer != null) {
                    timer.pause();
                }
            } else {
                try {
                    // 停止并释放视频播放
                    JZVideoPlayer.releaseAllVideos();
                } catch (Exception e) {

                }

                if (timer != null) {
                    timer.pause();
                }
            }
        }

        // Cancels the pending forced close. The next onResume posts a fresh one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before its reference is dropped, and the players are released
        // after it.
        if (timer != null) {
            timer.cancel();
        }

        try {
            // 停止并释放视频播放
            JZVideoPlayer.releaseAllVideos();
        } catch (Exception e) {

        }

        // Fields are nulled once cleanup is done. Player and timer callbacks that still arrive are
        // filtered by checkActivity, which returns true once the activity is finishing or
        // destroyed.
        timer = null;
        adItem = null;
        mCoverPanel = null;
        adItemWrapper = null;
        onRewardListener = null;
        interactionListener = null;
        adRequestParams = null;
    }

    /**
     * Back does nothing. In this class, finish is called only for an empty cache in onCreate, the
     * one-minute forced close, a playback error and the end-card close button.
     */
    @Override
    public void onBackPressed() {
        // 禁止返回
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // 曝光，获取到广告之后就行请求
        AdTracker.onShowEvent(adRequestParams);
        //展示链接
        AdTracker.trackShowAction(adItem.getAdmnative().getImptrackers(), slotId);

        // 停止并释放视频播放
        JZVideoPlayer.releaseAllVideos();

        // Static field of the player class, so the value is shared by every instance. It is set
        // before the panel is looked up.
        RewardVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // 视频播放控件
        mVideoPanel = findViewById(R.id.reward_ad_video);
        // Duration in seconds, rounded up. Example: 14.2 becomes 15, which sizes the countdown
        // below to 15000 ms.
        int duration = (int) Math.ceil(adItem.getAdmnative().getAssets().get(0).getDuration());

        // 视频播放监听
        mVideoPanel.setVideoStateListenerListener(new RewardVideoPlayer.VideoStateListener() {
            @Override
            public void onPrepared() {
                // Syncs the mute icon with the current flag once media is ready, then reports the
                // impression. The show event was already reported at the start of initUI.
                if (muted) {
                    mMuteBtn.setImageResource(R.drawable.ad_video_mute_off);
                } else {
                    mMuteBtn.setImageResource(R.drawable.ad_video_mute_on);
                }
                AdTracker.onImpressEvent(adRequestParams);
            }

            @Override
            public void onCompletion() {
                // Ignores completion after finishing or destruction. It also ignores completion
                // after the timer already granted the reward, because the timer's onFinish sets
                // videoCompleted too.
                if (checkActivity()) {
                    return;
                } else if (videoCompleted) {
                    return;
                }

                // 设置完成标志
                timerCompleted = true;
                videoCompleted = true;
                // 显示封面
                showCoverPanel();
                // 回调用户
                if (onRewardListener != null) {
                    // The cover is shown before the callbacks. Each listener gets its reward call
                    // and then its completion call, followed by the reward, completion and
                    // finish-play tracker reports.
                    onRewardListener.onReward();
                    onRewardListener.onComplete();
                }
                if (interactionListener != null) {
                    interactionListener.onRewardVerify();
                    interactionListener.onVideoComplete();
                }
                // 服务器上报
                AdTracker.onRewardEvent(adRequestParams);
                AdTracker.onCompleteEvent(adRequestParams);

                //完成链接
                AdTracker.trackCompleteAction(adItem.getAdmnative().getLink().getFinishplaytrackers(), slotId);

            }

            @Override
            public void onError() {
                // Errors after finishing or destruction are dropped. Otherwise the ad is reported
                // as not shown and the activity ends.
                if (checkActivity()) {
                    return;
                }

                //其它错误
                if (adRequestParams != null) {
                    // The code and message are written into the shared params object before the
                    // no-fill report, so the tracker receives them with it.
                    adRequestParams.setErrorCode(AdConstant.AdError.NO_SHOW);
                    adRequestParams.setErrorMessage("自售广告视频播放错误");
                }
                AdTracker.onNoFillEvent(adRequestParams);

                if (onRewardListener != null) {
                    // Only the reward listener hears about the error, with a shorter message and
                    // AdSource.TT. The interaction listener is not called on this path.
                    onRewardListener.onError(AdConstant.AdError.NO_SHOW, "视频播放错误", AdConstant.AdSource.TT);
                }
                finish();
            }
        });
        // Loads the first asset's video URL into the player. Playback begins later, from onResume
        // through startVideo.
        mVideoPanel.setUp(adItem.getAdmnative().getAssets().get(0).getVideoUrl(), 0, "");
        // 倒计时容器
        mCountdownContainer = findViewById(R.id.reward_ad_countdown_container);
        mCountdownContainer.setVisibility(View.VISIBLE);
        // 倒计时
        mCountdown = findViewById(R.id.reward_ad_countdown);
        //倒计时
        timer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 过滤异常情况
                if (checkActivity()) {
                    return;
                }

                // Shows whole seconds by integer division. Example: 14500 ms remaining shows 14.
                String text = String.format(getString(R.string.red_packet_dialog_timer), millisUntilFinished / 1000);
                mCountdown.setText(text);
            }

            @Override
            public void onFinish() {
                // 过滤异常情况
                if (checkActivity()) {
                    return;
                }
                // The timer can end after the video already completed. The flag set there stops a
                // second reward.
                if (timerCompleted) {
                    return;
                }
                // 设置完成标识
                timerCompleted = true;
                videoCompleted = true;
                // 显示封面
                showCoverPanel();
                // 回调用户
                if (onRewardListener != null) {
                    onRewardListener.onReward();
                    onRewardListener.onComplete();
                }
                if (interactionListener != null) {
                    interactionListener.onRewardVerify();
                    interactionListener.onVideoComplete();
                }
                // 服务器上报
                AdTracker.onRewardEvent(adRequestParams);
                AdTracker.onCompleteEvent(adRequestParams);

                //完成链接
                AdTracker.trackCompleteAction(adItem.getAdmnative().getLink().getFinishplaytrackers(), slotId);

                // The timer can end before the video does. Here the player is put into its
                // completed state and released, and failures are ignored so the end card stays.
                try {
                    mVideoPanel.onStateAutoComplete();
                    // 停止并释放视频播放
                    JZVideoPlayer.releaseAllVideos();
                } catch (Exception e) {

                }
            }
        };

        // 静音按钮
        mMuteBtn = findViewById(R.id.reward_ad_mute);
        // muted starts false, so the unmuted icon shows until toggled.
        mMuteBtn.setImageResource(muted ? R.drawable.ad_video_mute_off : R.drawable.ad_video_mute_on);
        mMuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float volume;
                // The flag and icon change first, then volume 0 or 1 is applied to both channels
                // of the shared media manager. If that call throws, the failure is ignored,
                // leaving the icon changed but the volume as before.
                if (muted) {
                    muted = false;
                    volume = 1F;
                    mMuteBtn.setImageResource(R.drawable.ad_video_mute_on);
                } else {
                    muted = true;
                    volume = 0F;
                    mMuteBtn.setImageResource(R.drawable.ad_video_mute_off);
                }

                try {
                    // 设置音量
                    JZMediaManager.instance().jzMediaInterface.setVolume(volume, volume);
                } catch (Exception e) {

                }
            }
        });

        // 底部控制面板
        int action = adItem.getAdmnative().getLink().getAction();
        // The link action code picks the bar layout. initBottomPanel assigns mBottomActionBtn, so
        // the click listener can only be set after that call.
        mBottomPanel = findViewById(R.id.reward_ad_bottom_bar);
        initBottomPanel(mBottomPanel, action);
        mBottomActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击事件回调
                if (interactionListener != null) {
                    // Click position 0 marks the bottom bar. The cover panel passes 1.
                    interactionListener.onAdClick(0);
                }
                AdUtils.adClick(mBottomActionBtn, adItemWrapper, payload,
                        0, downloadListener);
            }
        });
    }

    /**
     * 检测是否被销毁
     *
     * @return true表示正在结束或已销毁
     */
    private boolean checkActivity() {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    /**
     * 初始化底部面板
     *
     * @param view   根View
     * @param action 广告行为
     */
    private void initBottomPanel(View view, int action) {
        mBottomAppInfo = view.findViewById(R.id.reward_ad_bottom_bar_app);
        mBottomAdInfo = view.findViewById(R.id.reward_ad_ad_bottom_bar_info);
        mBottomActionBtn = view.findViewById(R.id.reward_ad_bottom_bar_action);
        // Action 5 shows the app row with logo, name, star rating and comment count. Actions 9 and
        // 10 reuse the app row with fixed icons and an account string. Any other value shows
        // headline and description text instead.
        if (action == 5) {// 下载行为
            // 应用图标
            ProportionImageView ivAppIcon = view.findViewById(R.id.reward_ad_bottom_bar_app_icon);
            String logoUrl = adItem.getAdmnative().getAssets().get(0).getLogoUrl();
            // An empty logo URL hides the icon. Otherwise Glide loads it and the icon is made
            // visible.
            if (TextUtils.isEmpty(logoUrl)) {
                ivAppIcon.setVisibility(View.GONE);
            } else {
                Glide.with(this)
                        .load(logoUrl)
                        .into(ivAppIcon);
                ivAppIcon.setVisibility(View.VISIBLE);
            }
            // 应用名
            TextView tvAppName = view.findViewById(R.id.reward_ad_bottom_bar_app_name);
            tvAppName.setText(adItem.getAdmnative().getLink().getAppName());
            //应用评分
            ImageView ivScore = findViewById(R.id.reward_ad_bottom_bar_app_score);
            // The star value is truncated to int before a drawable is matched. Example: 4.7 uses
            // the drawable for 4.
            ivScore.setImageResource(AdUtils.matchMarketScore((int) adItem.getAdmnative().getAssets().get(0).getStar()));
            ivScore.setVisibility(View.VISIBLE);
            // 评论数
            TextView tvAppComment = view.findViewById(R.id.reward_ad_bottom_bar_app_comment);
            // The comment count is formatted into the ad_comment_number string.
            tvAppComment.setText(String.format(getString(R.string.ad_comment_number), adItem.getAdmnative().getAssets().get(0).getCommentNum()));
            mBottomAppInfo.setVisibility(View.VISIBLE);
            mBottomAdInfo.setVisibility(View.GONE);
            // 免费下载
            mBottomActionBtn.setText(R.string.free_download);
            mBottomActionBtn.setTextColor(getResources().getColor(R.color.ad_color_7363ff));
            mBottomActionBtn.setBackgroundResource(R.drawable.ad_stroke_corner_rect_bg);
        } else if (action == 9) { // 加微行为(使用微信logo作为图标)
            // 应用图标
            ProportionImageView ivAppIcon = view.findViewById(R.id.reward_ad_bottom_bar_app_icon);
            ivAppIcon.setImageResource(R.drawable.ad_video_wx_app_icon);
            ivAppIcon.setVisibility(View.VISIBLE);
            // 应用名
            TextView tvAppName = view.findViewById(R.id.reward_ad_bottom_bar_app_name);
            tvAppName.setText(R.string.ad_video_wx_number);
            // 评分隐藏
            ImageView ivScore = findViewById(R.id.reward_ad_bottom_bar_app_score);
            ivScore.setVisibility(View.GONE);
            // 评论位置显示微信号
            TextView tvAppComment = view.findViewById(R.id.reward_ad_bottom_bar_app_comment);
            // The comment slot shows the asset's getWechat value as the account.
            tvAppComment.setText(adItem.getAdmnative().getAssets().get(0).getWechat());
            mBottomAppInfo.setVisibility(View.VISIBLE);
            mBottomAdInfo.setVisibility(View.GONE);
            // 立即添加
            mBottomActionBtn.setText(R.string.add_now);
            mBottomActionBtn.setTextColor(getResources().getColor(R.color.ad_color_42CB3D));
            mBottomActionBtn.setBackgroundResource(R.drawable.ad_reward_video_wx_add_btn_bg);
        } else if (action == 10) { // 加支付宝行为(使用支付宝logo作为图标)
            // 应用图标
            ProportionImageView ivAppIcon = view.findViewById(R.id.reward_ad_bottom_bar_app_icon);
            ivAppIcon.setImageResource(R.drawable.ad_video_alipay_app_icon);
            ivAppIcon.setVisibility(View.VISIBLE);
            // 应用名
            TextView tvAppName = view.findViewById(R.id.reward_ad_bottom_bar_app_name);
            tvAppName.setText(R.string.ad_video_alipay_number);
            // 评分隐藏
            ImageView ivScore = findViewById(R.id.reward_ad_bottom_bar_app_score);
            ivScore.setVisibility(View.GONE);
            // 评论位置显示账号
            TextView tvAppComment = view.findViewById(R.id.reward_ad_bottom_bar_app_comment);
            // This branch also reads getWechat for the account it shows.
            tvAppComment.setText(adItem.getAdmnative().getAssets().get(0).getWechat());
            mBottomAppInfo.setVisibility(View.VISIBLE);
            mBottomAdInfo.setVisibility(View.GONE);
            // 立即添加
            mBottomActionBtn.setText(R.string.add_now);
            mBottomActionBtn.setTextColor(getResources().getColor(R.color.ad_color_3FACF2));
            mBottomActionBtn.setBackgroundResource(R.drawable.ad_reward_video_alipay_add_btn_bg);
        } else { // 其它行为(显示底部左侧描述文字)
            // 描述
            TextView tvAdInfo = view.findViewById(R.id.reward_ad_ad_bottom_bar_info_title);
            // 描述补充
            TextView tvAdInfoDesc = view.findViewById(R.id.reward_ad_ad_bottom_bar_info_description);

            // The ad system name in parentheses, or (ADX) when empty, is appended only when AdTool
            // reports debug. Example: system S gives (S).
            String adTag = "";
            if (!TextUtils.isEmpty(adItem.getAdSystem())) {
                adTag = "(" + adItem.getAdSystem() + ")";
            } else {
                adTag = "(ADX)";
            }
            // When data is present, data becomes the headline and the title moves after the ad
            // label in the description. Without data, the title is the headline and the
            // description is just the ad label.
            if (!TextUtils.isEmpty(adItem.getAdmnative().getAssets().get(0).getData())) {
                tvAdInfo.setText(adItem.getAdmnative().getAssets().get(0).getData());
                tvAdInfoDesc.setText("(" + getString(R.string.ad_text) + ")"
                        + adItem.getAdmnative().getAssets().get(0).getTitle() + (AdTool.getAdTool().isDebug() ? adTag : ""));
            } else {
                tvAdInfo.setText(adItem.getAdmnative().getAssets().get(0).getTitle());
                tvAdInfoDesc.setText(getString(R.string.ad_text) + (AdTool.getAdTool().isDebug() ? adTag : ""));

            }
            mBottomAppInfo.setVisibility(View.GONE);
            mBottomAdInfo.setVisibility(View.VISIBLE);
            mBottomActionBtn.setText(R.string.view_detail);
            mBottomActionBtn.setTextColor(getResources().getColor(R.color.ad_color_7363ff));
            mBottomActionBtn.setBackgroundResource(R.drawable.ad_stroke_corner_rect_bg);
        }

        //改变按钮文字
        if (ending != null && !TextUtils.isEmpty(ending.getUrl()) && !TextUtils.isEmpty(adItem.getAdmnative().getAssets().get(0).getCtatext())) {
            mBottomActionBtn.setText(adItem.getAdmnative().getAssets().get(0).getCtatext());
        }
    }

    /**
     * 显示封面
     */
    private void showCoverPanel() {
        // The cover is built only once. Later calls go straight to the visibility check, so a
        // second completion path never rebinds its listeners.
        if (mCoverPanel == null) {
            int action = adItem.getAdmnative().getLink().getAction();
            mCoverPanel = findViewById(R.id.reward_ad_cover);
            // Without an ending image URL, the stock cover shows app info chosen by action. With
            // one, the image end card is filled instead.
            if (ending == null || TextUtils.isEmpty(ending.getUrl())) {
                mCoverAppInfo = mCoverPanel.findViewById(R.id.reward_ad_cover_app); // 底部下载应用信息，包括图标等信息
                mCoverActionBtn = mCoverPanel.findViewById(R.id.reward_ad_cover_action); // 底部按钮
                mLlComment = mCoverPanel.findViewById(R.id.ll_comment);
                // The comment row is shown only on the stock cover.
                mLlComment.setVisibility(View.VISIBLE);
                if (action == 5) {// 下载行为
                    // 应用图标
                    ProportionImageView ivAppIcon = mCoverPanel.findViewById(R.id.reward_ad_cover_app_icon);
                    String logoUrl = adItem.getAdmnative().getAssets().get(0).getLogoUrl();
                    if (TextUtils.isEmpty(logoUrl)) {
                        ivAppIcon.setVisibility(View.GONE);
                    } else {
                        Glide.with(this)
                                .load(logoUrl)
                                .into(ivAppIcon);
                    }
                    // 应用名
                    TextView tvAppName = mCoverPanel.findViewById(R.id.reward_ad_cover_app_name);
                    tvAppName.setText(adItem.getAdmnative().getLink().getAppName());

                    //应用评分
                    ImageView ivScore = findViewById(R.id.reward_ad_cover_app_score);
                    // The star value is truncated to int here as in the bottom bar.
                    ivScore.setImageResource(AdUtils.matchMarketScore(((int) adItem.getAdmnative().getAssets().get(0).getStar())));
                    ivScore.setVisibility(View.VISIBLE);
                    // 评论数
                    TextView tvAppComment = mCoverPanel.findViewById(R.id.reward_ad_cover_app_comment);
                    tvAppComment.setText(String.format(getString(R.string.ad_comment_number), adItem.getAdmnative().getAssets().get(0).getCommentNum()));
                    mCoverAppInfo.setVisibility(View.VISIBLE);
                    // 免费下载
                    mCoverActionBtn.setText(R.string.free_download);
                    mCoverActionBtn.setTextColor(getResources().getColor(R.color.ad_color_ffffff));
                    mCoverActionBtn.setBackgroundResource(R.drawable.ad_user_verify_comfirm_btn_bg);
                } else if (action == 9) { // 加微行为
                    // 应用图标
                    ((ProportionImageView) mCoverPanel.findViewById(R.id.reward_ad_cover_app_icon))
                            .setImageResource(R.drawable.ad_withdraw_wx);
                    // 应用名
                    ((TextView) mCoverPanel.findViewById(R.id.reward_ad_cover_app_name)).setText(getResources().getString(R.string.ad_video_wx_number) + " " + adItem.getAdmnative().getAssets().get(0).getWechat());
                    // 评分隐藏
                    ImageView ivScore = findViewById(R.id.reward_ad_cover_app_score);
                    ivScore.setVisibility(View.GONE);
                    // 评论位置显示描述
                    TextView tvAppComment = mCoverPanel.findViewById(R.id.reward_ad_cover_app_comment);
                    // For actions 9 and 10, the account string sits next to the name and the asset
                    // data fills the comment slot.
                    tvAppComment.setText(adItem.getAdmnative().getAssets().get(0).getData());
                    mCoverAppInfo.setVisibility(View.VISIBLE);
                    // 立即添加
                    mCoverActionBtn.setText(R.string.add_now);
                    mCoverActionBtn.setTextColor(getResources().getColor(R.color.ad_color_ffffff));
                    mCoverActionBtn.setBackgroundResource(R.drawable.ad_reward_video_wx_cover_btn_bg);
                } else if (action == 10) { // 加支付宝行为
                    // 应用图标
                    ((ProportionImageView) mCoverPanel.findViewById(R.id.reward_ad_cover_app_icon))
                            .setImageResource(R.drawable.withdraw_alipay);
                    // 应用名
                    ((TextView) mCoverPanel.findViewById(R.id.reward_ad_cover_app_name)).setText(getResources().getString(R.string.ad_video_alipay_number) + " " + adItem.getAdmnative().getAssets().get(0).getWechat());
                    // 评分隐藏
                    ImageView ivScore = findViewById(R.id.reward_ad_cover_app_score);
                    ivScore.setVisibility(View.GONE);
                    // 评论位置显示描述
                    TextView tvAppComment = mCoverPanel.findViewById(R.id.reward_ad_cover_app_comment);
                    tvAppComment.setText(adItem.getAdmnative().getAssets().get(0).getData());
                    mCoverAppInfo.setVisibility(View.VISIBLE);
                    // 立即添加
                    mCoverActionBtn.setText(R.string.add_now);
                    mCoverActionBtn.setTextColor(getResources().getColor(R.color.ad_color_ffffff));
                    mCoverActionBtn.setBackgroundResource(R.drawable.ad_reward_video_alipay_cover_btn_bg);
                } else { // 其它行为
                    // Other actions hide the app row and offer only the view-detail button.
                    mCoverAppInfo.setVisibility(View.GONE);
                    mCoverActionBtn.setText(R.string.view_detail);
                    mCoverActionBtn.setTextColor(getResources().getColor(R.color.ad_color_ffffff));
                    mCoverActionBtn.setBackgroundResource(R.drawable.ad_user_verify_comfirm_btn_bg);
                }
            } else {
                llFlyRoot = mCoverPanel.findViewById(R.id.ll_fly_root);
                ivContent = mCoverPanel.findViewById(R.id.iv_content);
                tvTitle = mCoverPanel.findViewById(R.id.tv_title);
                tvDesc = mCoverPanel.findViewById(R.id.tv_desc);
                ivIcon = mCoverPanel.findViewById(R.id.iv_icon);
                tvBtn = mCoverPanel.findViewById(R.id.tv_btn);
                //填充数据
                mCoverPanel.setBackgroundResource(R.color.ad_color_ffffffff);
                llFlyRoot.setVisibility(View.VISIBLE);
                Glide.with(this)
                        .load(ending.getUrl())
                        .into(ivContent);
                Glide.with(this)
                        .load(endingIcon)
                        .into(ivIcon);

                // The title and data replace the layout text only when they are non-empty.
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.setText(title);
                }
                if (!TextUtils.isEmpty(data)) {
                    tvDesc.setText(data);
                }
                if (!TextUtils.isEmpty(adItem.getAdmnative().getAssets().get(0).getCtatext())) {
                    tvBtn.setText(adItem.getAdmnative().getAssets().get(0).getCtatext());
                } else {
                    // Used when the asset has no call-to-action text.
                    tvBtn.setText("立即前往");
                }
            }
            mCloseBtnWrapper = findViewById(R.id.reward_ad_close_wrapper);
            // The empty listener makes the wrapper consume its taps, so they are not handled as ad
            // clicks elsewhere.
            mCloseBtnWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拦截点击
                }
            });

            mCloseBtn = findViewById(R.id.reward_ad_close);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close is reported and both callbacks run inside a try, so finish runs even
                    // if one of them throws.
                    try {
                        // 视频关闭上报
                        AdTracker.onCloseEvent(adRequestParams);
                        if (onRewardListener != null) {
                            onRewardListener.onClose();
                        }
                        if (interactionListener != null) {
                            interactionListener.onAdClose();
                        }
                    } catch (Exception e) {

                    }
                    finish();
                }
            });

            // A tap anywhere on the cover reports click position 1. It then runs the same click
            // action as the bottom button, passing mBottomActionBtn as the view.
            mCoverPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击事件回调
                    if (interactionListener != null) {
                        interactionListener.onAdClick(1);
                    }
                    AdUtils.adClick(mBottomActionBtn, adItemWrapper, payload,
                            1, downloadListener);
                }
            });
        }
        // The swap happens only while the cover is hidden, so repeated calls do nothing. The
        // countdown, mute button and bottom bar are hidden as the cover appears.
        if (mCoverPanel != null && mCoverPanel.getVisibility() == View.GONE) {
            mCountdownContainer.setVisibility(View.GONE);
            mMuteBtn.setVisibility(View.GONE);
            mBottomPanel.setVisibility(View.GONE);
            mCoverPanel.setVisibility(View.VISIBLE);
        }
    }

}
