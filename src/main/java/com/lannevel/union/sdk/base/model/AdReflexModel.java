/*
 * A plain data holder: a caller fills it through the setters and reads it back through the
 * getters, with no checks, defaults or copies. Every String field and ttDrawModel stays null until
 * set, and type stays 0. Nothing ties the fields together.
 */
package com.lannevel.union.sdk.base.model;

/**
 * What the union SDK reads out of a network's loaded ad: its kind, the advertised app, its link, title, duration
 * and picture, and for TT draw ads their details.
 */
public class AdReflexModel {
    /**
     * Zero until setType is called; which values it takes is decided by whoever fills this model.
     */
    private int type;
    private String packageName;
    private String appName;
    private String link;
    private String title;
    /**
     * Kept as a String, as given, and never parsed into a number here.
     */
    private String duration;
    private String imageUrl;
    /**
     * Null unless a caller sets it.
     */
    private TTDrawModel ttDrawModel;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public TTDrawModel getTtDrawModel() {
        return ttDrawModel;
    }

    public void setTtDrawModel(TTDrawModel ttDrawModel) {
        this.ttDrawModel = ttDrawModel;
    }

    @Override
    public String toString() {
        // Leaves out ttDrawModel, so a log line never shows the draw details; call that model's
        // own toString for them.
        return "AdReflexModel{type=" + type + ", packageName=" + packageName + ", appName=" + appName + ", link=" + link
                + ", title=" + title + ", duration=" + duration + ", imageUrl=" + imageUrl + "}";
    }
}
