/*
 * A lazily built singleton: the first instance() call copies the stored location strings into
 * public fields, and later calls return that same object. Channel and version come from the build
 * config, and the package name from the application context. The device id lives in the
 * preferences and is created on first use.
 */
package com.melneza.baseutils;

import java.util.UUID;

import com.lannevel.box.BuildConfig;

/**
 * The app's device and client info: channel, version, a device id kept in the preferences, the user agent and the
 * last known location that SharePreferenceUtil keeps.
 */
public class GlobalConfig {
    private static GlobalConfig instance;

    public String mAccuracy;
    public String mLatitude;
    public String mLongitude;
    public String mGeotime;
    /**
     * Read once, when the object is built; it is null if the runtime sets no http.agent property.
     */
    public String userAgent = System.getProperty("http.agent");

    private GlobalConfig() {
        String file = SharePreferenceUtil.FILE_SYSTEM_DATA;
        mAccuracy = SharePreferenceUtil.getString(file, SharePreferenceUtil.LOCATION_ACCURACY, "");
        mLatitude = SharePreferenceUtil.getString(file, SharePreferenceUtil.LOCATION_LATITUDE, "");
        mLongitude = SharePreferenceUtil.getString(file, SharePreferenceUtil.LOCATION_LONGITUDE, "");
        // Each read passes an empty default, and the values are copied only here and never
        // reloaded, so a location saved later does not show in these fields.
        mGeotime = SharePreferenceUtil.getString(file, SharePreferenceUtil.LOCATION_TIME, "");
    }

    public static synchronized GlobalConfig instance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public String getChannelName() {
        return BuildConfig.FLAVOR;
    }

    public String getClientVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public String getPackageName() {
        return ContextUtils.getApplicationContext().getPackageName();
    }

    /**
     * Synchronized so two threads asking at the same time for the first time cannot each make and
     * save a different UUID.
     */
    public synchronized String getDeviceID() {
        String file = SharePreferenceUtil.FILE_SYSTEM_DATA;
        String id = SharePreferenceUtil.getString(file, SharePreferenceUtil.KEY_DEVICE_ID, "");
        // An empty stored id counts as missing: a random UUID is made, saved and returned, and
        // every later call reads that saved value back.
        if (StringUtil.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharePreferenceUtil.saveString(file, SharePreferenceUtil.KEY_DEVICE_ID, id);
        }
        return id;
    }
}
