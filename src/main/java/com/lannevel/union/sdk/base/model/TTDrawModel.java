/*
 * A write-mostly holder: the setters store each value as given, and only videoDuration can be read
 * back, through getVideoDuration. The other fields show only through toString, and only title and
 * videoUrl appear there. Numbers default to 0 and references to null until set. Image is a nested
 * holder with the same set-only shape.
 */
package com.lannevel.union.sdk.base.model;

/**
 * The details of a TT draw ad that the union SDK reads out of its creative.
 */
public class TTDrawModel {
    private String buttonText;
    private String icon;
    private String title;
    private String description;
    private String source;
    private String coverUrl;
    private String endCard;
    private String fileHash;
    private String resolution;
    private String videoUrl;
    private int imageMode;
    private int interactionType;
    /**
     * setImages stores the caller's list by reference, so later changes to that list show here
     * too.
     */
    private java.util.ArrayList<Image> images;
    private int coverHeight;
    private int coverWidth;
    /**
     * Held as a long, so values above Integer.MAX_VALUE still fit.
     */
    private long size;
    /**
     * A double, so a fractional length such as 15.5 is kept as is and not rounded.
     */
    private double videoDuration;

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setEndCard(String endCard) {
        this.endCard = endCard;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setImageMode(int imageMode) {
        this.imageMode = imageMode;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public void setImages(java.util.ArrayList<Image> images) {
        this.images = images;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVideoDuration(double videoDuration) {
        this.videoDuration = videoDuration;
    }

    public double getVideoDuration() {
        return videoDuration;
    }

    @Override
    public String toString() {
        // Prints only three of the seventeen fields; icon, images, cover size and the rest never
        // reach log lines.
        return "TTDrawModel{title=" + title + ", videoUrl=" + videoUrl + ", videoDuration=" + videoDuration + "}";
    }

    /** One picture of the ad. */
    public static class Image {
        /**
         * Image has no getters and no toString, so its values cannot be read back through this
         * class.
         */
        private int height;
        private int width;
        private String url;

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
