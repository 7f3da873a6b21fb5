/*
 * A mutable holder that a loader fills through setters. It holds the network ad object, the source
 * and request it came from, and the title, texts, images and sizes the app shows in its own
 * layout. The show flag and isReady record its display state, and position records its slot.
 */
package com.lannevel.union.sdk.base.model;

import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.base.model.AdRequestParams;

/**
 * One ad that a union request filled: the network it came from, its request, the network's ad object, and what
 * the app shows of it.
 */
public class AdModel {
    private com.bytedance.sdk.openadsdk.TTNativeExpressAd ttRenderAd;
    private com.bytedance.sdk.openadsdk.TTFeedAd ttSelfAd;
    private com.lannevel.adx.sdk.LiquidDrawVideoAd liquidDrawVideoAd;
    /**
     * Primitive flags start false and numbers start at 0 until a setter runs.
     */
    private boolean isReady;
    private int position;
    /**
     * The network that served this ad; null until setSource is called.
     */
    private AdConstant.AdSource source;
    private AdRequestParams adRequestParams;
    /**
     * Starts false; isShow reads back whatever setShow last stored.
     */
    private boolean show;
    private double videoDuration;
    private String title;
    /**
     * A Bitmap held in memory for as long as the model lives.
     */
    private android.graphics.Bitmap adLogo;
    private String desc;
    private String buttonText;
    /**
     * appScore, appCommentNum and appSize are ints, so each reads 0 when its setter is never
     * called.
     */
    private int appScore;
    private String icon;
    /**
     * feedMode and adType are AdConstant enums and stay null until set.
     */
    private AdConstant.AdMode feedMode;
    /**
     * The list is stored as passed, so later changes to the caller's list show here.
     */
    private java.util.List<String> imageList;
    private AdConstant.AdType adType;
    private String adSource;
    private String coverImg;
    private int appCommentNum;
    private int appSize;
    /**
     * Holds the view that shows this ad, so the model keeps that view alive for as long as the
     * model is referenced.
     */
    private android.view.View adView;

    public void setTTRenderAd(com.bytedance.sdk.openadsdk.TTNativeExpressAd ttRenderAd) {
        this.ttRenderAd = ttRenderAd;
    }

    public com.bytedance.sdk.openadsdk.TTNativeExpressAd getTTRenderAd() {
        return ttRenderAd;
    }

    public com.bytedance.sdk.openadsdk.TTFeedAd getTTSelfAd() {
        return ttSelfAd;
    }

    public com.lannevel.adx.sdk.LiquidDrawVideoAd getLiquidDrawVideoAd() {
        return liquidDrawVideoAd;
    }

    public void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSource(AdConstant.AdSource source) {
        this.source = source;
    }

    public AdConstant.AdSource getSource() {
        return source;
    }

    /**
     * Stored as adRequestParams and read back by getAdRequestParams.
     */
    public void setParams(AdRequestParams adRequestParams) {
        this.adRequestParams = adRequestParams;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdLogo(android.graphics.Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setAppScore(int appScore) {
        this.appScore = appScore;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setFeedMode(AdConstant.AdMode feedMode) {
        this.feedMode = feedMode;
    }

    public void setImageList(java.util.List<String> imageList) {
        this.imageList = imageList;
    }

    public void setAdType(AdConstant.AdType adType) {
        this.adType = adType;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setAppCommentNum(int appCommentNum) {
        this.appCommentNum = appCommentNum;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public void setAdView(android.view.View adView) {
        this.adView = adView;
    }

    public AdRequestParams getAdRequestParams() {
        return adRequestParams;
    }
}
