/*
 * Wraps one rewarded video ad, which comes from either the TT SDK or the ADX SDK, behind the
 * UnionRewardAd interface. The constructor used decides the source. showRewardVideoAd attaches a
 * forwarding listener to the wrapped ad and then shows it. On the TT path each tracked callback
 * first reports an AdTracker event with trackingInfo and then forwards it to the union listener.
 * For download-type TT ads it also attaches a download listener that reports when a download
 * starts and when installing starts, and registers the package with TTHelper.
 */
package com.lannevel.union.sdk.base.model;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdInfo;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.helper.TTHelper;

import kd.UnionRewardAd;

public class UnionRewardAdImpl implements UnionRewardAd {

    /**
     * Set only by the TT constructor; it stays null on an ADX-built instance.
     */
    private TTRewardVideoAd ttRewardVideoAd;
    /**
     * Set only by the ADX constructor; it stays null on a TT-built instance.
     */
    private LiquidRewardVideoAd liquidRewardVideoAd;
    /**
     * Fixed at construction; showRewardVideoAd uses it to choose which wrapped ad to bind and
     * show.
     */
    private AdConstant.AdSource adSource;
    /**
     * Passed to every AdTracker call on the TT path.
     */
    private AdRequestParams trackingInfo;
    private boolean isBind;
    private AdInfo adInfo;
    /**
     * bindData takes this listener's value at show time and keeps it in its callbacks, so setting
     * a new listener after a show does not reach that show's callbacks.
     */
    private InteractionListener unionRewardAdInteractionListener;

    /**
     * adInfo may be null. In that case a finished download still reports install start but
     * registers no package.
     */
    public UnionRewardAdImpl(AdRequestParams trackingInfo, TTRewardVideoAd ttRewardVideoAd, AdInfo adInfo) {
        this.trackingInfo = trackingInfo;
        this.adSource = AdConstant.AdSource.TT;
        this.ttRewardVideoAd = ttRewardVideoAd;
        this.adInfo = adInfo;
    }

    /**
     * 构造函数
     */
    public UnionRewardAdImpl(AdRequestParams trackingInfo, LiquidRewardVideoAd liquidRewardVideoAd) {
        this.trackingInfo = trackingInfo;
        this.adSource = AdConstant.AdSource.ADX;
        this.liquidRewardVideoAd = liquidRewardVideoAd;
    }


    @Override
    public void showRewardVideoAd(Activity activity) {
        // If the ad for the chosen source is null, nothing is shown and no error is reported to
        // the listener.
        if (adSource == AdConstant.AdSource.ADX && liquidRewardVideoAd != null) {
            // Binding runs again on every show, so the callbacks use whichever listener was set
            // most recently before this call.
            bindData(liquidRewardVideoAd, unionRewardAdInteractionListener);
            liquidRewardVideoAd.showRewardVideoAd(activity);
        } else if (adSource == AdConstant.AdSource.TT && ttRewardVideoAd != null) {
            bindData(ttRewardVideoAd, unionRewardAdInteractionListener);
            ttRewardVideoAd.showRewardVideoAd(activity);
        }
    }

    @Override
    public void setUnionRewardAdInteractionListener(InteractionListener unionRewardAdInteractionListener) {
        this.unionRewardAdInteractionListener = unionRewardAdInteractionListener;
    }

    /**
     * ADX callbacks, the verified reward among them, are only forwarded; no AdTracker event is
     * sent on this path. The click's
     * interaction type is dropped because the union listener's onAdClick takes no argument. A null
     * listener drops every event.
     */
    private void bindData(LiquidRewardVideoAd liquidRewardVideoAd, InteractionListener listener) {
        liquidRewardVideoAd.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {
            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick(int interactionType) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onAdClose() {
                if (listener != null) {
                    listener.onAdClose();
                }
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onRewardVerify() {
                // the ADX SDK calls this only for a verified reward, which names no amount
                if (listener != null) {
                    listener.onRewardVerify(true, 0, "");
                }
            }
        });
    }

    /**
     * The tracked callbacks send their AdTracker event even when the listener is null.
     * onVideoError and onSkippedVideo are only forwarded.
     */
    private void bindData(TTRewardVideoAd ttRewardVideoAd, InteractionListener listener) {
        if (ttRewardVideoAd != null) {
            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    AdTracker.onShowEvent(trackingInfo);

                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    // A tap on the video bar is reported as a click both to the tracker and to the
                    // listener.
                    AdTracker.onClickEvent(trackingInfo);

                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onAdClose() {
                    AdTracker.onCloseEvent(trackingInfo);

                    if (listener != null) {
                        listener.onAdClose();
                    }
                }

                @Override
                public void onVideoComplete() {
                    AdTracker.onCompleteEvent(trackingInfo);

                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoError() {
                    if (listener != null) {
                        listener.onVideoError();
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    // The reward event is tracked whatever the value of rewardVerify, and all
                    // three arguments are forwarded unchanged.
                    AdTracker.onRewardEvent(trackingInfo);

                    if (listener != null) {
                        listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    if (listener != null) {
                        listener.onSkippedVideo();
                    }
                }
            });
            // Download and install tracking only applies to ads whose interaction type is
            // download.
            if (ttRewardVideoAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    // Progress callbacks can arrive many times during one download. This flag
                    // makes sure the download-start event is reported only on the first
                    // onDownloadActive after the listener is created or after onIdle resets it.
                    private boolean downloadActive;

                    @Override
                    public void onIdle() {
                        downloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloadActive) {
                            Log.d("UAD_LOG", "头条激励视频广告下载开始");
                            AdTracker.onDownloadStartEvent(trackingInfo);
                            downloadActive = true;
                        }
                    }

                    // Pausing leaves downloadActive set, so resuming the download does not report
                    // a second start.
                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        // A failure is only logged and does not clear downloadActive, so a retry
                        // is not counted as a new start unless onIdle arrives first.
                        Log.d("UAD_LOG", "头条激励视频广告下载出错");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        Log.d("UAD_LOG", "头条激励视频广告下载完成");
                        // Install start is reported as soon as the download finishes, before any
                        // install has actually happened.
                        AdTracker.onInstallStartEvent(trackingInfo);
                        if (adInfo != null) {
                            String packageName = adInfo.getPackageName();
                            Log.d("UAD_LOG", "准备安装头条激励视频广告 " + packageName);
                            TTHelper.registerInstallingApp(packageName, adInfo);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
            }
        }
    }


}
