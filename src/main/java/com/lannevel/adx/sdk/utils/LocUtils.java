/*
 * Takes a location fix when both fine and coarse location permission are granted. It configures
 * and starts the location client's main control. On each callback, a fix with non-zero latitude
 * and longitude is copied into GlobalConfig's static strings and into shared preferences under
 * "lat", "lon", "geo_accuracy" and "geo_time". The callback then stops the main and secondary
 * controls whether or not a fix arrived. Failures are logged and swallowed.
 */
package com.lannevel.adx.sdk.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import location.LocationClient;
import location.LocationUpdateListener;

public class LocUtils {

    /**
     * Returns the permissions not granted; a null context returns an empty list, the same result
     * as all granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static List<String> findDeniedPermissions(Context activity,  final String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        if(activity == null) {
            return  deniedPermissions;
        }
        try {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        } catch (Exception r) {
            // ignored; permissions checked so far are returned
        }
        return deniedPermissions;
    }

    public static void requestLocation(final Context context) {
        Log.d("LocUtils", "request location start");
        List<String> permsission = findDeniedPermissions(context,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
        // Returns when either permission is missing, so both must be granted to go on.
        if (permsission.size() > 0) {
            Log.d("LocUtils", "request location no permission");
            return;
        }
        try{
        // Exceptions from getting, configuring or starting the client are caught below and logged,
        // and the request ends with nothing stored.
        LocationClient.LocationControl locationControl = LocationClient.get(context).locationControl();
        locationControl.configure();
        locationControl.start(new LocationUpdateListener(){
            @Override
            public void onLocationUpdated(Location location) {
                Log.d("LocUtils", "request location onLocationUpdated location="+location);
                if(location != null) {
                    double mLatitude = location.getLatitude();
                    double mLongitude = location.getLongitude();
                    double mAccuracy = location.getAccuracy();
                    // getTime gives epoch milliseconds, held here as a double, so it is written in
                    // Java's double form: 1500000000000 becomes "1.5E12".
                    double mGeotime = location.getTime();
                    // A fix with either coordinate exactly 0, such as latitude 0.0 and longitude
                    // 10.5, is dropped, and values stored earlier stay.
                    if(mLatitude !=0 && mLongitude != 0) {
                        GlobalConfig.mLatitude = String.valueOf(mLatitude);
                        GlobalConfig.mLongitude = String.valueOf(mLongitude);
                        GlobalConfig.mAccuracy = String.valueOf(mAccuracy);
                        GlobalConfig.mGeotime = String.valueOf(mGeotime);
                        Log.d("LocUtils", "request location onLocationUpdated mLatitude="+mLatitude+"   mLongitude="+mLongitude + "mAccuracy="+mAccuracy + "mGeotime="+mGeotime);
                        //把经纬度放在存储里
                        SharedPreferencesHelper.getInstance(context).putString("lat", String.valueOf(mLatitude));
                        SharedPreferencesHelper.getInstance(context).putString("lon", String.valueOf(mLongitude));
                        SharedPreferencesHelper.getInstance(context).putString("geo_accuracy", String.valueOf(mAccuracy));
                        SharedPreferencesHelper.getInstance(context).putString("geo_time", String.valueOf(mGeotime));
                    }
                }
                // Runs even for a null or zero fix, so the first callback ends the request; errors
                // from stopping are only printed.
                try {
                    LocationClient.get(context).locationControl().stop();
                    LocationClient.get(context).secondaryControl().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        } catch (Exception e) {
            Log.e("LocUtils", "request location error:");
            e.printStackTrace();
        }
    }
}
