/*
 * Adapts one AdCommonItem bid to the LiquidDrawVideoAd interface: it exposes fields of the bid's
 * first native asset and builds a full-screen video view for it. render inflates the layout once,
 * fills both the in-video card and the end cover with title, description, action label and logo,
 * sends clicks to AdUtils.adClick, hooks player events and records the impression through
 * AdTracker. getDrawView and startVideo only have something to work on after render. The listener
 * setters store references that the callbacks read when an event happens, but onRenderSuccess is
 * only delivered if the interaction listener was set before render.
 */
package com.lannevel.adx.sdk.base.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.utils.L;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.box.customview.CircleImageView;
import com.lannevel.adx.sdk.source.adx.ui.DrawVideoPlayer;
import com.lannevel.adx.sdk.tracker.AdTracker;

import com.bumptech.glide.Glide;

public class DrawAdImpl implements LiquidDrawVideoAd {

    /**
     * Single source for every getter and for click and impression tracking; it is fixed by the
     * constructor.
     */
    private AdCommonItem item;
    /**
     * ViewGroup
     */
    private View view;
    /**
     * 视频view广告
     */
    private DrawVideoPlayer adVideo;
    /**
     * 标题内容
     */
    private TextView adDrawTitleTv;
    /**
     * 描述
     */
    private TextView adDrawDescTv;
    /**
     * 卡片按钮
     */
    private TextView adDrawBtn;
    /**
     * logo
     */
    private CircleImageView adDrawLogo;
    /**
     * 标题内容
     */
    private TextView adDrawCoverTitleTv;
    /**
     * 描述
     */
    private TextView adDrawCoverDescTv;
    /**
     * 卡片按钮
     */
    private TextView adDrawCoverBtn;
    /**
     * logo
     */
    private CircleImageView adDrawCoverLogo;
    /**
     * 视频外层布局
     */
    private RelativeLayout adDrawVideoRl;
    /**
     * 卡片区域
     */
    private LinearLayout adDrawCardLL;
    /**
     * 封面区域
     */
    private RelativeLayout adDrawCoverRl;
    /**
     * 预览图
     */
    private ImageView adPreImage;
    /**
     * 下载监听
     */
    private LiquidAdDownloadListener downloadListener;
    /**
     * 广告交互监听
     */
    private InteractionListener mInteractionListener;
    /**
     * 播放监听
     */
    private VideoAdListener mVideoAdListener;

    private boolean isCanInterruptPlay;

    /**
     * Stores the bid only; no view exists until render is called.
     */
    public DrawAdImpl(AdCommonItem item) {
        this.item = item;
    }

