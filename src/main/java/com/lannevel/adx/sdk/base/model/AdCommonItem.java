/*
 * Wraps an ad from one of several sources behind common getters for title, description, source,
 * images and scale type. Only the "adx" source reads anything, pulling each value from the first
 * asset of the native bid; the other sources and unknown values yield empty defaults. Every getter
 * catches exceptions, so a null source, a missing bid or an empty asset list gives an empty
 * string, an empty list or 0 rather than an error.
 */
package com.lannevel.adx.sdk.base.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

//通用广告数据结构
public class AdCommonItem {
    public String adSource;
    public AdItem.Bid nativeAdItem;
    public String uuid;
    public boolean isShow = false;  //广告是否是展示成功
    public boolean isImpress = false;  //该广告是否曝光过
    public String unitId;   //流量组 id
    public int adType;
    public long adSlotId;//adslotid

    public AdRequestParams adRequestParams;


    public AdCommonItem(AdItem.Bid nativeAdItem,long adSlotId,AdRequestParams adRequestParams) {
        this.nativeAdItem = nativeAdItem;
        this.adSlotId = adSlotId;
        // Only this constructor sets adSource, and it is always "adx" here, the one source the
        // getters read data from.
        this.adSource = "adx";
        this.adRequestParams = adRequestParams;
    }

    /**
     * adSource stays null, so every getter's switch throws a NullPointerException that its catch
     * turns into the empty default; the int slot id is widened into the long field.
     */
    public AdCommonItem(int adSlotId) {
        this.adSlotId = adSlotId;
    }

    public static void bindData(View container, AdCommonItem item) {
        if (item != null && item.adSource != null) {
            switch (item.adSource) {
                case "ssp":

                    break;
                case "tt":

                    break;
                case "adx":
                    if (item.nativeAdItem != null) {

                    }
                    break;
            }
        }
    }

    public String getTitle() {
        String title;
        try {
            switch (adSource) {
                case "ssp":
                    title = "";
                    break;
                case "tt":
                    title = "";
                    break;
                case "adx":
                    // Any null along this chain, or an empty asset list whose get(0) throws, falls
                    // to the catch and yields an empty title.
                    title = nativeAdItem.getAdmnative().getAssets().get(0).getTitle();
                    break;
                default:
                    title = "";
                    break;
            }

        } catch (Exception e) {
            title = "";
        }
        return title;
    }

    public String getDescription() {
        String description = "";
        try {

            switch (adSource) {
                case "ssp":
                    description = "";
                    break;
                case "tt":
                    description = "";
                    break;
                case "adx":
                    // An unknown source keeps the initial empty description, since this switch has
                    // no default branch.
                    description = nativeAdItem.getAdmnative().getAssets().get(0).getData();
                    break;
            }

        } catch (Exception e) {
            description = "";
        }
        return description;
    }

    public String getSource() {
        String source = "";
        try {
            switch (adSource) {
                case "ssp":
                    source = "";
                    break;

                case "tt":
                    source = "";
                    break;
                case "adx":
                    source = nativeAdItem.getAdSystem();
                    break;
            }

        } catch (Exception e) {
            source = "";
        }
        return source;
    }

    public List<String> getImageUrls() {
        List<String> images = new ArrayList<>();
        try {
            switch (adSource) {
                case "ssp":

                    break;
                case "tt":

                    break;
                case "adx":
                    if (nativeAdItem != null) {
                        // Slots are read in the order img, img2, img3, img4 and null slots are
                        // skipped, so a bid with only img and img3 gives a two-element list; an
                        // empty asset list throws here and returns an empty list.
                        AdItem.Bid.Admnative.Assets.Img img = nativeAdItem.getAdmnative().getAssets().get(0).getImg();
                        if (img != null) {
                            images.add(img.getUrl());
                        }
                        img = nativeAdItem.getAdmnative().getAssets().get(0).getImg2();
                        if (img != null) {
                            images.add(img.getUrl());
                        }
                        img = nativeAdItem.getAdmnative().getAssets().get(0).getImg3();
                        if (img != null) {
                            images.add(img.getUrl());
                        }
                        img = nativeAdItem.getAdmnative().getAssets().get(0).getImg4();
                        if (img != null) {
                            images.add(img.getUrl());
                        }
                    }
                    break;
            }

        } catch (Exception e) {
        }
        return images;
    }

    public int getImageScaleType() {
        int scaleType = 0;
        try {
            switch (adSource) {
                case "ssp":

                    break;
                case "tt":

                    break;
                case "adx":
                    // The first asset's getPicLocOpt value is returned as is; non-adx sources and
                    // any exception leave 0.
                    scaleType = nativeAdItem.getAdmnative().getAssets().get(0).getPicLocOpt();
                    break;
            }

        } catch (Exception e) {
        }
        return scaleType;
    }



}
