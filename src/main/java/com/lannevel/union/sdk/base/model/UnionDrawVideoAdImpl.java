/*
 * Presents a single draw-style video ad through the DrawVideoAd interface, backed by either an ADX
 * ad or a TT express ad; the constructor used fixes adSource and decides which branch every method
 * takes. For either backend, setInteractionListener attaches the callbacks and then asks the
 * underlying ad to render. For ADX it forwards only render success, and render() then starts
 * playback once on the main thread. For TT it forwards the caller's callbacks, reports show,
 * click, impression, completion and download events to AdTracker, and only then renders. render()
 * does nothing for TT ads, so a TT ad is rendered only through setInteractionListener.
 */
package com.lannevel.union.sdk.base.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdInfo;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.helper.TTHelper;

import shared.DrawVideoAd;

public class UnionDrawVideoAdImpl implements DrawVideoAd {

    private TTNativeExpressAd ttNativeExpressAd;
    private LiquidDrawVideoAd liquidDrawVideoAd;
    private AdConstant.AdSource adSource;

    private DrawVideoAd.InteractionListener interactionListener;

    /**
     * Only the ADX branch of render() sets this, so it guards against posting startVideo twice; a
     * TT ad never sets it.
     */
    private boolean rendered;

    /**
     * Passed unchanged to every AdTracker call made from the TT callbacks.
     */
    private AdRequestParams trackingInfo;
    private AdInfo adInfo;

    /**
     * Builds an ADX-backed ad; adInfo stays null, so duration comes from the ADX ad itself.
     */
    public UnionDrawVideoAdImpl(AdRequestParams trackingInfo, LiquidDrawVideoAd liquidDrawVideoAd) {
        // For liquid
        this.trackingInfo = trackingInfo;
        this.adSource = AdConstant.AdSource.ADX;
        this.liquidDrawVideoAd = liquidDrawVideoAd;
    }

    /**
     * Builds a TT-backed ad; adInfo supplies the duration and the package name registered when a
     * download finishes, and may be null since both uses check it first.
     */
    public UnionDrawVideoAdImpl(AdRequestParams trackingInfo, TTNativeExpressAd ttNativeExpressAd, AdInfo adInfo) {
        // For tt
        this.trackingInfo = trackingInfo;
        this.adSource = AdConstant.AdSource.TT;
        this.ttNativeExpressAd = ttNativeExpressAd;
        this.adInfo = adInfo;
    }

    /**
     * Returns null when the field for the chosen source is null, for example an ADX instance built
     * with a null ad.
     */
    @Override
    public View getDrawView() {
        if(adSource == AdConstant.AdSource.ADX && liquidDrawVideoAd != null) {
            return liquidDrawVideoAd.getDrawView();
        } else if(adSource == AdConstant.AdSource.TT && ttNativeExpressAd != null) {
            return ttNativeExpressAd.getExpressAdView();
        }

        return null;
    }

    /**
     * The TT branch needs both the ad and adInfo; if either is missing it falls through to 0, as
     * it does for any unmatched source.
     */
    @Override
    public double getVideoDuration() {
        if(adSource == AdConstant.AdSource.ADX && liquidDrawVideoAd != null) {
            return liquidDrawVideoAd.getDuration();
        } else if(adSource == AdConstant.AdSource.TT && ttNativeExpressAd != null && adInfo != null) {
            return adInfo.getDuration();
        }

        return 0;
    }

    @Override
    public void render() {
        // The flag is set before the post, so a second call made before the runnable runs still
        // posts nothing.
        if(!rendered) {
            if (adSource == AdConstant.AdSource.ADX && liquidDrawVideoAd != null) {
                Log.d("AdLiquid", "-------> render");
                rendered = true;
                // Posting to the main looper makes startVideo run on the UI thread even when
                // render() is called from another thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        liquidDrawVideoAd.startVideo();
                    }
                });
            }
        }
    }

    @Override
    public void setInteractionListener(DrawVideoAd.InteractionListener interactionListener) {
        // The anonymous listeners below capture this parameter, which shadows the field, so each
        // registration forwards to the listener passed in that call.
        this.interactionListener = interactionListener;

        if(adSource == AdConstant.AdSource.ADX && liquidDrawVideoAd != null) {
            liquidDrawVideoAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onAdShow(View view, int i) {

                }

                @Override
                public void onAdClicked(View view, int i) {

                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if(interactionListener != null) {
                        interactionListener.onRenderSuccess(view, v, v1);
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {

                }
            });
            // Rendering happens after the listener is attached, so the render-success callback can
            // reach the caller.
            liquidDrawVideoAd.render();
        } else if(adSource == AdConstant.AdSource.TT && ttNativeExpressAd != null) {
            ttNativeExpressAd.setCanInterruptVideoPlay(true);
            // Each callback forwards to the caller first, if one was given, and then reports the
            // matching tracker event; render failure forwards but reports nothing.
            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    if(interactionListener != null) {
                        interactionListener.onAdClicked(view, i);
                    }
                    AdTracker.onClickEvent(trackingInfo);
                }

                @Override
                public void onAdShow(View view, int i) {
                    if(interactionListener != null) {
                        interactionListener.onAdShow(view, i);
                    }
                    AdTracker.onShowEvent(trackingInfo);
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    if(interactionListener != null) {
                        interactionListener.onRenderFail(view, s, i);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if(interactionListener != null) {
                        interactionListener.onRenderSuccess(view, v, v1);
                    }
                    // Impression is reported on render success, separately from the show event
                    // reported in onAdShow.
                    AdTracker.onImpressEvent(trackingInfo);
                }
            });
            //动手设置视频监听
            ttNativeExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {

                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {

                }

                @Override
                public void onVideoAdStartPlay() {

                }

                @Override
                public void onVideoAdPaused() {

                }

                @Override
                public void onVideoAdContinuePlay() {

                }

                @Override
                public void onProgressUpdate(long current, long duration) {

                }

                @Override
                public void onVideoAdComplete() {
                    AdTracker.onCompleteEvent(trackingInfo);
                }

                @Override
                public void onClickRetry() {
                    Log.d("drawss", "onClickRetry!");
                }
            });

            // The download listener is attached only to ads whose interaction type is download;
            // other ads report no download or install events.
            if (ttNativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ttNativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
                    // onDownloadActive fires repeatedly with progress, so this flag limits the
                    // start event to one per download run; for example, three progress callbacks
                    // produce one event, and onIdle clears the flag so a later run reports again.
                    boolean downloadActive;

                    @Override
                    public void onIdle() {
                        downloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!downloadActive) {
                            Log.d("UAD_LOG", "头条信息流广告下载开始");
                            AdTracker.onDownloadStartEvent(trackingInfo);
                            downloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("UAD_LOG", "头条信息流广告下载出错");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("UAD_LOG", "头条信息流广告下载完成");
                        // The install-start event is reported even when adInfo is null; only the
                        // package registration below needs it.
                        AdTracker.onInstallStartEvent(trackingInfo);

                        if(adInfo != null) {
                            String packageName = adInfo.getPackageName();
                            Log.d("UAD_LOG", "准备安装头条广告 " + packageName);
                            TTHelper.registerInstallingApp(packageName, adInfo);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
            }

            // Rendering comes last so that every listener is in place before the first render,
            // show or video callback arrives.
            ttNativeExpressAd.render();
        }
    }
}
