/*
 * Presents one feed ad through the FeedAd interface, backed by either an ADX feed ad or a TT
 * express ad, with the constructor fixing adSource. For ADX, getView inflates a layout chosen by
 * the ad's mode, sizes it from trackingInfo and loads its images, then caches the view and its
 * holder. render() then binds text and click handling onto that cached pair. For that reason
 * getView must run before render, or binding is skipped while the ad is still marked rendered. For
 * TT, render attaches listeners that report show, click, impression and download events to
 * AdTracker, then renders. release drops every reference and destroys the TT ad.
 */
package com.lannevel.union.sdk.base.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdInfo;
import com.lannevel.adx.sdk.base.model.AdRequestParams;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.helper.TTHelper;
import com.lannevel.union.sdk.source.adx.AdViewHolder;

import shared.AdGlobalManager;
import shared.FeedAd;
import shared.ImageLoader;

public class UnionFeedAdImpl implements FeedAd {
    private AdConstant.AdSource adSource;

    private TTNativeExpressAd ttNativeExpressAd;
    private LiquidFeedAd liquidFeedAd;

    /**
     * Built lazily by getLiquidExpressView together with liquidFeedAdView, and read by render()
     * when binding.
     */
    private AdViewHolder liquidFeedAdViewHolder;
    private ViewGroup liquidFeedAdView;

    /**
     * Set after either branch runs, even when binding returned early, so render() does its work at
     * most once per instance.
     */
    private boolean rendered;

    private AdRequestParams trackingInfo;
    private AdInfo adInfo;

    public UnionFeedAdImpl(AdRequestParams trackingInfo, LiquidFeedAd liquidFeedAd) {
        // For liquid
        this.trackingInfo = trackingInfo;
        this.adSource = AdConstant.AdSource.ADX;
        this.liquidFeedAd = liquidFeedAd;
    }

    public UnionFeedAdImpl(AdRequestParams trackingInfo, TTNativeExpressAd ttNativeExpressAd, AdInfo adInfo) {
        // For tt
        this.trackingInfo = trackingInfo;
        this.adSource = AdConstant.AdSource.TT;
        this.ttNativeExpressAd = ttNativeExpressAd;
        this.adInfo = adInfo;
    }

    @Override
    public View getView() {
        if(adSource == AdConstant.AdSource.ADX && liquidFeedAd != null) {
            return getLiquidExpressView(liquidFeedAd);
        } else if(adSource == AdConstant.AdSource.TT && ttNativeExpressAd != null) {
            return ttNativeExpressAd.getExpressAdView();
        }

        return null;
    }

    @Override
    public void render() {
        // A repeated call returns here, so listeners are never registered twice.
        if(rendered) {
            return;
        }

        // The ADX branch binds onto the cached view and holder; if getView has not yet run, both
        // are null and bindData returns without doing anything.
        if(adSource == AdConstant.AdSource.ADX && liquidFeedAd != null) {
            bindData(liquidFeedAdView, liquidFeedAdViewHolder, liquidFeedAd);
        } else if(adSource == AdConstant.AdSource.TT && ttNativeExpressAd != null) {
            // Listeners are attached before render() so the TT ad's first callbacks are already
            // tracked.
            bindData(ttNativeExpressAd);
            ttNativeExpressAd.render();
        }

        rendered = true;
    }

    @Override
    public void release() {
        // Nulling liquidFeedAd and the cached view makes getView return null afterwards; only the
        // TT ad is actively destroyed.
        if (liquidFeedAd != null) {
            liquidFeedAd = null;
        }

        if (liquidFeedAdView != null) {
            liquidFeedAdView = null;
        }

        if (liquidFeedAdViewHolder != null) {
            liquidFeedAdViewHolder = null;
        }

        if (ttNativeExpressAd != null) {
            ttNativeExpressAd.destroy();
            ttNativeExpressAd = null;
        }

        // Any TT callback arriving after release passes a null trackingInfo to AdTracker.
        if (trackingInfo != null) {
            trackingInfo = null;
        }
    }

    @Override
    public int getType() {
        if(adSource == AdConstant.AdSource.ADX && liquidFeedAd != null) {
            return liquidFeedAd.getType();
        } else if(adSource == AdConstant.AdSource.TT && ttNativeExpressAd != null) {
            return ttNativeExpressAd.getInteractionType();
        }

        return 0;
    }