    @Override
    public int getType() {
        // Returns the bid's action code, or 0 when there is no item or the bid fails
        // AdUtils.isValid. getActiveText uses the same codes.
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            return item.nativeAdItem.getAction();
        }
        return 0;
    }

    @Override
    public View getDrawView() {
        // Detaches the view from any earlier parent so the caller can add it to a new container
        // without an exception. Before render this returns null.
        if (view != null && view.getParent() != null) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        }
        return view;
    }

    @Override
    public AdItem.Bid getNativeAdItem() {
        if (item.nativeAdItem != null) {
            return item.nativeAdItem;
        }
        return null;
    }

    @Override
    public String getActiveText() {
        // Maps action codes to button labels. Codes 1, 2 and 6 give the view label; 3, 4, 5, 7 and
        // 8 give the download label; 9 and 10 give the add label. Any other code, or a missing or
        // invalid bid, falls back to the view label. For example, action 7 returns the download
        // label.
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            int action = item.nativeAdItem.getAction();
            if (action == 1) {
                return "立即查看 >";
            } else if (action == 2) {
                return "立即查看 >";
            } else if (action == 3) {
                return "立即下载 >";
            } else if (action == 4) {
                return "立即下载 >";
            } else if (action == 5) {
                return "立即下载 >";
            } else if (action == 6) {
                return "立即查看 >";
            } else if (action == 7) {
                return "立即下载 >";
            } else if (action == 8) {
                return "立即下载 >";
            } else if (action == 9) {
                return "立即添加 >";
            } else if (action == 10) {
                return "立即添加 >";
            }
        }
        return "立即查看 >";
    }

    @Override
    public void startVideo() {
        L.e("adx draw start video");
        // Posted to the main looper so callers on any thread can start playback; the player views
        // may only be touched on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // adVideo is only assigned in render, so a call made before render does nothing.
                if (adVideo != null) {
                    L.e("adx draw start video adVideo is not null");
                    L.e("adx draw start video adVideo start");
                    // Stops every other JZVideoPlayer first so only this ad's video plays.
                    JZVideoPlayer.releaseAllVideos();
                    adVideo.startVideo();
                }
            }
        });

    }

    @Override
    public String getTitle() {
        String title = "";
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            // Only the first asset of the bid is read, here and in the other getters.
            title = item.nativeAdItem.getAdmnative().getAssets().get(0).getTitle();
            // In debug builds the ad system is appended in parentheses, so title "Shoes" with
            // system "abc" becomes "Shoes(abc)".
            if (AdTool.getAdTool().isDebug()) {
                title += "(" + item.nativeAdItem.getAdSystem() + ")";
            }
        }
        return title;
    }

    @Override
    public String getDescription() {
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            return item.nativeAdItem.getAdmnative().getAssets().get(0).getData();
        }
        return "";
    }

    @Override
    public double getDuration() {
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            // Reports 0 when the bid is missing or invalid.
            return item.nativeAdItem.getAdmnative().getAssets().get(0).getDuration();
        }
        return 0;
    }

    @Override
    public String getIconUrl() {
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            return item.nativeAdItem.getAdmnative().getAssets().get(0).getLogoUrl();
        }
        return "";
    }

    @Override
    public String getVideoUrl() {
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            return item.nativeAdItem.getAdmnative().getAssets().get(0).getVideoUrl();
        }
        return "";
    }

    @Override
    public AdConstant.AdSource getAdSource() {
        AdConstant.AdSource adSource = null;
        // An SDK-sourced bid maps its ad system to a source, a non-SDK bid is ADX, and a missing
        // item or bid falls to the else branch.
        if (item != null && item.nativeAdItem != null) {
            if (AdUtils.isSdkAd(item.nativeAdItem)) {
                // When DIST_CHANNEL is "1", an SDK bid gets no source and the method returns null.
                if (!"1".equals(AdConstant.DIST_CHANNEL)) {
                    String loadAdSource = item.nativeAdItem.getAdSystem();
                    if (AdConstant.AdSelfSale.AD_SDK_TT.equals(loadAdSource)) {
                        adSource = AdConstant.AdSource.TT;
                    } else if (AdConstant.AdSelfSale.AD_SDK_GDT.equals(loadAdSource)) {
                        adSource = AdConstant.AdSource.GDT;
                    } else if (AdConstant.AdSelfSale.AD_SDK_SMB.equals(loadAdSource)) {
                        adSource = AdConstant.AdSource.SMB;
                    } else if (AdConstant.AdSelfSale.AD_SDK_IMB.equals(loadAdSource)) {
                        // IMB, SSP and any unrecognised system all map to TT, the same as TT
                        // itself.
                        adSource = AdConstant.AdSource.TT;
                    } else if (AdConstant.AdSelfSale.AD_SDK_SSP.equals(loadAdSource)) {
                        adSource = AdConstant.AdSource.TT;
                    } else {
                        adSource = AdConstant.AdSource.TT;
                    }
                }
            } else {
                L.e("正常数据");
                adSource = AdConstant.AdSource.ADX;
            }
        } else {
            L.e("非正常数据");
            // With no item or bid, the result is null when DIST_CHANNEL is "1" and TT otherwise.
            if ("1".equals(AdConstant.DIST_CHANNEL)) {
                L.e("非正常数据  对外");
            } else {
                adSource = AdConstant.AdSource.TT;
            }
        }
        return adSource;
    }

    @Override
    public String getPayload() {
        // Only SDK-sourced bids carry a payload, which is their ad system name; other bids give
        // null.
        if (AdUtils.isSdkAd(item.nativeAdItem)) {
            return item.nativeAdItem.getAdSystem();
        }
        return null;
    }

    @Override
    public String getUuid() {
        if (AdUtils.isSdkAd(item.nativeAdItem)) {
            return item.nativeAdItem.getUuid();
        }
        return null;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void render() {
        // All setup is inside this guard, so repeated render calls neither rebuild the view nor
        // report the impression again.
        if (view == null) {
            // Inflated with no parent, so the view stays detached until the caller adds it through
            // getDrawView.
            view = LayoutInflater.from(AdTool.getAdTool().getContext()).inflate(R.layout.ad_draw_video, null);
            L.e("draw view 创建完毕");
            adPreImage = view.findViewById(R.id.ad_draw_pre_img);
            adDrawVideoRl = view.findViewById(R.id.ad_draw_video_rl);
            adVideo = view.findViewById(R.id.ad_draw_video_layout);
            adDrawCardLL = view.findViewById(R.id.ad_draw_card_ll);
            adDrawLogo = view.findViewById(R.id.ad_draw_logo);
            adDrawTitleTv = view.findViewById(R.id.ad_draw_title_tv);
            adDrawDescTv = view.findViewById(R.id.ad_draw_desc_tv);
            adDrawBtn = view.findViewById(R.id.ad_draw_btn);
            adDrawCoverRl = view.findViewById(R.id.ad_draw_cover_rl);
            adDrawCoverLogo = view.findViewById(R.id.ad_draw_cover_logo);
            adDrawCoverTitleTv = view.findViewById(R.id.ad_draw_cover_title_tv);
            adDrawCoverDescTv = view.findViewById(R.id.ad_draw_cover_desc_tv);
            adDrawCoverBtn = view.findViewById(R.id.ad_draw_cover_btn);
            // Starting state: the video area is shown, while the end cover and the preview image
            // stay hidden.
            adDrawCoverRl.setVisibility(View.GONE);
            adDrawVideoRl.setVisibility(View.VISIBLE);
            L.e("draw view 控件查找完毕");
            adPreImage.setVisibility(View.GONE);
            L.e("draw view 预览图隐藏");

            // Empty title or description fields fall back to fixed placeholder text, which is
            // written to the card and the cover alike.
            if (TextUtils.isEmpty(getTitle())) {
                L.e("draw view 标题设置 默认值");
                adDrawTitleTv.setText("@Liquid广告君");
                adDrawCoverTitleTv.setText("@Liquid广告君");
            } else {
                L.e("draw view 标题设置 :" + getTitle());
                adDrawTitleTv.setText(getTitle());
                adDrawCoverTitleTv.setText(getTitle());
            }
            if (TextUtils.isEmpty(getDescription())) {
                L.e("draw view 描述设置 默认值");
                adDrawDescTv.setText("Liquid广告君的描述");
                adDrawCoverDescTv.setText("Liquid广告君的描述");
            } else {
                L.e("draw view 描述设置 :" + getDescription());
                adDrawDescTv.setText(getDescription());
                adDrawCoverDescTv.setText(getDescription());
            }
            adDrawBtn.setText(getActiveText());
            adDrawCoverBtn.setText(getActiveText());

            // The button and the card start hidden; the onStart timers below reveal them once
            // playback begins.
            adDrawBtn.setVisibility(View.GONE);
            adDrawCardLL.setVisibility(View.GONE);
            L.e("draw view 按钮设置 :" + adDrawBtn.getText());


            // When there is no icon URL only the card logo is hidden; the cover logo view is left
            // as inflated.
            if (!TextUtils.isEmpty(getIconUrl())) {
                L.e("draw view logo设置 :" + getIconUrl());
                Glide.with(AdTool.getAdTool().getContext()).load(getIconUrl()).into(adDrawLogo);
                Glide.with(AdTool.getAdTool().getContext()).load(getIconUrl()).into(adDrawCoverLogo);
            } else {
                L.e("draw view logo设置 : 隐藏");
                adDrawLogo.setVisibility(View.GONE);
            }
            // This is a static field, so setting it affects every DrawVideoPlayer, not just this
            // one.
            DrawVideoPlayer.NORMAL_ORIENTATION = 1;
            L.e("draw view videoUrl设置 : " + getVideoUrl());
            adVideo.setVisibility(View.VISIBLE);

            // The card and the card button pass 0 to adClick, while the cover button passes 1. All
            // three pass adDrawBtn as the view.
            adDrawCardLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdUtils.adClick(adDrawBtn, item, "", 0, downloadListener);
                    if (mInteractionListener != null) {
                        L.e("draw view 点击回调: onAdClicked");
                        mInteractionListener.onAdClicked(view, getType());
                    }
                }
            });
            adDrawCoverBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdUtils.adClick(adDrawBtn, item, "", 1, downloadListener);
                    if (mInteractionListener != null) {
                        L.e("draw view 点击回调: onAdClicked");
                        mInteractionListener.onAdClicked(view, getType());
                    }
                }
            });
            adDrawBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdUtils.adClick(adDrawBtn, item, "", 0, downloadListener);
                    if (mInteractionListener != null) {
                        L.e("draw view 点击回调: onAdClicked");
                        mInteractionListener.onAdClicked(view, getType());
                    }
                }
            });
            // Tapping the cover returns to the video area and restarts playback from the
            // beginning.
            adDrawCoverRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adDrawVideoRl.setVisibility(View.VISIBLE);
                    adDrawCoverRl.setVisibility(View.GONE);
                    JZVideoPlayer.releaseAllVideos();
                    startVideo();
                }
            });
            // Gets an empty string when the bid is invalid.
            adVideo.setVideoUrl(getVideoUrl());
            adVideo.setVideoStateListenerListener(new DrawVideoPlayer.VideoStateListener() {
                @Override
                public void onPrepared() {
                    L.e("视频准备播放 : onPrepared");
                }

                @Override
                public void onCompletion() {
                    L.e("视频完成播放 : onCompletion");
                    // On completion the video area and card are hidden and the cover is shown, so
                    // the viewer can replay or tap the cover button.
                    adDrawVideoRl.setVisibility(View.GONE);
                    adDrawBtn.setVisibility(View.GONE);
                    adDrawCardLL.setVisibility(View.GONE);
                    adDrawCoverRl.setVisibility(View.VISIBLE);
                    if (mVideoAdListener != null) {
                        L.e("draw view 播放完成");
                        mVideoAdListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onError() {
                    L.e("视频播放错误 : onError");
                    if (mVideoAdListener != null) {
                        L.e("draw view 播放错误");
                        // Every player error is reported with the fixed codes NO_SHOW and -1.
                        mVideoAdListener.onVideoError(AdConstant.AdError.NO_SHOW, -1);
                    }
                }

                @Override
                public void onStart() {
                    // Every start, including a replay from the cover, hides the card again. The
                    // card reappears 1000 ms later, and the button a further 3000 ms after that,
                    // so the button shows about 4 s after the start.
                    if (adDrawCardLL != null) {
                        adDrawCardLL.setVisibility(View.GONE);
                        adDrawCardLL.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adDrawCardLL.setVisibility(View.VISIBLE);
                                if (adDrawBtn != null) {
                                    adDrawBtn.setVisibility(View.GONE);
                                    adDrawBtn.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            adDrawBtn.setVisibility(View.VISIBLE);
                                        }
                                    }, 3000);
                                }
                            }
                        }, 1000);
                    }
                    L.e("视频开始播放 : onStart");
                    if (mVideoAdListener != null) {
                        L.e("draw view 开始播放回调");
                        mVideoAdListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onAttached() {
                    // Keeps the card hidden when the player attaches, before any onStart timers
                    // run.
                    if (adDrawCardLL != null) {
                        adDrawCardLL.setVisibility(View.GONE);
                    }
                }
            });

            if (item != null) {
                // The show event needs only the item; impression trackers also need the native ad
                // and the request params for the slot id.
                AdTracker.onShowEvent(item.adRequestParams);
                if (item.nativeAdItem != null && item.nativeAdItem.getAdmnative() != null
                        && item.adRequestParams != null) {
                    AdTracker.trackShowAction(item.nativeAdItem.getAdmnative().getImptrackers(),
                            item.adRequestParams.getSlotId());
                }
            }

            if (mInteractionListener != null) {
                // The view has not been attached or laid out at this point, so the width and
                // height passed are those the view holds before its first layout.
                mInteractionListener.onRenderSuccess(view, view.getWidth(), view.getHeight());
            }
        }
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        // Read when clicks happen and when render finishes, so setting it after render still gets
        // clicks but not onRenderSuccess.
        mInteractionListener = interactionListener;
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener liquidAdDownloadListener) {
        // Passed to AdUtils.adClick on each click, so the latest value is used.
        downloadListener = liquidAdDownloadListener;
    }

    @Override
    public void setVideoAdListener(VideoAdListener videoAdListener) {
        mVideoAdListener = videoAdListener;
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterruptPlay) {
        isCanInterruptPlay = canInterruptPlay;
    }
}
