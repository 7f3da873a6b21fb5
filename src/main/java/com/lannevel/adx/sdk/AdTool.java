/*
 * Holds the app's settings and device values in one static AdTool and starts the SDK from it. The
 * app fills an AdTool through Builder, then passes it to initialize. initialize stores it as the
 * static instance before anything else and starts BoxTracker with AdTracker::upload as its
 * uploader in batch mode. It then initializes the union SDK with the context and app keys, and
 * creates the AdxManager, whose config request runs asynchronously. Other code reads the values
 * back through getAdTool, which returns null until initialize has run.
 */
package com.lannevel.adx.sdk;

import android.content.Context;

import com.lannevel.adx.sdk.base.appkey.AppKeyImpl;
import com.lannevel.adx.sdk.base.configs.GlobalConfig;
import com.lannevel.adx.sdk.base.constant.AdConstant;
import com.lannevel.adx.sdk.tracker.AdTracker;
import com.lannevel.adx.sdk.tracker.report.core.BoxTracker;
import com.lannevel.union.sdk.AdGlobalManager;

/**
 * The ad SDK's entry: the app builds it with its settings and device info and hands it to initialize, which sets
 * up the device info, the event tracker, the union SDK with the ad networks and the ad manager (that fetches the ad
 * config).
 */
public class AdTool {
    /**
     * Assigned only by initialize, and a second call replaces it. AdxManager's config callback
     * reads it, so it must be set before fetchConfig runs.
     */
    private static AdTool adTool;

    private Context context;
    private boolean debug;
    private AppKeyImpl appKeyImpl;
    private boolean remnant;
    private AdConstant.AdSource remnantSource;
    private String channel;
    private String accuracy;
    private String latitude;
    private String longitude;
    private String geoTime;
    private String oaid;
    private String deviceId;
    private AdxManager adxManager;

    public static AdTool getAdTool() {
        return adTool;
    }

    /**
     * The order matters. adTool is assigned first because the config success callback calls
     * AdTool.getAdTool(). The tracker and the union SDK read tool.context, so the Builder must
     * have had setContext called or they are handed null.
     */
    public static void initialize(AdTool tool) {
        adTool = tool;
        new GlobalConfig();
        BoxTracker.initialize(tool.context, AdTracker::upload, tool.debug);
        BoxTracker.setUploadPolicy(BoxTracker.UploadPolicy.UPLOAD_POLICY_BATCH, AdTracker.BATCH_SIZE);
        AdGlobalManager.getInstance().init(tool.context, tool.appKeyImpl);
        // The manager is stored on the tool before fetchConfig, so getAdxManager works at once.
        // getConfig on it stays null until the server answers.
        tool.adxManager = new AdxManager();
        tool.adxManager.fetchConfig();
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return debug;
    }

    public AppKeyImpl getAppKeyImpl() {
        return appKeyImpl;
    }

    public boolean isRemnant() {
        return remnant;
    }

    public AdConstant.AdSource getRemnantSource() {
        return remnantSource;
    }

    public String getChannel() {
        return channel;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getGeoTime() {
        return geoTime;
    }

    /** The app's OAID, or the one the device's OAID service gave. */
    public String getOaid() {
        // An empty string counts as unset, the same as null.
        return oaid == null || oaid.isEmpty() ? GlobalConfig.getOAID() : oaid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public AdxManager getAdxManager() {
        return adxManager;
    }

    /** The union SDK, which picks among the ad networks. */
    public AdGlobalManager getAdManager() {
        return AdGlobalManager.getInstance();
    }

    public static class Builder {
        /**
         * Each setter writes into this one instance, and build returns it without copying. Setters
         * called after build therefore still change the built AdTool.
         */
        private final AdTool tool = new AdTool();

        public Builder setContext(Context context) {
            // Keeps the application context rather than the one passed in, so an Activity handed
            // here is not kept. A null argument throws NullPointerException.
            tool.context = context.getApplicationContext();
            return this;
        }

        public Builder setDebug(boolean debug) {
            tool.debug = debug;
            return this;
        }

        public Builder setAppKeyImpl(AppKeyImpl appKeyImpl) {
            tool.appKeyImpl = appKeyImpl;
            return this;
        }

        public Builder setRemnant(boolean remnant) {
            tool.remnant = remnant;
            return this;
        }

        /** The source a failed request falls back to, numbered as in AdConstant.AdRemnant (1 TT ... 6 IMB). */
        public Builder setRemnantSource(int source) {
            // Index 0 has no source and yields null. For example 3 gives SSP and 6 gives IMB,
            // while a value below 0 or above 6 throws ArrayIndexOutOfBoundsException.
            AdConstant.AdSource[] byRemnant = {null, AdConstant.AdSource.TT, AdConstant.AdSource.GDT, AdConstant.AdSource.SSP,
                    AdConstant.AdSource.ADX, AdConstant.AdSource.SMB, AdConstant.AdSource.IMB};
            tool.remnantSource = byRemnant[source];
            return this;
        }

        public Builder setChannel(String channel) {
            tool.channel = channel;
            return this;
        }

        public Builder setAccuracy(String accuracy) {
            tool.accuracy = accuracy;
            return this;
        }

        public Builder setLatitude(String latitude) {
            tool.latitude = latitude;
            return this;
        }

        public Builder setLongitude(String longitude) {
            tool.longitude = longitude;
            return this;
        }

        public Builder setGeoTime(String geoTime) {
            tool.geoTime = geoTime;
            return this;
        }

        public Builder setOaid(String oaid) {
            tool.oaid = oaid;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            tool.deviceId = deviceId;
            return this;
        }

        public AdTool build() {
            return tool;
        }
    }
}
