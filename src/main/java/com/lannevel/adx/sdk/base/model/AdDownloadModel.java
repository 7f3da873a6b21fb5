/*
 * Snapshots the download fields of an AdRequestParams when a download is recorded, so the
 * request's source, unit, uuid and app details stay available for later events. Every field is
 * final and set once in the constructor. Later changes to the params object do not reach the
 * model.
 */
package com.lannevel.adx.sdk.base.model;

/**
 * An advertised app being downloaded: what its request recorded, kept by package name until the app installs.
 */
public class AdDownloadModel {
    private final String packageName;
    private final String isApp;
    private final String scenes;
    private final String source;
    private final String originalSource;
    private final String reason;
    /**
     * Milliseconds, copied from the params' start time, which AdxManager sets at load.
     */
    private final long startTime;
    private final String uuid;
    private final String unitId;
    private final String extraInfo;
    private final String appName;
    private final String link;
    private final String title;
    private final String type;
    private final String mode;
    private final String isRemnant;
    private final long slotId;

    /**
     * Copies values, not the params object itself: strings are immutable and slotId and startTime
     * are primitives, so the model keeps no reference to the request. The package name comes from
     * downPackageName, and appName, link and title come from the matching down fields.
     */
    public AdDownloadModel(AdRequestParams params) {
        packageName = params.getDownPackageName();
        isApp = params.getIsApp();
        scenes = params.getScenes();
        source = params.getSource();
        originalSource = params.getOriginalSource();
        reason = params.getReason();
        startTime = params.getStartTime();
        uuid = params.getUuid();
        unitId = params.getUnitId();
        extraInfo = params.getExtraInfo();
        appName = params.getDownAppName();
        link = params.getDownLink();
        title = params.getDownTitle();
        type = params.getType();
        mode = params.getMode();
        isRemnant = params.getIsRemnant();
        slotId = params.getSlotId();
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Returns the request's isApp flag as the String it was stored as, not a boolean.
     */
    public String isApp() {
        return isApp;
    }

    public String getScenes() {
        return scenes;
    }

    public String getSource() {
        return source;
    }

    public String getOriginalSource() {
        return originalSource;
    }

    public String getReason() {
        return reason;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getAppName() {
        return appName;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getIsRemnant() {
        return isRemnant;
    }

    public long getSlotId() {
        return slotId;
    }
}
