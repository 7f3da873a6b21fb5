/*
 * Plays one cached reward video ad full screen in portrait, then replaces the video with an end
 * cover that carries the call to action. onCreate takes the cached ad by the intent's
 * ad_cache_index and finishes at once if it is missing. initUI then wires the player, a countdown
 * sized to the asset duration, the mute toggle and the bottom action bar. The player's completion
 * and the countdown's finish both set the two completion flags, fire the reward and completion
 * callbacks and trackers, and show the cover through showCoverPanel. onResume and onPause pause
 * and resume the player and timer together while neither flag is set, and each resume also
 * schedules a 60-second automatic close that onPause cancels.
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
 * Keeps the cached bid, its request parameters and its listeners for the life of one screen; most
 * fields are filled in onCreate and initUI, and the cover views are filled lazily in
 * showCoverPanel.
 */
public class RewardVideoActivity extends AppCompatActivity {

    private static final String TAG = "RewardVideoActivity";
    /**
     * Bid whose native assets drive the video, texts and actions; every read goes through asset
     * index 0, so the bid needs at least one asset.
     */
    private AdItem.Bid adItem;
    private AdRequestParams adRequestParams;
    /**
     * payload, scenes and slotId are copied from adRequestParams in onCreate; they stay null, null
     * and 0 when the cached entry has no request parameters.
     */
    private String payload;
    private String scenes;
    private long slotId;
    /**
     * Callbacks taken from the cached entry; every call site checks them for null, and onDestroy
     * clears the reward and interaction listeners but not the download listener.
     */
    private OnAdxRewardListener onRewardListener;
    private LiquidRewardVideoAd.InteractionListener interactionListener;
    private LiquidAdDownloadListener downloadListener;
    /**
     * Countdown that runs alongside the video; onPause and onResume pause and resume it so the
     * seconds shown follow playback.
     */
    private CountDownTimer timer;
    /**
     * Starts false, so the video begins with sound; only the mute button flips it.
     */
    private boolean muted;
    /**
     * Tells the first onResume, which must start the timer, apart from later ones, which resume
     * it.
     */
    private boolean timerStarted;
    /**
     * Both flags are set together by whichever of player completion or timer finish runs first;
     * the other path then finds its flag already set and skips the reward, and onResume and
     * onPause stop touching playback.
     */
    private boolean timerCompleted;
    private boolean videoCompleted;
    /**
     * Handler for the 60-second automatic close posted in onResume; onPause removes everything
     * pending on it.
     */
    private final Handler handler = new Handler();
    private ImageView mMuteBtn;
    private TextView mBottomActionBtn;
    private TextView mCoverActionBtn;
    private View mCountdownContainer;
    private TextView mCountdown;
    private RewardVideoPlayer mVideoPanel;
    private RelativeLayout mCoverPanel;
    private View mCloseBtnWrapper;
    private View mCloseBtn;
    private View mBottomPanel;
    private View mBottomAppInfo;
    private View mBottomAdInfo;
    private View mCoverAppInfo;
    /**
     * Same object as this; checkActivity calls isDestroyed through it.
     */
    private RewardVideoActivity mActivity;
    private AdAdxDate adxData;
    /**
     * Bundles the bid with slotId and request parameters in the form AdUtils.adClick takes.
     */
    private AdCommonItem adItemWrapper;
    private String endingIcon;
    /**
     * When asset 0 has an ending image, the cover uses the fly layout built from it and
     * endingIcon, and the bottom button may take the asset's ctatext.
     */
    private AdItem.Bid.Admnative.Assets.Img ending;
    private String title;
    /**
     * Title and data of asset 0; the fly cover shows each one only when it is non-empty.
     */
    private String data;
    /**
     * Views of the fly cover, looked up only when the ending image has a URL.
     */
    private RelativeLayout mLlAdFlyCover;
    private ImageView mIVFlyTop;
    private LinearLayout mLlFlyBottom;
    private ImageView mIvFlyIcon;
    private TextView mTvFlyTitle;
    private TextView mTvFlyDesc;
    private TextView mTvFlyBtn;
    /**
     * Container of the standard cover, used when there is no ending image URL.
     */
    private LinearLayout mllAdCover;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_reward_video);

        mActivity = this;
        // 通过ad_cache_index定位缓存广告实例进行使用
        int cacheIndex = getIntent().getIntExtra("ad_cache_index", 0);
        // useRewardVideoAd hands out the cached entry for the index, which defaults to 0 when the
        // extra is absent; a missing entry or missing bid finishes the screen before any view or
        // tracker is touched.
        adxData = AdxHelper.useRewardVideoAd(cacheIndex);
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
        // The icon URL is read only when an ending exists, and in that case getIcon() must not be
        // null.
        ending = adItem.getAdmnative().getAssets().get(0).getEnding();
        if (ending != null) {
            endingIcon = adItem.getAdmnative().getAssets().get(0).getIcon().getUrl();
        }
        title = adItem.getAdmnative().getAssets().get(0).getTitle();
        data = adItem.getAdmnative().getAssets().get(0).getData();


        // Without request parameters, slotId stays 0, and that 0 goes into the wrapper and into
        // every tracker call that takes slotId.
        if (adRequestParams != null) {
            payload = adRequestParams.getPayload();
            scenes = adRequestParams.getScenes();
            slotId = adRequestParams.getSlotId();
        }
        adItemWrapper = new AdCommonItem(adItem, slotId, adRequestParams);

        // initUI creates the timer and binds mVideoPanel, and onResume reads both, so it has to
        // run inside onCreate.
        initUI();
    }

    @Override
    protected void onResume() {
        // Portrait is requested before super.onResume; initUI sets
        // RewardVideoPlayer.NORMAL_ORIENTATION to the same value.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
        // The show callbacks fire on every resume, so a listener hears onAdShow and onShow again
        // after the screen returns from the background or from a click-through.
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        if (onRewardListener != null) {
            onRewardListener.onShow();
        }
        // Once either completion flag is set, the player and timer are left alone and the cover
        // stays up.
        if (!timerCompleted && !videoCompleted) {
            // 5: 暂停状态
            if (mVideoPanel.currentState == JZVideoPlayer.CURRENT_STATE_PAUSE) {
                try {
                    // A player paused by goOnPlayOnPause in onPause resumes in place and the timer
                    // resumes with it; exceptions from the player are swallowed.
                    JZVideoPlayer.goOnPlayOnResume();
                } catch (Exception ignored) {

                }
                if (timer != null) {
                    timer.resume();
                }
            } else {
                // In any other player state, the first resume starts the timer and later ones
                // resume it, and the video is started again from the URL given to setUp; this
                // covers a video that onPause released before it was playing.
                if (timer != null) {
                    if (!timerStarted) {
                        timer.start();
                        timerStarted = true;
                    } else {
                        timer.resume();
                    }
                }
                try {
                    mVideoPanel.startVideo();
                } catch (Exception ignored) {

                }
            }
        }
        // Every resume schedules a close 60000 ms later that reports the close, notifies both
        // listeners and finishes, whatever the playback state; onPause removes it, so the 60
        // seconds count from the latest resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AdTracker.onCloseEvent(adRequestParams);
                    if (onRewardListener != null) {
                        onRewardListener.onClose();
                    }
                    if (interactionListener != null) {
                        interactionListener.onAdClose();
                    }
                } catch (Exception ignored) {
                }
                finish();
            }
        }, 60000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: a playing video is paused so it can resume in place, any other state
        // is released, and the timer is paused on both paths.
        if (!timerCompleted && !videoCompleted) {
            // 3: 播放状态
            if (mVideoPanel.currentState == JZVideoPlayer.CURRENT_STATE_PLAYING) {
                try {
                    JZVideoPlayer.goOnPlayOnPause();
                } catch (Exception ignored) {
                }
                if (timer != null) {
                    timer.pause();
                }
            } else {
                try {
                    JZVideoPlayer.releaseAllVideos();
                } catch (Exception ignored) {
                }
                if (timer != null) {
                    timer.pause();
                }
            }
        }
        // Cancels the pending automatic close, so time spent in the background does not count
        // toward it.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and every player and drops the ad and listener references; the timer and
        // player callbacks check checkActivity before using them.
        if (timer != null) {
            timer.cancel();
        }
        try {
            JZVideoPlayer.releaseAllVideos();
        } catch (Exception ignored) {
        }
        timer = null;
        adItem = null;
        mCoverPanel = null;
        adItemWrapper = null;
        onRewardListener = null;
        interactionListener = null;
        adRequestParams = null;
    }

    /**
     * The back key does nothing, so the ad closes through the cover's close button or the
     * 60-second automatic close.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Reports the show once per onCreate, unlike the show callbacks in onResume, then sets up the
     * player, countdown, mute button and bottom bar.
     */
    private void initUI() {
        // 曝光埋点
        AdTracker.onShowEvent(adRequestParams);
        AdTracker.trackShowAction(adItem.getAdmnative().getImptrackers(), slotId);

        // 初始化播放窗口和状态监听器
        JZVideoPlayer.releaseAllVideos();
        // The releaseAllVideos call just above clears any earlier player state before this panel
        // is bound.
        mVideoPanel = findViewById(R.id.reward_ad_video);
        // The asset duration is rounded up to whole seconds; for example 15.2 becomes 16, so the
        // timer below runs 16000 ms with 1000 ms ticks.
        int duration = (int) Math.ceil(adItem.getAdmnative().getAssets().get(0).getDuration());
        mVideoPanel.setVideoStateListenerListener(new RewardVideoPlayer.VideoStateListener() {
            // Each time the player reports it is prepared, the mute icon is set again from muted
            // and the video impression is reported.
            @Override
            public void onPrepared() {
                // 初始化自定义视频控制条静音按钮
                if (muted) {
                    mMuteBtn.setImageResource(R.drawable.ad_video_mute_off);
                } else {
                    mMuteBtn.setImageResource(R.drawable.ad_video_mute_on);
                }
                // 视频播放曝光
                AdTracker.onImpressEvent(adRequestParams);
            }

            @Override
            public void onCompletion() {
                // This guard, like the one in the timer callbacks, drops callbacks that arrive
                // after the screen is finishing or destroyed.
                if (checkActivity()) {
                    return;
                }
                // Player path: if the timer has not finished first, it shows the cover, calls
                // reward and then complete on both listeners, and reports the reward, complete and
                // finish-play trackers in that order.
                if (!videoCompleted) {
                    // 视频播放完成
                    timerCompleted = true;
                    videoCompleted = true;
                    // 显示视频封面图、广告互动区域Panel
                    showCoverPanel();
                    if (onRewardListener != null) {
                        // 通知奖励
                        onRewardListener.onReward();
                        onRewardListener.onComplete();
                    }
                    if (interactionListener != null) {
                        // 通知奖励
                        interactionListener.onRewardVerify();
                        interactionListener.onVideoComplete();
                    }
                    // 上报广告完成事件
                    AdTracker.onRewardEvent(adRequestParams);
                    AdTracker.onCompleteEvent(adRequestParams);
                    AdTracker.trackCompleteAction(adItem.getAdmnative().getLink().getFinishplaytrackers(), slotId);
                }
            }

            @Override
            public void onError() {
                if (checkActivity()) {
                    return;
                }
                // A playback error is recorded on the request parameters as NO_SHOW, reported as a
                // no-fill event and passed to the reward listener. The screen then finishes
                // without a close event, and the interaction listener gets no call.
                if (adRequestParams != null) {
                    adRequestParams.setErrorCode(AdConstant.AdError.NO_SHOW);
                    adRequestParams.setErrorMessage("自售广告视频播放错误");
                }
                AdTracker.onNoFillEvent(adRequestParams);
                if (onRewardListener != null) {
                    onRewardListener.onError(AdConstant.AdError.NO_SHOW, "视频播放错误", AdConstant.AdSource.TT);
                }
                finish();
            }
        });
        // Static field on RewardVideoPlayer, set here to the same portrait value that onResume
        // requests.
        RewardVideoPlayer.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // setUp only binds the asset's video URL; playback starts in onResume through startVideo.
        mVideoPanel.setUp(adItem.getAdmnative().getAssets().get(0).getVideoUrl(), 0, "");

        // 初始化倒计时
        mCountdownContainer = findViewById(R.id.reward_ad_countdown_container);
        mCountdownContainer.setVisibility(View.VISIBLE);
        mCountdown = findViewById(R.id.reward_ad_countdown);
        // duration * 1000 is int arithmetic; for example a 30-second asset gives 30000 ms.
        timer = new CountDownTimer(duration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (checkActivity()) {
                    return;
                }
                // The seconds shown are truncated by integer division; for example 15400 ms left
                // shows 15.
                String text = String.format(getString(R.string.red_packet_dialog_timer), millisUntilFinished / 1000);
                mCountdown.setText(text);
            }

            @Override
            public void onFinish() {
                if (checkActivity()) {
                    return;
                }
                // 视频播放完成
                if (!timerCompleted) {
                    timerCompleted = true;
                    videoCompleted = true;
                    // 显示视频封面图、广告互动区域Panel
                    showCoverPanel();
                    if (onRewardListener != null) {
                        // 通知奖励
                        onRewardListener.onReward();
                        onRewardListener.onComplete();
                    }
                    if (interactionListener != null) {
                        // 通知奖励
                        interactionListener.onRewardVerify();
                        interactionListener.onVideoComplete();
                    }
                    // 上报广告完整播放事件
                    AdTracker.onRewardEvent(adRequestParams);
                    AdTracker.onCompleteEvent(adRequestParams);
                    AdTracker.trackCompleteAction(adItem.getAdmnative().getLink().getFinishplaytrackers(), slotId);
                    try {
                        mVideoPanel.onStateAutoComplete();
                        JZVideoPlayer.releaseAllVideos();
                    } catch (Exception ignored) {
                    }
                }
            }
        };

        // 初始化静音按钮
        mMuteBtn = findViewById(R.id.reward_ad_mute);
        // Sets the initial icon; muted starts false, so the sound-on icon is shown.
        mMuteBtn.setImageResource(muted ? R.drawable.ad_video_mute_off : R.drawable.ad_video_mute_on);
        mMuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips muted and applies full or zero volume to both channels through the shared
                // media manager; if setting the volume throws, the exception is swallowed and only
                // the flag and icon change.
                float volume;
                if (muted) {
                    muted = false;
                    volume = 1.0f;
                    mMuteBtn.setImageResource(R.drawable.ad_video_mute_on);
                } else {
                    muted = true;
                    volume = 0f;
                    mMuteBtn.setImageResource(R.drawable.ad_video_mute_off);
                }
                try {
                    JZMediaManager.instance().jzMediaInterface.setVolume(volume, volume);
                } catch (Exception ignored) {
                }
            }
        });

        // 初始化底部互动区域Panel
        int action = adItem.getAdmnative().getLink().getAction();
        // The link's action code chooses the bottom bar layout in initBottomPanel.
        mBottomPanel = findViewById(R.id.reward_ad_bottom_bar);
        initBottomPanel(mBottomPanel, action);
        // A bottom click passes 0 to both the interaction listener and AdUtils.adClick; the cover
        // click passes 1 to both.
        mBottomActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interactionListener != null) {
                    interactionListener.onAdClick(0);
                }
                AdUtils.adClick(mBottomActionBtn, adItemWrapper, payload, 0, downloadListener);
            }
        });
    }

    private boolean checkActivity() {
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return isFinishing() || (Build.VERSION.SDK_INT >= 17 && mActivity.isDestroyed());
    }

    /**
     * Action 5 shows app icon, name, star image and comment count with a download label; 9 and 10
     * show a fixed account icon and label with the account id from getWechat and an add label; any
     * other code shows title and description with a detail label.
     */
    private void initBottomPanel(View v, int action) {
        mBottomAppInfo = v.findViewById(R.id.reward_ad_bottom_bar_app);
        mBottomAdInfo = v.findViewById(R.id.reward_ad_ad_bottom_bar_info);
        mBottomActionBtn = v.findViewById(R.id.reward_ad_bottom_bar_action);
        if (action == 5) {
            // 初始化app软件下载类型的互动区域
            ProportionImageView appIcon = v.findViewById(R.id.reward_ad_bottom_bar_app_icon);
            String logoUrl = adItem.getAdmnative().getAssets().get(0).getLogoUrl();
            // An empty logo URL hides the icon instead of loading it.
            if (TextUtils.isEmpty(logoUrl)) {
                appIcon.setVisibility(View.GONE);
            } else {
                Glide.with(this).load(logoUrl).into(appIcon);
                appIcon.setVisibility(View.VISIBLE);
            }
            TextView appName = v.findViewById(R.id.reward_ad_bottom_bar_app_name);
            appName.setText(adItem.getAdmnative().getLink().getAppName());
            // The score image is looked up on the activity rather than on v; the star value is
            // cast to int before matchMarketScore, so 4.7 is passed as 4.
            ImageView appScoreImg = findViewById(R.id.reward_ad_bottom_bar_app_score);
            appScoreImg.setImageResource(AdUtils.matchMarketScore((int) adItem.getAdmnative().getAssets().get(0).getStar()));
            appScoreImg.setVisibility(View.VISIBLE);
            TextView appScoreNum = v.findViewById(R.id.reward_ad_bottom_bar_app_comment);
            appScoreNum.setText(String.format(getString(R.string.ad_comment_number), adItem.getAdmnative().getAssets().get(0).getCommentNum()));
            mBottomAppInfo.setVisibility(View.VISIBLE);
            mBottomAdInfo.setVisibility(View.GONE);
            mBottomActionBtn.setText(R.string.free_download);
            mBottomActionBtn.setTextColor(getResources().getColor(R.color.ad_color_7363ff));
            mBottomActionBtn.setBackgroundResource(R.drawable.ad_stroke_corner_rect_bg);
        } else if (action == 9) {
            // 初始化微信号推广类型的互动区域
            ProportionImageView icon = v.findViewById(R.id.reward_ad_bottom_bar_app_icon);
            icon.setImageResource(R.drawable.ad_video_wx_app_icon);
            icon.setVisibility(View.VISIBLE);
            TextView titleText = v.findViewById(R.id.reward_ad_bottom_bar_app_name);
            titleText.setText(R.string.ad_video_wx_number);
            ImageView appScoreImg = findViewById(R.id.reward_ad_bottom_bar_app_score);
            appScoreImg.setVisibility(View.GONE);
            TextView appScoreNum = v.findViewById(R.id.reward_ad_bottom_bar_app_comment);
            appScoreNum.setText(adItem.getAdmnative().getAssets().get(0).getWechat());
            mBottomAppInfo.setVisibility(View.VISIBLE);
            mBottomAdInfo.setVisibility(View.GONE);
            mBottomActionBtn.setText(R.string.add_now);
            mBottomActionBtn.setTextColor(getResources().getColor(R.color.ad_color_42CB3D));
            mBottomActionBtn.setBackgroundResource(R.drawable.ad_reward_video_wx_add_btn_bg);
        } else if (action == 10) {
            // 初始化支付宝号推广类型的互动区域
            ProportionImageView icon = v.findViewById(R.id.reward_ad_bottom_bar_app_icon);
            icon.setImageResource(R.drawable.ad_video_alipay_app_icon);
            icon.setVisibility(View.VISIBLE);
            TextView titleText = v.findViewById(R.id.reward_ad_bottom_bar_app_name);
            titleText.setText(R.string.ad_video_alipay_number);
            ImageView appScoreImg = findViewById(R.id.reward_ad_bottom_bar_app_score);
            appScoreImg.setVisibility(View.GONE);
            TextView appScoreNum = v.findViewById(R.id.reward_ad_bottom_bar_app_comment);
            // Action 10 also takes its account id from getWechat.
            appScoreNum.setText(adItem.getAdmnative().getAssets().get(0).getWechat());
            mBottomAppInfo.setVisibility(View.VISIBLE);
            mBottomAdInfo.setVisibility(View.GONE);
            mBottomActionBtn.setText(R.string.add_now);
            mBottomActionBtn.setTextColor(getResources().getColor(R.color.ad_color_3FACF2));
            mBottomActionBtn.setBackgroundResource(R.drawable.ad_reward_video_alipay_add_btn_bg);
        } else {
            // 初始化其它类型的互动区域
            TextView adTitle = v.findViewById(R.id.reward_ad_ad_bottom_bar_info_title);
            TextView adDesc = v.findViewById(R.id.reward_ad_ad_bottom_bar_info_description);
            // The source suffix is added only when AdTool reports debug; it falls back to (ADX)
            // when the bid names no ad system.
            String adSource = "(ADX)";
            if (!TextUtils.isEmpty(adItem.getAdSystem())) {
                adSource = "(" + adItem.getAdSystem() + ")";
            }
            // When data is present it becomes the headline and the title moves into the
            // description; for example data D and title T give headline D and description "(" + ad
            // label + ")T".
            if (!TextUtils.isEmpty(adItem.getAdmnative().getAssets().get(0).getData())) {
                adTitle.setText(adItem.getAdmnative().getAssets().get(0).getData());
                adDesc.setText("(" + getString(R.string.ad_text) + ")" + adItem.getAdmnative().getAssets().get(0).getTitle() + (AdTool.getAdTool().isDebug() ? adSource : ""));
            } else {
                adTitle.setText(adItem.getAdmnative().getAssets().get(0).getTitle());
                adDesc.setText(getString(R.string.ad_text) + (AdTool.getAdTool().isDebug() ? adSource : ""));
            }
            mBottomAppInfo.setVisibility(View.GONE);
            mBottomAdInfo.setVisibility(View.VISIBLE);
            mBottomActionBtn.setText(R.string.view_detail);
            mBottomActionBtn.setTextColor(getResources().getColor(R.color.ad_color_7363ff));
            mBottomActionBtn.setBackgroundResource(R.drawable.ad_stroke_corner_rect_bg);
        }

        //ending
        if (ending != null && !TextUtils.isEmpty(ending.getUrl()) && !TextUtils.isEmpty(adItem.getAdmnative().getAssets().get(0).getCtatext())) {
            // An ending image with non-empty ctatext replaces whatever label the branches above
            // set.
            mBottomActionBtn.setText(adItem.getAdmnative().getAssets().get(0).getCtatext());
        }

    }

    /**
     * Builds the cover on the first call, while mCoverPanel is null, and then shows it; both
     * completion paths call this method.
     */
    private void showCoverPanel() {
        if (mCoverPanel == null) {
            int action = adItem.getAdmnative().getLink().getAction();
            mCoverPanel = findViewById(R.id.reward_ad_cover);
            // With an ending image URL, the fly layout shows the ending image, the icon, title,
            // data and ctatext or a fixed fallback label; otherwise the standard cover is filled
            // by action code.
            if (ending != null && !TextUtils.isEmpty(ending.getUrl())) {
                mLlAdFlyCover = mCoverPanel.findViewById(R.id.rl_ad_fly_cover);
                mIVFlyTop = mCoverPanel.findViewById(R.id.iv_fly_top);
                mLlFlyBottom = mCoverPanel.findViewById(R.id.ll_fly_bottom);
                mIvFlyIcon = mCoverPanel.findViewById(R.id.iv_fly_icon);
                mTvFlyTitle = mCoverPanel.findViewById(R.id.tv_fly_title);
                mTvFlyDesc = mCoverPanel.findViewById(R.id.tv_fly_desc);
                mTvFlyBtn = mCoverPanel.findViewById(R.id.tv_fly_btn);
                mLlAdFlyCover.setVisibility(View.VISIBLE);
                Glide.with(this).load(ending.getUrl()).into(mIVFlyTop);
                Glide.with(this).load(endingIcon).into(mIvFlyIcon);
                if (!TextUtils.isEmpty(title)){
                    mTvFlyTitle.setText(title);
                }
                if (!TextUtils.isEmpty(data)){
                    mTvFlyDesc.setText(data);
                }
                if (!TextUtils.isEmpty(adItem.getAdmnative().getAssets().get(0).getCtatext())) {
                    mTvFlyBtn.setText(adItem.getAdmnative().getAssets().get(0).getCtatext());
                } else {
                    mTvFlyBtn.setText("立即前往");
                }
            }else {

                mCoverAppInfo = mCoverPanel.findViewById(R.id.reward_ad_cover_app);
                mllAdCover = mCoverPanel.findViewById(R.id.ll_ad_cover);
                mCoverActionBtn = mCoverPanel.findViewById(R.id.reward_ad_cover_action);

                mllAdCover.setVisibility(View.VISIBLE);

                // Uses the same action codes as the bottom bar, with white text and cover
                // backgrounds; for 9 and 10 the label and account id share one line and data
                // becomes the subtitle.
                if (action == 5) {
                    // 初始化app软件下载类型的覆盖层
                    ProportionImageView appIcon = mCoverPanel.findViewById(R.id.reward_ad_cover_app_icon);
                    String logoUrl = adItem.getAdmnative().getAssets().get(0).getLogoUrl();
                    if (TextUtils.isEmpty(logoUrl)) {
                        appIcon.setVisibility(View.GONE);
                    } else {
                        // Unlike the bottom bar, the icon is loaded without being made visible
                        // here.
                        Glide.with(this).load(logoUrl).into(appIcon);
                    }
                    TextView appName = mCoverPanel.findViewById(R.id.reward_ad_cover_app_name);
                    appName.setText(adItem.getAdmnative().getLink().getAppName());
                    ImageView appScoreImg = findViewById(R.id.reward_ad_cover_app_score);
                    appScoreImg.setImageResource(AdUtils.matchMarketScore((int) adItem.getAdmnative().getAssets().get(0).getStar()));
                    appScoreImg.setVisibility(View.VISIBLE);
                    TextView appScoreNum = mCoverPanel.findViewById(R.id.reward_ad_cover_app_comment);
                    appScoreNum.setText(String.format(getString(R.string.ad_comment_number), adItem.getAdmnative().getAssets().get(0).getCommentNum()));
                    mCoverAppInfo.setVisibility(View.VISIBLE);
                    mCoverActionBtn.setText(R.string.free_download);
                    mCoverActionBtn.setTextColor(getResources().getColor(R.color.ad_color_ffffff));
                    mCoverActionBtn.setBackgroundResource(R.drawable.ad_user_verify_comfirm_btn_bg);
                } else if (action == 9) {
                    // 初始化微信号推广类型的覆盖层
                    ProportionImageView icon = mCoverPanel.findViewById(R.id.reward_ad_cover_app_icon);
                    icon.setImageResource(R.drawable.ad_withdraw_wx);
                    TextView text = mCoverPanel.findViewById(R.id.reward_ad_cover_app_name);
                    text.setText(getResources().getString(R.string.ad_video_wx_number) + " " + adItem.getAdmnative().getAssets().get(0).getWechat());
                    ImageView appScoreImg = findViewById(R.id.reward_ad_cover_app_score);
                    appScoreImg.setVisibility(View.GONE);
                    TextView appScoreNum = mCoverPanel.findViewById(R.id.reward_ad_cover_app_comment);
                    appScoreNum.setText(adItem.getAdmnative().getAssets().get(0).getData());
                    mCoverAppInfo.setVisibility(View.VISIBLE);
                    mCoverActionBtn.setText(R.string.add_now);
                    mCoverActionBtn.setTextColor(getResources().getColor(R.color.ad_color_ffffff));
                    mCoverActionBtn.setBackgroundResource(R.drawable.ad_reward_video_wx_cover_btn_bg);
                } else if (action == 10) {
                    // 初始化支付宝号推广类型的覆盖层
                    ProportionImageView icon = mCoverPanel.findViewById(R.id.reward_ad_cover_app_icon);
                    icon.setImageResource(R.drawable.withdraw_alipay);
                    TextView text = mCoverPanel.findViewById(R.id.reward_ad_cover_app_name);
                    text.setText(getResources().getString(R.string.ad_video_alipay_number) + " " + adItem.getAdmnative().getAssets().get(0).getWechat());
                    ImageView appScoreImg = findViewById(R.id.reward_ad_cover_app_score);
                    appScoreImg.setVisibility(View.GONE);
                    TextView appScoreNum = mCoverPanel.findViewById(R.id.reward_ad_cover_app_comment);
                    appScoreNum.setText(adItem.getAdmnative().getAssets().get(0).getData());
                    mCoverAppInfo.setVisibility(View.VISIBLE);
                    mCoverActionBtn.setText(R.string.add_now);
                    mCoverActionBtn.setTextColor(getResources().getColor(R.color.ad_color_ffffff));
                    mCoverActionBtn.setBackgroundResource(R.drawable.ad_reward_video_alipay_cover_btn_bg);
                } else {
                    // 初始化其它类型的覆盖层
                    mCoverAppInfo.setVisibility(View.GONE);
                    mCoverActionBtn.setText(R.string.view_detail);
                    mCoverActionBtn.setTextColor(getResources().getColor(R.color.ad_color_ffffff));
                    mCoverActionBtn.setBackgroundResource(R.drawable.ad_user_verify_comfirm_btn_bg);
                }
            }

            // 关闭按钮的父布局，拦截点击事件
            mCloseBtnWrapper = findViewById(R.id.reward_ad_close_wrapper);
            // An empty listener makes the wrapper clickable, so taps on it are consumed there and
            // do not reach the views beneath.
            mCloseBtnWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mCloseBtn = findViewById(R.id.reward_ad_close);
            // Reports the close, notifies both listeners and finishes; exceptions from the
            // listeners are swallowed so finish still runs.
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AdTracker.onCloseEvent(adRequestParams);
                        if (onRewardListener != null) {
                            onRewardListener.onClose();
                        }
                        if (interactionListener != null) {
                            interactionListener.onAdClose();
                        }
                    } catch (Exception ignored) {
                    }
                    finish();
                }
            });
            // A tap anywhere on the cover counts as click source 1 and passes the bottom action
            // button to AdUtils.adClick as its view, as the bottom bar's click does.
            mCoverPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (interactionListener != null) {
                        interactionListener.onAdClick(1);
                    }
                    AdUtils.adClick(mBottomActionBtn, adItemWrapper, payload, 1, downloadListener);
                }
            });
        }
        // Views switch only while the cover is GONE, so a repeat call changes nothing; the
        // countdown, mute button and bottom bar are hidden as the cover appears.
        if (mCoverPanel != null && mCoverPanel.getVisibility() == View.GONE) {
            mCountdownContainer.setVisibility(View.GONE);
            mMuteBtn.setVisibility(View.GONE);
            mBottomPanel.setVisibility(View.GONE);
            mCoverPanel.setVisibility(View.VISIBLE);
        }
    }

}
