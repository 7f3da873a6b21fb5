package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle (TT), ByteDance's ad SDK, which no registry here serves and which is an ad service: 
 * a picture of an ad.
 */
public class TTImage {
    private final String imageUrl;

    /**
     * Keeps only the URL; Pangle's TTImage also carries width and height.
     */
    public TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
