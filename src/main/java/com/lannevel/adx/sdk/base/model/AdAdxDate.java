/*
 * Holds one ADX bid together with the parameters of the request that produced it, and exposes it
 * as a LiquidRewardVideoAd. Callers attach either a reward listener or an interaction listener,
 * because setting one clears the other, and showing the ad hands this object's hash code to
 * AdxHelper.
 */
package com.lannevel.adx.sdk.base.model;

import android.app.Activity;

import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.base.listener.OnAdxRewardListener;
import com.lannevel.adx.sdk.helper.AdxHelper;
import com.lannevel.adx.sdk.source.adx.AdUtils;

import java.io.Serializable;

public class AdAdxDate implements LiquidRewardVideoAd,Serializable{
    private AdRequestParams adRequestParams;
    private AdItem.Bid adData;
    private OnAdxRewardListener onRewardListener;
    private InteractionListener interactionListener;
    private LiquidAdDownloadListener downloadListener;
    public AdRequestParams getAdRequestParams() {
        return adRequestParams;
    }
    public void setAdRequestParams(AdRequestParams adRequestParams) {
        this.adRequestParams = adRequestParams;
    }
    public AdItem.Bid getAdData() {
        return adData;
    }
    public void setAdData(AdItem.Bid adData) {
        this.adData = adData;
    }
    
    public OnAdxRewardListener getOnRewardListener() {
        return onRewardListener;
    }
    public void setOnRewardListener(OnAdxRewardListener onRewardListener) {
        this.onRewardListener = onRewardListener;
        // Only one callback style is kept at a time; setInteractionListener clears this field in
        // the same way.
        this.interactionListener = null;
    }

    @Override
    public int getType() {
        // A missing or invalid bid reports type 0 instead of the bid's action.
        return (adData!=null && AdUtils.isValid(adData))?adData.getAction(): 0;
    }

    @Override
    public String getPayload() {
        // Payload and uuid are given only for bids AdUtils marks as SDK ads; every other bid
        // returns null.
        return AdUtils.isSdkAd(adData)?adData.getAdSystem():null;
    }

    @Override
    public String getUuid() {
        return AdUtils.isSdkAd(adData)?adData.getUuid():null;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // hashCode is not overridden in this class, so the key passed on identifies this
        // particular instance rather than its bid.
        AdxHelper.showRewardVideoAd(activity, hashCode());
    }
    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
        this.onRewardListener = null;
    }
    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
    @Override
    public LiquidAdDownloadListener getDownloadListener() {
        return downloadListener;
    }

}
