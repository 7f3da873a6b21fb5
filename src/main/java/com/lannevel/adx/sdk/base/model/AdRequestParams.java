/*
 * Carries one request's state through the ad flow. AdxManager creates one per load with the slot,
 * user and start time, and the remaining setters record later steps such as source, errors,
 * timings and the ad shown. The down* fields feed an AdDownloadModel. The Activity, the ad object
 * and the download model stay only on this object.
 */
package com.lannevel.adx.sdk.base.model;

import android.app.Activity;

import com.lannevel.adx.sdk.base.constant.AdConstant;

import java.util.List;

/**
 * One ad request as it goes through the SDKs: what the app asks for (slot, user, count, size, orientation), what
 * the config adds, and what happens to it (source, fill, errors, the ad shown), which every tracked event carries.
 * The ad request body is this object as JSON, without the Activity and the ad objects.
 */
public class AdRequestParams {
    private long slotId;
    private String yid;
    private String userId;
    /**
     * Flags such as isPlugin, reqFrom, isRemnant and isApp are Strings, so they are sent as JSON
     * strings like "0" rather than as numbers or booleans.
     */
    private String isPlugin = "0";
    /**
     * Has no setter, so every request built through this class sends "1".
     */
    private String reqFrom = "1";
    private String adUnitId;
    /**
     * Defaults to one ad per request; AdxManager does not change it.
     */
    private int adCount = 1;
    /**
     * Starts at 1, so a request is portrait unless setOrientation(0) is called.
     */
    private int orientation = 1;
    private int drawW;
    private int drawH;
    private float expressViewWidth;
    private float expressViewHeight;
    private String scenes;
    private String payload;
    private String source;
    private String originalSource;
    private String isRemnant;
    private String unitId;
    private String uuid;
    private String reason;
    private String extraInfo;
    private String complainUrl;
    private boolean adShowReadTime;
    private long effectiveTime;
    private List<String> formSubmitPatterns;
    private boolean impressionAhead;
    private int errorCode;
    private String errorMessage;
    /**
     * Milliseconds since the epoch; AdxManager sets it to System.currentTimeMillis() when it
     * builds the params.
     */
    private long startTime;
    private long slotWaitTime;
    private long webLoadSuccessTime;
    private String exposureDuration;
    private String videoDuration;
    private String type;
    private String mode;
    private String isApp;
    private String imageUrl;
    private String downTitle;
    private String downAppName;
    private String downPackageName;
    private String downLink;
    private AdConstant.AdRender render;
    /**
     * Transient keeps the Activity, the loaded ad object and the download model out of toString's
     * JSON.
     */
    private transient Activity activity;
    private transient Object adObj;
    private transient AdDownloadModel downloadModel;

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsPlugin() {
        return isPlugin;
    }

    public void setIsPlugin(String isPlugin) {
        this.isPlugin = isPlugin;
    }

    public String getReqFrom() {
        return reqFrom;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    /** 0 for a landscape video, anything else for portrait. */
    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getDrawW() {
        return drawW;
    }

    public int getDrawH() {
        return drawH;
    }

    /**
     * The express view width and height have no getters, so outside this class they surface only
     * through toString's JSON.
     */
    public void setExpressViewWidth(float expressViewWidth) {
        this.expressViewWidth = expressViewWidth;
    }

    public void setExpressViewHeight(float expressViewHeight) {
        this.expressViewHeight = expressViewHeight;
    }

    public String getScenes() {
        return scenes;
    }

    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    public String getPayload() {
        return payload;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOriginalSource() {
        return originalSource;
    }

    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    public String getIsRemnant() {
        return isRemnant;
    }

    public void setIsRemnant(String isRemnant) {
        this.isRemnant = isRemnant;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setComplainUrl(String complainUrl) {
        this.complainUrl = complainUrl;
    }

    public void setAdShowReadTime(boolean adShowReadTime) {
        this.adShowReadTime = adShowReadTime;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public List<String> getFormSubmitPatterns() {
        return formSubmitPatterns;
    }

    /**
     * Stored by reference, not copied, so a later change to the caller's list shows up here.
     */
    public void setFormSubmitPatterns(List<String> formSubmitPatterns) {
        this.formSubmitPatterns = formSubmitPatterns;
    }

    public void setImpressionAhead(boolean impressionAhead) {
        this.impressionAhead = impressionAhead;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * errorCode is an int, so an untouched request reports 0 here and in its JSON.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSlotWaitTime(long slotWaitTime) {
        this.slotWaitTime = slotWaitTime;
    }

    public void setWebLoadSuccessTime(long webLoadSuccessTime) {
        this.webLoadSuccessTime = webLoadSuccessTime;
    }

    public void setExposureDuration(String exposureDuration) {
        this.exposureDuration = exposureDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getIsApp() {
        return isApp;
    }

    public void setIsApp(String isApp) {
        this.isApp = isApp;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDownTitle() {
        return downTitle;
    }

    public void setDownTitle(String downTitle) {
        this.downTitle = downTitle;
    }

    public String getDownAppName() {
        return downAppName;
    }

    public void setDownAppName(String downAppName) {
        this.downAppName = downAppName;
    }

    /**
     * The down* fields are what AdDownloadModel's constructor reads for its package name, app
     * name, link and title.
     */
    public String getDownPackageName() {
        return downPackageName;
    }

    public void setDownPackageName(String downPackageName) {
        this.downPackageName = downPackageName;
    }

    public String getDownLink() {
        return downLink;
    }

    public void setDownLink(String downLink) {
        this.downLink = downLink;
    }

    public AdConstant.AdRender getRender() {
        return render;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** The loaded ad: an ADX bid or a network's own ad object. */
    public Object getAdObj() {
        return adObj;
    }

    public void setAdObj(Object adObj) {
        this.adObj = adObj;
    }

    public void setDownloadModel(AdDownloadModel downloadModel) {
        this.downloadModel = downloadModel;
    }

    @Override
    public String toString() {
        // A new Gson per call, with default naming: keys are the camelCase field names, unlike
        // AdItem's snake_case, and null fields are left out. For example, params with only slotId
        // 42 and userId set still print adCount 1, orientation 1, errorCode 0 and the other
        // numbers and booleans, alongside isPlugin "0" and reqFrom "1".
        return new com.google.gson.Gson().toJson(this);
    }
}
