/*
 * Adapts one AdCommonItem bid to the LiquidFeedAd interface for feeds where the host app draws its
 * own layout. The getters read the bid's first native asset and return -1, 0, empty strings or
 * null when the item or bid is missing or invalid. registerInteraction is where the ad counts as
 * shown: it calls onAdShow, records the impression through AdTracker and wires the click view. On
 * a click, that view calls AdUtils.adClick with the download listener that is set at that moment.
 */
package com.lannevel.adx.sdk.base.model;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.source.adx.AdUtils;
import com.lannevel.adx.sdk.tracker.AdTracker;

public class FeedAdImpl implements LiquidFeedAd {
    /**
     * 广告素材数据
     */
    private AdCommonItem item;
    /**
     * 下载监听
     */
    private LiquidAdDownloadListener downloadListener;

    public FeedAdImpl(AdCommonItem item) {
        this.item = item;
    }

    @Override
    public int getMode() {
        // Creative type of the first asset, or -1 when there is no item or the bid fails
        // AdUtils.isValid.
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            return item.nativeAdItem.getAdmnative().getAssets().get(0).getCreativeType();
        }
        return -1;
    }

    @Override
    public int getType() {
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            return item.nativeAdItem.getAction();
        }
        return 0;
    }

    @Override
    public String getTitle() {
        String title = "";
        if (item != null && AdUtils.isValid(item.nativeAdItem)) {
            title = item.nativeAdItem.getAdmnative().getAssets().get(0).getTitle();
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
    public String getImageUrl() {
        // The main image comes from img; img2 is used when img is null or has an empty URL, and an
        // empty string is returned when neither has a URL.
        if (AdUtils.isValid(item.nativeAdItem)) {
            AdItem.Bid.Admnative.Assets.Img img = item.nativeAdItem.getAdmnative().getAssets().get(0).getImg();
            if (img == null || TextUtils.isEmpty(img.getUrl())) {
                img = item.nativeAdItem.getAdmnative().getAssets().get(0).getImg2();
            }
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                return img.getUrl();
            }
        }
        return "";
    }

    @Override
    public String getImageUrl2() {
        if (AdUtils.isValid(item.nativeAdItem)) {
            // The second and third image URLs come from img3 and img4, with no fallback.
            AdItem.Bid.Admnative.Assets.Img img = item.nativeAdItem.getAdmnative().getAssets().get(0).getImg3();
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                return img.getUrl();
            }
        }
        return "";
    }

    @Override
    public String getImageUrl3() {
        if (AdUtils.isValid(item.nativeAdItem)) {
            AdItem.Bid.Admnative.Assets.Img img = item.nativeAdItem.getAdmnative().getAssets().get(0).getImg4();
            if (img != null && !TextUtils.isEmpty(img.getUrl())) {
                return img.getUrl();
            }
        }
        return "";
    }


    @Override
    public String getPayload() {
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
    public void registerInteraction(final ViewGroup container, final View clickView, final InteractionListener interactionListener) {
        // Both views are required; a null container or click view fails before any callback or
        // tracking happens.
        if (container == null) {
            throw new IllegalArgumentException("container不能为null");
        }
        if (clickView == null) {
            throw new IllegalArgumentException("clickViews不能为null");
        }
        // onAdShow runs before the impression is tracked.
        if (interactionListener != null) {
            interactionListener.onAdShow(this);
        }
        // Each call tracks the impression again, so registering the same ad twice reports it
        // twice.
        if (item != null) {
            AdTracker.onShowEvent(item.adRequestParams);
            if (item.nativeAdItem != null && item.nativeAdItem.getAdmnative() != null
                    && item.adRequestParams != null) {
                AdTracker.trackShowAction(item.nativeAdItem.getAdmnative().getImptrackers(),
                        item.adRequestParams.getSlotId());
            }
        }
        // Replaces any click listener the view already had. The click passes 0 to adClick and
        // reads downloadListener when the click happens.
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdUtils.adClick(clickView, item, "", 0, downloadListener);
                if (interactionListener != null) {
                    interactionListener.onAdClick(clickView, FeedAdImpl.this);
                }
            }
        });
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener liquidAdDownloadListener) {
        downloadListener = liquidAdDownloadListener;
    }
}