    @Override
    public AdConstant.AdSource getSource() {
        return adSource;
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {

    }

    private View getLiquidExpressView(LiquidFeedAd ad) {
        // The cached view is returned as-is, so later calls neither re-inflate nor reload images.
        if(liquidFeedAdView != null) {
            return liquidFeedAdView;
        }

        if(ad == null) {
            return null;
        }

        // Inflation uses the context held by AdGlobalManager rather than one from the caller.
        Context context = AdGlobalManager.getInstance().getContext();
        // A size of 0 means unset; a tracked width of 320.7 casts to 320 pixels, while 0 becomes
        // MATCH_PARENT for width or WRAP_CONTENT for height.
        int expressViewWidth = 0, expressViewHeight = 0;
        if (trackingInfo != null) {
            expressViewWidth = (int) trackingInfo.getExpressViewWidth();
            expressViewHeight = (int) trackingInfo.getExpressViewHeight();
        }
        // mode 1: large picture, mode 5: picture group, otherwise small picture
        if (ad.getMode() == 1) {
            // The inflate call passes a null parent, so no parent layout params apply; they are
            // set explicitly right after.
            liquidFeedAdView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic, null);
            liquidFeedAdView.setLayoutParams(new ViewGroup.LayoutParams(
                    expressViewWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : expressViewWidth,
                    expressViewHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : expressViewHeight));
            liquidFeedAdViewHolder = new AdViewHolder.LargeAdViewHolder(liquidFeedAdView);
            String image0 = ad.getImageUrl();
            ImageLoader.with(context).load(image0).into(((AdViewHolder.LargeAdViewHolder) liquidFeedAdViewHolder).mLargeImage);
        } else if (ad.getMode() == 5) {
            liquidFeedAdView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_group_pic, null);
            liquidFeedAdView.setLayoutParams(new ViewGroup.LayoutParams(
                    expressViewWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : expressViewWidth,
                    expressViewHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : expressViewHeight));
            liquidFeedAdViewHolder = new AdViewHolder.GroupAdViewHolder(liquidFeedAdView);
            String image0 = ad.getImageUrl();
            String image1 = ad.getImageUrl2();
            String image2 = ad.getImageUrl3();
            // The three image URLs fill the three group slots in order.
            ImageLoader.with(context).load(image0).into(((AdViewHolder.GroupAdViewHolder) liquidFeedAdViewHolder).mGroupImage1);
            ImageLoader.with(context).load(image1).into(((AdViewHolder.GroupAdViewHolder) liquidFeedAdViewHolder).mGroupImage2);
            ImageLoader.with(context).load(image2).into(((AdViewHolder.GroupAdViewHolder) liquidFeedAdViewHolder).mGroupImage3);
        } else {
            liquidFeedAdView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_small_pic, null);
            liquidFeedAdView.setLayoutParams(new ViewGroup.LayoutParams(
                    expressViewWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : expressViewWidth,
                    expressViewHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : expressViewHeight));
            liquidFeedAdViewHolder = new AdViewHolder.SmallAdViewHolder(liquidFeedAdView);
            String image0 = ad.getImageUrl();
            ImageLoader.with(context).load(image0).into(((AdViewHolder.SmallAdViewHolder) liquidFeedAdViewHolder).mSmallImage);
        }
        return liquidFeedAdView;
    }

    private void bindData(ViewGroup container, AdViewHolder holder, LiquidFeedAd ad) {
        // A null holder means getView never built the view, so there is nothing to bind onto.
        if(holder == null || ad == null) {
            return;
        }

        holder.mTitle.setText(ad.getTitle());
        holder.mDescription.setText(ad.getDescription());
        // type 5 is a download ad
        holder.mAction.setText(ad.getType() == 5 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);

        // Registers the whole container and the action button with the ADX ad, which reports show
        // and click back to the callbacks, and here they only log.
        ad.registerInteraction(container, holder.mAction, new LiquidFeedAd.InteractionListener() {
            @Override
            public void onAdShow(LiquidFeedAd liquidFeedAd) {
                Log.d("UAD_LOG", "自售信息流广告展示");
            }

            @Override
            public void onAdClick(View view, LiquidFeedAd liquidFeedAd) {
                Log.d("UAD_LOG", "自售信息流广告点击");
            }
        });

        // Only download-type ads get a download listener; its callbacks log and report nothing to
        // AdTracker.
        if (ad.getType() == 5) {
            ad.setDownloadListener(new LiquidAdDownloadListener() {

                @Override
                public void onDownloadStarted() {
                    Log.d("UAD_LOG", "自售信息流广告下载开始");
                }

                @Override
                public void onDownloadFailed(int errorCode, String errorMessage) {
                    Log.d("UAD_LOG", "自售信息流广告下载出错 " + errorMessage);
                }

                @Override
                public void onDownloadFinished() {
                    Log.d("UAD_LOG", "自售信息流广告下载完成");
                }
            });
        }
    }

    /**
     * The TT listeners report click and show events, and on render success an impression; render
     * failure reports nothing.
     */
    private void bindData(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d("UAD_LOG", "头条信息流广告点击");
                AdTracker.onClickEvent(trackingInfo);
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d("UAD_LOG", "头条信息流广告展示");
                AdTracker.onShowEvent(trackingInfo);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d("UAD_LOG", "头条信息流广告曝光");
                AdTracker.onImpressEvent(trackingInfo);
            }
        });

        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                // Progress callbacks repeat during a download, so this flag sends the start event
                // once per run, and onIdle resets it for a later run.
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
                    // The install-start event is sent before the adInfo check, so it is reported
                    // even when no package can be registered.
                    AdTracker.onInstallStartEvent(trackingInfo);

                    // With adInfo present, its package name is registered with TTHelper together
                    // with adInfo.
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
    }

}
